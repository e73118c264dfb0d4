/*
 * A list row for one VideoFeed: an inflated layout with an icon and a label. setFeed shows the
 * icon only for the selected row and sets the label to the feed's subtitle. On devices older than
 * Honeycomb it also sets the text color explicitly, dark for the selected row and light for the
 * others.
 */
package com.brivovex.mobile.android.sports120.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;

public class FeedItemView extends RelativeLayout {

    ImageView imageView;
    TextView textView;

    @SuppressLint("NewApi")
    public FeedItemView(Context ctx) {
        super(ctx);
        // The layout is inflated straight into this RelativeLayout, so the views below are its
        // children and can be found directly.
        LayoutInflater.from(ctx).inflate(R.layout.view_feed_item, this);
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
    }

    @SuppressLint("NewApi")
    public void setFeed(boolean selected, VideoFeed feed) {
        try {
            // If loading the icon throws for any reason, the image is cleared and the row is still
            // filled in.
            imageView.setImageResource(feed.getIconResId());
        } catch (Exception e) {
            imageView.setImageDrawable(null);
        }

        if (selected) {
            imageView.setVisibility(View.VISIBLE);
            // Only devices older than Honeycomb get an explicit color here. On newer versions the
            // text color is left as the layout sets it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                textView.setTextColor(getResources().getColor(R.color.offBlack));
            }
        } else {
            imageView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                textView.setTextColor(getResources().getColor(R.color.offWhite));
            }
        }

        // For a BaseVideoFeed the subtitle is its station field.
        textView.setText(feed.getSubtitle());
    }
}
