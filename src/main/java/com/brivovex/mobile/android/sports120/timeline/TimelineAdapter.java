/*
 * Builds row views for timeline segments. When timeline ads are enabled in the ads config, it
 * returns a new list with ad marker segments placed at a fixed interval.
 */
package com.brivovex.mobile.android.sports120.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.segment.DefaultSegmentView;
import com.brivovex.mobile.android.sports120.segment.FeaturedSegmentView;
import com.brivovex.mobile.android.sports120.segment.SegmentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends SegmentListAdapter<Segment> {


    public TimelineAdapter(final Context ctx, final List<Segment> segments) {

        super(ctx,segments);
    }

    @Override
    public View getInflatedLayoutForType(final int itemType) {
        final LayoutInflater inflater = LayoutInflater.from(getCtx());
        // Stays null for item types other than default, featured and ad. The inflater is only
        // checked for null; the views are constructed directly.
        View view = null;
        if(inflater!=null) {
            switch (itemType) {
                case VIEW_TYPE_DEFAULT:
                    view = new DefaultSegmentView(getCtx());
                    break;
                case VIEW_TYPE_FEATURED:
                    view = new FeaturedSegmentView(getCtx());
                    break;
                case VIEW_TYPE_AD:
                    view = getDefaultDfpAdsView("timeline");
                    break;
                default:
                    break;
            }
        }
        return view;

    }

    @Override
    public List<Segment> updateItemsWithAds(final List<Segment> segments) {

        // The same input list is returned when it is null or empty or when ads are disabled; only
        // the ads path builds a new list.
        List<Segment> itemList = segments;
        if (segments != null) {
            int itemListLength = segments.size();

            if (itemListLength != 0) {
                if( isDfpAdsEnabled()){
                    itemList = new ArrayList<Segment>();
                    // One marker object fills every ad slot, so changing it changes all of them.
                    final Segment adsIndicator = new Segment();
                    adsIndicator.setType("ads");

                    // insert an ad marker in front of every ADS_POS-th position
                    int count = 0;
                    for (int i = 0; i < itemListLength; i++) {
                        // Example with ADS_POS as 3 and five segments: the result is s0, s1, ad,
                        // s2, s3, ad, s4. A marker goes in only before a segment, so the list
                        // never ends with one.
                        if ((count + 1) % ADS_POS == 0) {
                            count = 0;
                            itemList.add(adsIndicator);

                        }
                        itemList.add(segments.get(i));
                        count++;
                    }
                }

            }
        }

        return itemList;
    }

    @Override
    public boolean isDfpAdsEnabled() {
        // False when no ads config is loaded.
        return (mDfpAdsConfig != null && mDfpAdsConfig.isTimelineAdsEnabled());

    }
}
