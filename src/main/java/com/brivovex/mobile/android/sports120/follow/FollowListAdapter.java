/*
 * Adapts a list of Segment items for a list view and inserts DFP ad slots when the ad config turns
 * search-results ads on. updateItemsWithAds builds the displayed list by inserting a shared "ads"
 * marker segment. getItemViewType and getViewTypeCount tell the list which of two row kinds each
 * position needs. getView then inflates or recycles the row and either loads an ad into it or
 * binds the segment.
 */
package com.brivovex.mobile.android.sports120.follow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.ads.DfpAdsUtil;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.segment.DefaultSegmentView;
import com.brivovex.mobile.android.sports120.util.ImageHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class FollowListAdapter extends BaseListAdapter<Segment> {

	private static final int VIEW_TYPE_SEGMENT = 0;

	protected final ImageLoader imageLoader = ImageHelper.getImageLoader();
	protected static final int VIEW_TYPE_AD = 1;

	private static final int VIEW_TYPE_DFP_AD = 1;

	DisplayImageOptions displayImageOptions = ImageHelper.getDefaultDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);

	public FollowListAdapter(Context context, List<Segment> objects) {
		super(context, objects);
	}

	/**
	 * Reuses convertView when the list supplies one; otherwise the row comes from
	 * getInflatedLayoutForType, which returns null for an unknown type, and in that case null is
	 * returned unbound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Segment item = getItem(position);
		int type = getItemViewType(position);

		if (convertView == null) {
			convertView = getInflatedLayoutForType(type);
		}

		if (null != convertView) {

			// The "ads" type is matched by contents, so an "ads" segment read from the feed is
			// recognised as well as the marker created in updateItemsWithAds.
			if ("ads".equals(item.getType())) {
				PublisherAdView adView = ((PublisherAdView) convertView.findViewById(R.id.adView));
				if (adView != null) {
					// Ads are numbered from 1 by slot: with ADS_POS of 5 the marker sits at
					// positions 4, 9 and 14, giving 4/5+1 = 1, 9/5+1 = 2 and 14/5+1 = 3.
					int adPosition = (position / ADS_POS) + 1;
					DfpAdsUtil.loadAd(adView, adPosition);
				}
			} else {
				((DefaultSegmentView) convertView).bindDatedSegment(item);
			}
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		Segment item = getItem(position);
		// With ads off, every row reports the segment type, "ads" segments included, so each type
		// stays below the count of 1 that getViewTypeCount then returns.
		if (isDfpAdsEnabled() && ("ads".equals(item.getType()))) {
			return VIEW_TYPE_DFP_AD;
		}
		return VIEW_TYPE_SEGMENT;
	}

	@Override
	public int getViewTypeCount() {
		return isDfpAdsEnabled() ? 2 : 1;
	}

	@Override
	public View getInflatedLayoutForType(int type) {
		View view = null;
		switch (type) {
		case VIEW_TYPE_DFP_AD:
			view = getDefaultDfpAdsView("trending");
			break;
		case VIEW_TYPE_SEGMENT:
			view = new DefaultSegmentView(getContext());
			break;
		}
		return view;
	}

	@Override
	public List<Segment> updateItemsWithAds(List<Segment> mSegments) {

		final int size = mSegments != null ? mSegments.size() : 0;
		List<Segment> tempList = mSegments;

		// Returns the input list itself when it is null or empty or ads are off; otherwise it
		// builds a new list in which one shared marker instance fills every ad slot.
		if (mSegments != null && size != 0 && isDfpAdsEnabled()) {
			int counter = 0;
			Segment adIndicatorSegment = new Segment();
			adIndicatorSegment.setType("ads");
			tempList = new ArrayList<Segment>();

			for (int i = 0; i < size; i++) {

				// counter holds the number of items added since the last ad, so an ad goes in
				// after every ADS_POS - 1 items: with ADS_POS 5, items 0-3 are added, then the
				// marker, then item 4, and the next marker comes before item 8.
				if ((counter + 1) % ADS_POS == 0) {
					tempList.add(adIndicatorSegment);
					counter = 0;
				}
				tempList.add(mSegments.get(i));
				counter++;
			}
		}

		return tempList;
	}

	@Override
	public boolean isDfpAdsEnabled() {
		boolean isDfpAdsEnabled = false;

		// Ads stay off while no ad config is held; once one is held, its search-results flag
		// decides for this adapter.
		if (null != mDfpAdsConfig) {
			isDfpAdsEnabled = mDfpAdsConfig.isSearchResultsAdsEnabled();
		}

		return isDfpAdsEnabled;
	}
}
