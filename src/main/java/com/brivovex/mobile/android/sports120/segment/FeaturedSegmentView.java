/*
 * Large featured-item view that inflates item_featured_video into itself and shows a title, a
 * "watch live" tag, a relative time and a large image from a Segment. bindSegment sets each field
 * through the public setters. It stores the large-image URL in the view's tag, so rebinding to the
 * same URL does not restart the image load. Both constructors use ImageHelper's adaptive display
 * options.
 */
package com.brivovex.mobile.android.sports120.segment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.util.DateUtil;
import com.brivovex.mobile.android.sports120.util.ImageHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class FeaturedSegmentView extends RelativeLayout {
	
	protected final Context context;
	protected final ImageLoader imageLoader;

	//Inner Views
	protected View containerView;
	protected TextView titleView;
	protected TextView watchTagView;
	protected TextView timeView;
	protected ImageView imageView;
	DisplayImageOptions displayOptions;
	
	public FeaturedSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.imageLoader = ImageHelper.getImageLoader();
		displayOptions = ImageHelper.getAdaptiveDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		initViews();
	}
	
	public FeaturedSegmentView(Context context) {
		super(context);
		this.context = context;
		this.imageLoader = ImageHelper.getImageLoader();
		displayOptions = ImageHelper.getAdaptiveDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With this view as root, inflate returns the view itself, so the lookups below search the
		// inflated layout.
		View view = inflater.inflate(getLayoutId(), this);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		watchTagView = (TextView) view.findViewById(R.id.tv_watch_tag);
		imageView = (ImageView) view.findViewById(R.id.iv_thumbnail);
		timeView = (TextView) view.findViewById(R.id.tv_time);
	}
	
	public void setTime(String agoString) {
		// Null and empty text both clear the label.
		if(TextUtils.isEmpty(agoString)) {
			timeView.setText("");
		} else if (timeView != null && agoString != null) { 
			timeView.setText(agoString);
		} 
		
	}
	
	public void bindSegment(Segment segment) {
		if (segment != null) {

			setTitle(segment.getHeadline());
			setWatchTag(segment);
			setTime(DateUtil.getTimeAgoFromTimestamp(context, segment.getTime()));
			// When the URL is null and no tag is set, setImage still runs and shows the long
			// placeholder.
			if (getTag() == null || !getTag().equals(segment.getLargeImageUrl())){
				setImage(segment.getLargeImageUrl());
				setTag(segment.getLargeImageUrl());
			}
		}
	}

	public void setWatchTag(Segment segment) {
		if(segment != null && watchTagView != null) {
			// Only a segment type of "live", in any case, shows the tag. Every other type,
			// including "", hides it, so a reused view never keeps an earlier tag.
			if("live".equalsIgnoreCase(segment.getType())) {
				watchTagView.setVisibility(View.VISIBLE);
				watchTagView.setText(R.string.timeline_tag_watchLive);
			} else {
				watchTagView.setVisibility(View.GONE);
			}
		}
	}

	public void setImage(String url) {
		if(imageView != null && url != null)
			this.imageLoader.displayImage(url, imageView , displayOptions);

		else if(imageView != null) {
			imageView.setImageDrawable(null);				
			// A null URL clears the old image and shows the long placeholder instead.
			imageView.setImageResource(R.drawable.placeholder_long);
		} 
	}

	public void setTitle(String text) {
		// A null title becomes an empty string here, unlike the single space used by the list-row
		// views.
		if(text != null && titleView != null)
			titleView.setText(text);
		else if(titleView != null)
			titleView.setText("");
	}
	
	private int getLayoutId() {
		return R.layout.item_featured_video;
	}
}
