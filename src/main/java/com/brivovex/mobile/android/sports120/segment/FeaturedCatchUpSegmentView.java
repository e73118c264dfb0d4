/*
 * Variant of FeaturedSegmentView that hides the time label but still shows the headline, the live
 * watch tag and the large image. It reloads the image only when the view's tag holds a different
 * URL.
 */
package com.brivovex.mobile.android.sports120.segment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivovex.mobile.android.sports120.model.Segment;

public class FeaturedCatchUpSegmentView extends FeaturedSegmentView {
	
	public FeaturedCatchUpSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeaturedCatchUpSegmentView(Context context) {
		super(context);
	}
	
	@Override
	public void bindSegment(Segment segment) {
		if (segment != null) {
			setTitle(segment.getHeadline());
			setWatchTag(segment);
			if(timeView != null) 
				timeView.setVisibility(View.GONE);
			
			if (getTag() == null || !getTag().equals(segment.getLargeImageUrl())){
				setImage(segment.getLargeImageUrl());
                setTag(segment.getLargeImageUrl());
			}
		}
	}
}
