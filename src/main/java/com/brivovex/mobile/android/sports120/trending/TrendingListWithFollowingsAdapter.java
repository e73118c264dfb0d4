/*
 * Adapter for one list that shows the followed topics first, then a separator row, then the
 * trending items; when there are no followed topics, a placeholder row takes their place.
 * combinedItems holds this order, with null entries standing for the placeholder and the
 * separator. getItemViewType maps each position to a row type using only the size of
 * followedTopics. Followed rows call back through onFollowChanged, which keeps selectedTopics as
 * the set of topics currently toggled off, for the caller to read with getSelectedTopics and reset
 * with clearSelection.
 */
package com.brivovex.mobile.android.sports120.trending;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.follow.DelayedUpdateFollowTagView;
import com.brivovex.mobile.android.sports120.follow.FollowTagView;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.TrendingModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter that seamlessly weaves followed items into the trending item list
 * user can also deselect followed items
 */
public class TrendingListWithFollowingsAdapter extends BaseAdapter implements DelayedUpdateFollowTagView.DelayedUpdateFollowTagViewInterface {

    private static final int TYPE_FOLLOW_TAG = 0;
    private static final int TYPE_DELAYED_FOLLOW_TAG = 1;
    private static final int TYPE_NO_FOLLOWINGS = 2;
    private static final int TYPE_SEPARATOR = 3;
    private static final int TYPE_UNUSED = 4;

    private final Context context;
    private List<Object> combinedItems;
    private List<FollowTopic> followedTopics;
    private List<TrendingModel> trendingItems;
    protected boolean showFollow = false;
    /**
     * Topics the user has switched off in their followed rows; getView binds a row as followed
     * only when its topic is absent from this set.
     */
    protected final HashSet<FollowTopic> selectedTopics;


    public TrendingListWithFollowingsAdapter(
            final Context context,
            List<FollowTopic> followedTopics,
            List<TrendingModel> trendingTopics,
            boolean showFollow) {

        this.context = context;
        // The caller's list is changed in place: a null is inserted at index 0 to fill the
        // separator position, so the list passed in must be mutable.
        trendingTopics.add(0,null);
        combinedItems = new ArrayList<Object>();
        this.followedTopics = followedTopics;
        trendingItems = trendingTopics;
        this.showFollow = showFollow;
        selectedTopics = new HashSet<FollowTopic>();
        rebuildItems();
    }

    private void rebuildItems(){
        combinedItems = new ArrayList<Object>();
        // With no followings, one null fills position 0 for the placeholder, and trendingItems
        // then contributes its leading null at position 1 as the separator.
        if(followedTopics.size() == 0){
            combinedItems.add(0, null);
        }else
            combinedItems.addAll(followedTopics);
        combinedItems.addAll(trendingItems);
        this.notifyDataSetChanged();
    }

    public void updateData(List<FollowTopic> followings, List<TrendingModel> trendingList, boolean showFollow) {
        // Like the constructor, this inserts the separator null into the caller's list before
        // rebuilding.
        trendingList.add(0, null); //add bogus item at position 0
        this.followedTopics = followings;
        this.trendingItems = trendingList;
        this.showFollow = showFollow;
        rebuildItems();
    }

    @Override
    public int getCount() {
        return combinedItems.size();
    }

    public Object getItem(int position) {
        return combinedItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // With two followed topics the items are [f1, f2, null, t1, t2]: positions 0 and 1 are
        // followed rows, 2 is the separator, and 3 and 4 are trending tags. With none they are
        // [null, null, t1, t2]: 0 is the placeholder, 1 the separator, and 2 onward are trending
        // tags.
        if (position > followedTopics.size() -1) {
            if ((followedTopics.size() == 0) && position == 0) {
                return TYPE_NO_FOLLOWINGS;
            }

            // in case position = followedtopics.size() or position = 1 and size = 0, we have a separator
            if (position == followedTopics.size() || ((followedTopics.size() == 0) && position ==1)) {
                return TYPE_SEPARATOR;
            }

            // trending topic
            return TYPE_FOLLOW_TAG;
        }

        return TYPE_DELAYED_FOLLOW_TAG;
    }


    @Override
    public int getViewTypeCount() {
        // currently supports 4 views
        return 4;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
            // A recycled view always comes from a row of the same type, so only a missing view has
            // to be created.
            if (convertView == null) {
                int type = getItemViewType(position);
                convertView = createViewForType(type, parent);

            }
            // Trending items fill a FollowTagView. Followed topics are bound with the current
            // showFollow value, and as followed unless they have been toggled off in
            // selectedTopics. The null placeholder and separator rows need no binding.
            if(convertView != null && convertView instanceof FollowTagView && item instanceof TrendingModel) {
                ((FollowTagView)convertView).setTopicFromFields(((TrendingModel) item).getKeyword(),
                        ((TrendingModel) item).getDisplayName(),
                        ((TrendingModel) item).getType());
            }else if(convertView != null && item instanceof FollowTopic){
                // set things up to unfollow this topic.
                ((DelayedUpdateFollowTagView) convertView).bindTopic((FollowTopic) item, showFollow, !selectedTopics.contains(item));
            }
        return convertView;
    }

    private View createViewForType(int type, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View retval = null;

        if (inflater != null) {
            switch (type) {
                case TYPE_FOLLOW_TAG:
                    retval = new FollowTagView(context);
                    break;
                case TYPE_DELAYED_FOLLOW_TAG:
                    retval = new DelayedUpdateFollowTagView(context, showFollow, this);
                    break;
                case TYPE_NO_FOLLOWINGS:
                    retval = inflater.inflate(R.layout.no_followings_view, parent, false);
                    break;
                case TYPE_SEPARATOR:
                    retval = inflater.inflate(R.layout.view_following_trendinglist_separater, parent, false);
                    break;

                default:
                    break;
            }
        }

        return retval;
    }

    public void setShowFollow(boolean isActivated){
        this.showFollow = isActivated;
        // notifyDataSetChanged makes the visible rows call getView again, so followed rows are
        // rebound with the new flag.
        this.notifyDataSetChanged();
    }

    @Override
    public void onFollowChanged(FollowTopic topic, boolean isFolow) {
        // The view reports the new follow state: turning a topic back on removes it from the
        // selection, and turning it off adds it.
        if(isFolow){
            selectedTopics.remove(topic);
        }else{
            selectedTopics.add(topic);
        }
    }

    public Set<FollowTopic> getSelectedTopics(){
        // Returns the live set, not a copy, so it changes with later toggles and with
        // clearSelection.
        return selectedTopics;
    }

    public void clearSelection(){
        selectedTopics.clear();
    }
}
