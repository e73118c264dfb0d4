/*
 * Related-video row that inflates item_related_video_segment into itself and fills a title, a
 * relative "time ago" label and a small thumbnail from a Segment. It follows the same binding
 * rules as DefaultSegmentView. bindSegment remembers the requested image URL in the view's tag and
 * skips the load when a reused view gets the same URL, while bindDatedSegment always reloads. Both
 * constructors take the image loader from ImageHelper with default display options.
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

public class RelatedSegmentView extends RelativeLayout {

    protected final Context context;
    protected final ImageLoader imageLoader;

    //Inner Views
    protected View itemView;
    protected TextView titleView;
    protected TextView timeView;
    protected ImageView imageView;
    DisplayImageOptions displayOptions;

    public RelatedSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.imageLoader = ImageHelper.getImageLoader();
        displayOptions = ImageHelper.getDefaultDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        initViews();
    }

    public RelatedSegmentView(Context context) {
        super(context);
        this.context = context;
        this.imageLoader = ImageHelper.getImageLoader();
        displayOptions = ImageHelper.getDefaultDisplayOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this view as root, inflate returns the view itself, so the null check only guards
        // the child lookups.
        itemView = inflater.inflate(getLayoutId(), this);
        if (itemView != null) {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    public void bindSegment(Segment segment) {
        if (segment != null) {
            setTitle(segment.getHeadline());
            setTime(DateUtil.getTimeAgoFromTimestamp(context, segment.getTime()));

            // A null image URL on an untagged view still reaches setImage, which shows the
            // placeholder, and the tag stays null.
            if (getTag() == null || !getTag().equals(segment.getSmallImageUrl())) {
                setImage(segment.getSmallImageUrl());
                setTag(segment.getSmallImageUrl());
            }
        }
    }

    public void bindDatedSegment(Segment segment) {
        if (segment != null) {
            setTitle(segment.getHeadline());
            setTime(DateUtil.getTimeAgoFromTimestamp(context, segment.getTime()));
            // There is no tag check here: the image is requested on every call and the tag is not
            // updated.
            setImage(segment.getSmallImageUrl());
        }
    }

    public void setImage(String url) {
        // A null URL clears the old drawable and shows the default placeholder rather than leaving
        // the previous image.
        if (imageView != null && url != null) {
            this.imageLoader.displayImage(url, imageView, displayOptions);
        } else if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setImageResource(R.drawable.placeholder_default_segment);
        }
    }

    public void setTime(String agoString) {
        // Null and empty strings both blank the time label.
        if (TextUtils.isEmpty(agoString)) {
            timeView.setText("");
        } else if (timeView != null && agoString != null) {
            timeView.setText(agoString);
        }
    }

    public void setTitle(String text) {
        // A null title shows a single space rather than empty text.
        if (text != null && titleView != null)
            titleView.setText(text);
        else if (titleView != null)
            titleView.setText(" ");
    }

    private int getLayoutId() {
        return R.layout.item_related_video_segment;
    }

}
