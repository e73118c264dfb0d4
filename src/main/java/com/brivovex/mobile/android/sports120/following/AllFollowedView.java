/*
 * A clickable row that opens FollowActivity listing all followed topics. Each constructor inflates
 * view_all_followed into this layout and makes this view its own click listener. hideLabel and
 * showLabel toggle only the label inside the row, and the row stays clickable either way.
 */
package com.brivovex.mobile.android.sports120.following;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.follow.FollowActivity;

public class AllFollowedView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "AllFollowedView";

	private final Context context;

	private View allFollowedLabel;

	public AllFollowedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public AllFollowedView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public AllFollowedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_all_followed, this);
		allFollowedLabel = view.findViewById(R.id.tv_all_followed);
		// inflate with a root returns that root, so the listener is set on this whole view rather
		// than only on the label.
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		LogHelper.debug(TAG, "User selected All Followed option");
		Intent intent = FollowActivity.createAllTopicsIntent(context);
		context.startActivity(intent);
	}

	public void hideLabel() {
		if (allFollowedLabel != null) {
			allFollowedLabel.setVisibility(GONE);
		}
	}

	public void showLabel() {
		if (allFollowedLabel != null) {
			allFollowedLabel.setVisibility(VISIBLE);
		}
	}
}
