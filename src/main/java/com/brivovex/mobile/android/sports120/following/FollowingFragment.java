package com.brivovex.mobile.android.sports120.following;

import android.support.v7.app.AppCompatActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.SwipeToDismiss.BaseSwipeToDismissListViewerFragment;
import com.brivovex.mobile.android.sports120.SwipeToDismiss.SwipeDismissListViewTouchListener;
import com.brivovex.mobile.android.sports120.follow.FollowActivity;
import com.brivovex.mobile.android.sports120.follow.FollowIntentService;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Lists the user's followed topics; in edit mode rows can be swiped away or unchecked, and either
 * path unsubscribes them through FollowIntentService.
 */
public class FollowingFragment extends BaseSwipeToDismissListViewerFragment<FollowTopic> implements EditableFragmentInterface{

    public static final String FRAG_TITLE = "FollowingFragment";
    private AllFollowedView allFollowedView;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FollowingFragmentInerface; any other host fails
            // here at attach time instead of later inside a click or fetch.
            followingFragmentInerface = (FollowingFragmentInerface) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Container class must implement FollowingFragmentInerface");
        }
    }

    /**
     * @param hasSwipeToDismiss
     *            flag conditionally determining if {@link SwipeDismissListViewTouchListener} will be attached to the {@link ListView}
     **/
    public static FollowingFragment newInstance(final boolean hasSwipeToDismiss) {
        Bundle args = new Bundle();
        // sets the boolean condition used to conditionally add swipeToDismiss
        args.putBoolean(ARG_SWIPE_TO_DISMISS, hasSwipeToDismiss);
        FollowingFragment frag = new FollowingFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceBundle) {
        super.onActivityCreated(savedInstanceBundle);
        final FragmentActivity activity = getActivity();
        if ( activity != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.activityTitle_following);
        }
    }

    public static String getFragmentTitle() {
        return FRAG_TITLE;
    }

    /***
     *
     * Load up any existing teams/keywords followed by the user
     */
    @Override
    protected void fetchData() {
        // Stays null only if getAllTopics returns null, which shows the error view just like a
        // JSONException.
        List<FollowTopic> followings = null;
        try {
            followings = FollowTopic.getAllTopics(Sports120Application.getInstance());
        } catch (JSONException e) {
            LogHelper.error(FRAG_TITLE, "Error getting following topics : "+ e.getStackTrace());
            showErrorView();
            return;
        }
        if (followings == null) {
            showErrorView();
        } else if (followings.size() > 0) {
            //check for more than one topic, if so, enable the 'ALL FOLLOWED"
            if(followings.size() > 1) {
               //lazy load because if there are not more than one following
               //then we don't want to add this view to the list
                if(allFollowedView == null) {
                    // Created once and kept, so repeated fetches never add a second header view to
                    // the list.
                    allFollowedView = new AllFollowedView(getActivity());
                   // If the list view is not ready yet the header is never added, because the null
                   // check on allFollowedView skips this block on later fetches.
                   if(mListView != null) {
                       mListView.addHeaderView(allFollowedView);
                   }
                }
                allFollowedView.showLabel();
            } else if (allFollowedView != null) {
                // With exactly one topic an already added header stays in the list with its label
                // hidden, since a header view is not removed here.
                allFollowedView.hideLabel();
            }
            updateAdapterData(followings);
        } else {
            // check if the empty list case is handled. ie, condition where the data list has zero items returned from the data store/service

			if ( followingFragmentInerface != null && followingFragmentInerface.noFollowingDataToShowHandled()) {
				return;
			}
			// default behavior in case this case is not explicitly handled
			else {
				showNoDataView();
			}

        }
    }

    /**
     * Set in onAttach; every use still checks for null and falls back to edit mode as active,
     * except the swipe check, which falls back to not allowing dismissal.
     */
    protected FollowingFragmentInerface followingFragmentInerface;
    @Override
    protected int getListItemLayoutId() {
        // layout currently not needed as the adapter creates the
        // DelayedUpdateFollowTagView's which contain all the necessary layouts
        return 0;
    }

    @Override
    protected int getLayoutId() {
        // layout id for the root view of this fragment
        return R.layout.frag_following;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener(List<FollowTopic> dataSet) {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Without a host the list acts as if editing were on, so row taps open nothing.
                final boolean editButtonClicked = followingFragmentInerface != null
                        ? followingFragmentInerface.isFollowingEditActivated() : true;

                if (!editButtonClicked) {
                    // get TopcModel
                    FollowTopic model = (FollowTopic) mListView.getItemAtPosition(position);
                    // A topic without a push code does not open FollowActivity.
                    if (getActivity() != null && model != null && model.getTopicPushCode() != null) {
                        Intent intent = FollowActivity.createTopicIntent(getActivity(), model);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    protected BaseListAdapter<FollowTopic> getAdapterForType(List<FollowTopic> dataSet) {
        final boolean editButtonClicked = followingFragmentInerface == null ? true
                : followingFragmentInerface.isFollowingEditActivated();

        return new FollowingListAdapter(getActivity(), dataSet, editButtonClicked);
    }

    @Override
    protected int getListViewInsideLayoutId() {
        return R.id.lv_following;
    }

    @Override
    protected int getProgressIndicator() {
        return R.id.pb_loading_indicator;
    }

    @Override
    protected SwipeDismissListViewTouchListener getSwipeDismissListViewTouchListener() {
        // Every swiped row is removed from the adapter first and then sent to FollowIntentService
        // as an UnSubscribe request.
        return new SwipeDismissListViewTouchListener(mListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            /***
             * Swipe gesture on an item is only allowed while editing is
             * activated, and never on the "all followed" header
             */
            @Override
            public boolean canDismiss(int position) {
                return position >= mListView.getHeaderViewsCount()
                        && (followingFragmentInerface != null ? followingFragmentInerface.isFollowingEditActivated() : false);
            }
            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                /*
                 * remove from adapter and call service to remove this item from following list
                 */
                for (int pos : reverseSortedPositions) {
                    // list positions count the header rows
                    FollowTopic followTopic = (FollowTopic) listView.getItemAtPosition(pos);

                    mAdapter.remove(followTopic);

                    Intent intent = new Intent(getActivity(), FollowIntentService.class);
                    intent.putExtra(FollowIntentService.EXTRA_KEYWORD_TYPE, followTopic.getType());
                    intent.putExtra(FollowIntentService.EXTRA_KEYWORD_DESC, followTopic.getName());
                    intent.putExtra(FollowIntentService.EXTRA_KEYWORD, followTopic.getKeyword());
                    intent.putExtra(FollowIntentService.EXTRA_SERVICE_OPTION, FollowIntentService.ACTION_UNSUBSCRIBE);

                    // If the fragment is detached the row is still removed from the adapter but no
                    // unsubscribe request is sent.
                    if(getActivity() != null) {
                        getActivity().startService(intent);
                    }
                }
            }
        }
                );
    }

    @Override
    protected boolean updateDataPeriodically() {
        return false;
    }

    @Override
    protected void updateAdapterData(List<FollowTopic> followings) {
        hideLoadingProgress();

        // Reuse the existing adapter only when it is the one the list shows; otherwise a new
        // adapter with fresh edit state replaces it.
        if (mListView.getAdapter() != null && mAdapter != null && mListView.getAdapter().equals(mAdapter)) {
            // this case means that the adapter has been instantiated for this
            // listview, but we now have new data to apply to it
            // set edit mode, need to not show DELETE btn when scrolling list,
            // and new items will get default value

            final boolean editButtonClicked = followingFragmentInerface == null ? true
                    : followingFragmentInerface.isFollowingEditActivated();
            ((FollowingListAdapter)mAdapter).updateItems(followings, editButtonClicked);

            if (mAdapter.isScrollToTopOnUpdate()) {
                mListView.smoothScrollToPosition(0);
            }
        } else {
            // this case will happen if any of the next conditions apply:
            // 1. mListView.getAdapter() == null: the adapter was never
            // configured. Could be the first time the listview is retrieved
            // from the layout and the adapter is attached.
            // 2. if mAdapter == null: unlikely to be true, but this is included
            // just in case
            // 3. mListView.getAdapter().equals(mAdapter) == false: the adapter
            // set on the listview is different than mAdapter and it's not
            // supposed to be. This would be unintended and it is safe to
            // override here

            mAdapter = getAdapterForType(followings);
            mListView.setAdapter(mAdapter);
        }

        // Set again after every update so taps follow the current data.
        mListView.setOnItemClickListener(getItemClickListener(followings));
    }

    @Override
    public void onEditClick(boolean editMode) {

        if (mListView.getAdapter() != null && mAdapter != null) {
            // Leaving edit mode either just hides the follow buttons or, if some topics were
            // unchecked, unsubscribes them all in one service call.
            if(!editMode) { //Leaving edit mode
                Set<FollowTopic> followTopics = ((FollowingListAdapter)mAdapter).getSelectedTopics();
                if(followTopics == null || followTopics.size() == 0) {
                    ((FollowingListAdapter)mAdapter).setShowFollowButton(editMode);
                } else {
                    // Copied before clearSelectedTopics, since the adapter's set is emptied on the
                    // next line.
                    List<FollowTopic> topics = new ArrayList<FollowTopic>(followTopics);
                    ((FollowingListAdapter)mAdapter).clearSelectedTopics();
                    FollowIntentService.startUnsubscribeAll(getActivity(), topics);
                }
            } else {
                ((FollowingListAdapter)mAdapter).setShowFollowButton(editMode);
            }
        }
    }

    public interface FollowingFragmentInerface {


        /**
		 * @return true if Edit button is clicked so follow state should not be
		 *         updated.
		 */
        public boolean isFollowingEditActivated();

        /**
         * @return a boolean indicating if this method handled the case of no following data
         */
        public boolean noFollowingDataToShowHandled();

    }
}
