/*
 * Shows a topic's name beside a Follow/Following button, inflated from item_segment_tag into this
 * layout. A topic arrives through setTopic or setTopicFromFields, which look up whether it is
 * stored as followed, or through bindTopic, where the caller supplies that state. Each of these
 * then runs refreshFollowButton to fill in the name, set the button's visibility and attach a
 * FollowOnClickListener. Subclasses can replace the click listener or the state lookup through the
 * two protected hooks.
 */
package com.brivovex.mobile.android.sports120.follow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

public class FollowTagView extends LinearLayout {
	protected final Context context;
	protected TextView keyTextView;
	protected TextView followButton;
	protected FollowTopic topic;
	protected String className;
	/**
	 * Defaults to true; only the boolean constructor and bindTopic change it.
	 */
	protected boolean displayFollowButton = true;
	public static final String FOLLOWING_LABEL = "Following";
	public static final String FOLLOW_LABEL = "Follow";
	

	public FollowTagView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FollowTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public FollowTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public FollowTagView(Context context, boolean displayFollowButton) {
		super(context);
		this.context = context;
		this.displayFollowButton = displayFollowButton;
		initView();
	}

	/**
	 * Runs from every constructor before any topic is set, so the refresh here leaves the views
	 * untouched, because refreshFollowButton does nothing while topic is null.
	 */
	private void initView() {
		View v = LayoutInflater.from(context).inflate(R.layout.item_segment_tag, this);
		className = context.getClass().getName();

		if (v != null) {
			keyTextView = ((TextView) v.findViewById(R.id.tv_key));
			followButton = ((TextView) v.findViewById(R.id.tv_follow));
			boolean currentFollowState = getCurrentFollowingState();
			refreshFollowButton(currentFollowState);
		}
	}

	public void setTextRightAligned() {
		if (null != keyTextView) {
			keyTextView.setGravity(Gravity.RIGHT);
		}
	}

	public void setTopic(FollowTopic topic) {
		this.topic = topic;
		refreshFollowButton(getCurrentFollowingState());
	}

	public void setTopicFromFields(String keyword, String keywordDescription, String keywordType) {
		this.topic = new FollowTopic(keyword, keywordDescription, keywordType);
		refreshFollowButton(getCurrentFollowingState());
	}

	public void bindTopic(FollowTopic topic, boolean followButtonEnable, boolean followState) {
		this.topic = topic;
		this.displayFollowButton = followButtonEnable;
		refreshFollowButton(followState);
	}

	private void refreshFollowButton(boolean followState) {

		if (null != topic) {
			if (null != keyTextView)
				keyTextView.setText(topic.getName().trim());

			if (null != followButton)
				followButton.setVisibility(displayFollowButton ? VISIBLE : GONE);

			// A new listener is attached on each refresh because it holds the topic passed to it
			// at creation; query topics get no listener, and their button is hidden whatever
			// displayFollowButton says.
			if (!topic.isQuery() && null != followButton) {
				followButton.setOnClickListener(getOnFollowButtonClickListener());

				// Set current state
				setFollowButtonState(followState);

			} else if (topic.isQuery()) {
				// Hide Follow button for search item
				followButton.setVisibility(GONE);
			}
		}
	}

	protected OnClickListener getOnFollowButtonClickListener() {
		return new FollowOnClickListener(context, topic, followButton);
	}

	protected boolean getCurrentFollowingState() {
		return FollowTopic.findTopic(context, topic);
	}

	/**
	 * These labels must match FollowOnClickListener's, since that listener picks subscribe or
	 * unsubscribe by comparing the button text with "Following".
	 */
	protected void setFollowButtonState(boolean followState) {
		if (followState) {
			followButton.setText(FOLLOWING_LABEL);
			followButton.setBackgroundColor(getResources().getColor(R.color.following_tag_color));
		} else {
			followButton.setText(FOLLOW_LABEL);
			followButton.setBackgroundColor(getResources().getColor(R.color.follow_tag_color));
		}
	}
}
