/*
 * Builds catch-up list rows and splices ad placeholders into the segment list. The row type
 * selects a default segment view, a featured segment view or an ad view for the catch-up slot, and
 * any other type yields no view. Ads are added only when the ads configuration enables catch-up
 * ads.
 */
package com.brivovex.mobile.android.sports120.catchup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.segment.DefaultCatchUpSegmentView;
import com.brivovex.mobile.android.sports120.segment.FeaturedCatchUpSegmentView;
import com.brivovex.mobile.android.sports120.segment.SegmentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Catchup list view adapter.
 */
public class CatchUpAdapter extends SegmentListAdapter<Segment> {
	public CatchUpAdapter(final Context ctx, final List<Segment> segments) {
		super(ctx, segments);
	}

	@Override
	public View getInflatedLayoutForType(final int itemViewType) {
		final LayoutInflater inflater = LayoutInflater.from(getCtx());
		View view = null;
		if (inflater != null) {
			switch (itemViewType) {
			case VIEW_TYPE_DEFAULT: // general item
				view = new DefaultCatchUpSegmentView(getCtx());
				break;
			case VIEW_TYPE_FEATURED: // featured video item
				view = new FeaturedCatchUpSegmentView(getCtx());
				break;
			case VIEW_TYPE_AD: // ads item
				view = getDefaultDfpAdsView("catchup");
				break;
			default:
				view = null;
			}
		}
		return view;
	}
	
	@Override
	public List<Segment> updateItemsWithAds(List<Segment> segments) {
		int size = (segments != null) ? segments.size() : 0;
		List<Segment> updated = null;
		// Null, empty or ads-disabled input is returned as the same list object, unchanged.
		if ((segments == null) || (size == 0)
		|| !isDfpAdsEnabled()) {
			updated = segments;
		} else {
			updated = new ArrayList<Segment>();
			// One ad segment instance is shared by every ad slot in the returned list.
			Segment addIndicatorSegment = new Segment();
			addIndicatorSegment.setType("ads");
			int k = 0;
			for (int i = 0; i < size; i++) {
				// k counts the segments added since the last ad. With ADS_POS of 3, five segments
				// become s0, s1, ad, s2, s3, ad, s4. An ad always comes just before a segment and
				// never ends the list.
				if ((k + 1) % ADS_POS == 0) {
					updated.add(addIndicatorSegment);
					k = 0;
				}
				updated.add(segments.get(i));
				k++;
			}
		}
		return updated;
	}
	
	@Override
	public boolean isDfpAdsEnabled() {
		return mDfpAdsConfig != null && mDfpAdsConfig.isCatchupAdsEnabled();
	}
}
