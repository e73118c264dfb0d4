package com.brivovex.mobile.android.sports120.following;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.follow.DelayedUpdateFollowTagView;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the topics the user unchecked in edit mode; they are handed out on leaving edit mode and
 * unsubscribed together.
 */
public class FollowingListAdapter extends BaseListAdapter<FollowTopic> implements DelayedUpdateFollowTagView.DelayedUpdateFollowTagViewInterface{

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    protected boolean showFollowButton = false;

    /**
     * Holds unchecked topics; a row is drawn as followed unless its topic is in this set.
     */
    protected final HashSet<FollowTopic> selectedTopics;

    /***
     *
     * @param ctx
     *            context used to create the item views
     * @param objects
     *            the data for the list
     * @param showFollow
     *            flag to conditionally show the follow buttons
     */
    public FollowingListAdapter(Context ctx, List<FollowTopic> objects, boolean showFollow) {
        super(ctx, objects);
        showFollowButton = showFollow;
        selectedTopics = new HashSet<FollowTopic>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FollowTopic item = getItem(position);

        if (convertView == null) {
            int type = getItemViewType(position);
            // Only one view type exists, so any recycled view is a DelayedUpdateFollowTagView and
            // the cast below holds.
            convertView = getInflatedLayoutForType(type);
        }

        if (convertView != null) {

            ((DelayedUpdateFollowTagView) convertView).bindTopic(item, showFollowButton, !selectedTopics.contains(item));
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    };

    @Override
    public View getInflatedLayoutForType(int type) {
        return new DelayedUpdateFollowTagView(getCtx(), showFollowButton, this);
    }

    /**
     * allows the Adapter to be updated post initial data load; check the "edit"
     * button state on {@link FollowingFragment} to allow the caller to control
     * the {@link DelayedUpdateFollowTagView} state
     */
    public void updateItems(List<FollowTopic> newItems, boolean showFollowButton) {
        // Stored before the base update, so rows drawn by that update already use the new edit
        // state.
        this.showFollowButton = showFollowButton;
        super.updateAdapterItems(newItems);
    }

    /**
     * allows the Adapter to be updated with different edit state; anytime the
     * "edit" button is clicked this method will be called by the {@link FollowingFragment}
     *
     * @param showFollowButton true if {@link DelayedUpdateFollowTagView} should show the follow btn
     **/
    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
        // Redraws the visible rows so their follow buttons show or hide at once.
        notifyDataSetChanged();
    }


    @Override
    public void onFollowChanged(FollowTopic topic, boolean isFollowing) {
        // Checking a topic again cancels an earlier uncheck, so a toggled topic is not
        // unsubscribed.
        if(isFollowing) {
            selectedTopics.remove(topic);
        } else {
            selectedTopics.add(topic);
        }
    }

    /**
     * Returns the live set and not a copy; callers that keep it past clearSelectedTopics must copy
     * it first.
     */
    public Set<FollowTopic> getSelectedTopics() {
        return selectedTopics;
    }

    public void clearSelectedTopics() {
        selectedTopics.clear();
    }
}
