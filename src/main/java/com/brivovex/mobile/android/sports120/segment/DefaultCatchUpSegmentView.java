/*
 * Variant of DefaultSegmentView that hides the time label and binds only the headline and small
 * image. It skips the image reload when the view's tag already holds the same URL.
 */
package com.brivovex.mobile.android.sports120.segment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivovex.mobile.android.sports120.model.Segment;

public class DefaultCatchUpSegmentView extends DefaultSegmentView {

	public DefaultCatchUpSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefaultCatchUpSegmentView(Context context) {
		super(context);
	}
	
	@Override
	public void bindSegment(Segment segment) {
		if (segment != null) {
			setTitle(segment.getHeadline());
			if(timeView != null) 
				timeView.setVisibility(View.GONE);

			if (getTag() == null || !getTag().equals(segment.getSmallImageUrl())){
				setImage(segment.getSmallImageUrl());
				setTag(segment.getSmallImageUrl());
			}
		}
	}
}
