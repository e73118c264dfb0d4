/*
 * A follow tag view whose follow-button click updates the button right away and then reports the
 * change instead of doing it here. On a click the new state is worked out from the button's
 * current label, shown through the inherited setFollowButtonState, passed with the topic to the
 * optional listener given at construction, and then tracked.
 */
package com.brivovex.mobile.android.sports120.follow;

import android.content.Context;
import android.view.View;

import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.tracking.Tracker;

/**
 * Like FollowTagView, but reports follow changes to a {@link DelayedUpdateFollowTagViewInterface}.
 */
public class DelayedUpdateFollowTagView extends FollowTagView{
    /**
     * May be null; the click handler then skips notification but still updates the button and
     * tracks the toggle.
     */
    protected DelayedUpdateFollowTagViewInterface updateListener;

    public interface DelayedUpdateFollowTagViewInterface {
        // called when the follow button of a {@link DelayedUpdateFollowTagView} is toggled
        void onFollowChanged(FollowTopic topic, boolean follow);
    }

    public DelayedUpdateFollowTagView(Context context, boolean displayFollowButton, DelayedUpdateFollowTagViewInterface handler) {
        super(context, displayFollowButton);
        updateListener = handler;
    }

    @Override
    protected OnClickListener getOnFollowButtonClickListener() {
        return new OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean follow = false;
                // Any label other than FOLLOWING_LABEL, compared ignoring case, means a follow
                // request: "following" gives false, "Follow" gives true.
                if (!FOLLOWING_LABEL.equalsIgnoreCase(followButton.getText().toString())) {
                    follow = true;
                }

                // optimistic update of the button state
                setFollowButtonState(follow);

                // The listener is called after the button changes, so it gets the same value the
                // user now sees.
                if (null != updateListener) {
                    updateListener.onFollowChanged(topic, follow);
                }
                Tracker.getInstance().trackFollowToggle(context, topic.getName(), follow);

            }
        };
    }
}
