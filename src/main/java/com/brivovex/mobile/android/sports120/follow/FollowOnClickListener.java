/*
 * Handles taps on the follow button for one topic. It reads the button's current label to choose
 * between subscribing and unsubscribing, flips the button at once, starts FollowIntentService with
 * the topic's type, name, keyword and chosen action, and records the toggle with the Tracker. The
 * button text is therefore the follow state, so it must read FOLLOWING_LABEL (case aside) whenever
 * the topic is followed.
 */
package com.brivovex.mobile.android.sports120.follow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.tracking.Tracker;

public class FollowOnClickListener implements View.OnClickListener {

	protected Context context;

	protected FollowTopic topic;

	public static final String FOLLOWING_LABEL = "Following";
	public static final String FOLLOW_LABEL = "Follow";

	private TextView followButton;

	public FollowOnClickListener(Context context, FollowTopic topic, TextView followButton) {
		this.context = context;
		this.topic = topic;
		this.followButton = followButton;
	}

	private void updateButtonState(boolean follow) {
		Resources res = context.getResources();
		if (follow) {
			followButton.setText(FOLLOWING_LABEL);
			followButton.setBackgroundColor(res.getColor(R.color.following_tag_color));
		} else {
			followButton.setText(FOLLOW_LABEL);
			followButton.setBackgroundColor(res.getColor(R.color.follow_tag_color));
		}
	}

	@Override
	public void onClick(View v) {

		// With no context nothing happens, not even the button change.
		if (null != context) {
			Intent followIntent = new Intent(context, FollowIntentService.class);
			followIntent.putExtra(FollowIntentService.EXTRA_KEYWORD_TYPE, topic.getType());
			followIntent.putExtra(FollowIntentService.EXTRA_KEYWORD_DESC, topic.getName());
			followIntent.putExtra(FollowIntentService.EXTRA_KEYWORD, topic.getKeyword());

			// Set updated button state
			boolean followUpdate = false;
			String followButtonState = followButton.getText().toString();
			// Any label other than Following, an empty one included, makes the tap subscribe.
			if (!FOLLOWING_LABEL.equalsIgnoreCase(followButtonState)) {
				followUpdate = true;
			}
			updateButtonState(followUpdate);

			followIntent.putExtra(FollowIntentService.EXTRA_SERVICE_OPTION, followUpdate ? FollowIntentService.ACTION_SUBSCRIBE : FollowIntentService.ACTION_UNSUBSCRIBE);
			context.startService(followIntent);

			Tracker.getInstance().trackFollowToggle(context, topic.getName(), followUpdate);
		}
	}
}
