/*
 * Abstract list adapter for segments with three row kinds: ad rows that load a DFP ad, featured
 * rows and default rows. getItemViewType picks the kind, and getView inflates a layout for it
 * through getInflatedLayoutForType when nothing is recycled, then binds the segment or loads the
 * ad. Since isDfpAdsEnabled returns true here, three view types are reported unless a subclass
 * overrides it.
 */
package com.brivovex.mobile.android.sports120.segment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.ads.DfpAdsUtil;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.util.ImageHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Adapter used in list grid views that display segments
 * 
 */
public abstract class SegmentListAdapter<SEGMENT extends Segment> extends BaseListAdapter<SEGMENT> {
	
	public static final String TAG = "SegmentListAdapter";
	
    protected static final int VIEW_TYPE_DEFAULT = 0;
    protected static final int VIEW_TYPE_FEATURED = 1;
    protected static final int VIEW_TYPE_AD = 2;
    
	protected final ImageLoader imageLoader;
	
    DisplayImageOptions displayImageOptions;
	
	@Override
	public SEGMENT getItem(int position) {
		return getSegment(position);
	}

	@SuppressWarnings("unchecked")
	public SegmentListAdapter(final Context context, final List objects) {
		super(context, objects);
		imageLoader = ImageHelper.getImageLoader();
		displayImageOptions = ImageHelper.getDefaultDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		
		if (convertView == null) {
			// ListView hands back a recycled convertView only for the same view type, so the casts
			// below match the layout inflated here.
			convertView = getInflatedLayoutForType(viewType);
		}
		
		if (convertView != null) {
			SEGMENT segment = getSegment(position);

			// Compares contents, so an "ads" type read from the feed matches too.
			if("ads".equals(segment.getType())) {
				PublisherAdView padView = (PublisherAdView) convertView.findViewById(R.id.adView);
				if(padView != null) {
					// Integer division numbers ads by block: positions 0 to ADS_POS-1 give 1, and
					// the next ADS_POS positions give 2.
					int adsPosition = (position / ADS_POS) + 1;
					DfpAdsUtil.loadAd(padView, adsPosition);
				}
			} else if (segment.isFeaturedVideo()) {
                ((FeaturedSegmentView)convertView).bindSegment(segment);
            } else {
                ((DefaultSegmentView) convertView).bindSegment(segment);
            }
		}
		
		return convertView;
	}

    @Override
    public int getItemViewType(int position) {
        SEGMENT segment = getSegment(position);

        if(isDfpAdsEnabled()) {
            // Featured is checked first, so a featured segment whose type is "ads" still gets
            // VIEW_TYPE_FEATURED.
            return segment.isFeaturedVideo() ? VIEW_TYPE_FEATURED : ("ads".equals(segment.getType()) ? VIEW_TYPE_AD : VIEW_TYPE_DEFAULT);
        } else {
            return segment.isFeaturedVideo() ? VIEW_TYPE_FEATURED : VIEW_TYPE_DEFAULT;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value getItemViewType can return: 0 to 2 with ads, 0 to 1 without.
        return isDfpAdsEnabled() ? 3 : 2;
    }

	public SEGMENT getSegment(final int position) {
		return super.getItem(position);
	}

    @Override
    public boolean isDfpAdsEnabled() {
        return true;
    }
}
