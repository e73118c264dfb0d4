/*
 * Lists video segments for one follow topic or for all followed topics, with the mode set by an
 * ARG_ALL_FOLLOWED argument from the two factory methods. onCreateView copies the arguments into
 * allFollowed and topic. On each resume, the key header in the activity is then bound with the
 * topic name and a follow toggle, or hidden in all-followed mode. fetchData restarts a
 * SearchResultListLoader whose search option matches the mode. The loader callbacks pass a
 * non-empty result to the adapter, or show the no-data or error view. Clicking an item opens a
 * video playlist of all adapter items, starting at that position.
 */
package com.brivovex.mobile.android.sports120.follow;

import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.BaseListViewerFragment;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.search.SearchResultListLoader;

import java.util.List;

public class FollowFragment extends BaseListViewerFragment<Segment> {

    /**
     * Tag under which FollowActivity places this fragment in its container.
     */
    public static final String FRAGMENT_TAG = "FollowFragment";
    public static final String ARG_FOLLOW_TOPIC = "_follow_topic";
    /**
     * Text written to followView by updateFollowState; FOLLOWING_LABEL marks a topic already
     * followed.
     */
    public static final String FOLLOW_LABEL = "Follow";
    public static final String FOLLOWING_LABEL = "Following";
    public static final String ARG_ALL_FOLLOWED = "AllFollowedTopics";

    /**
     * Separate loader ids, so the loader manager keeps the topic search and the all-followed
     * search apart.
     */
    private static final int LOADER_TOPIC_SEARCH = 11;
    private static final int LOADER_ALL_FOLLOWED = 13;

    /**
     * Header views found in bindKeyViews inside the activity's key layout.
     */
    TextView keyView;
    TextView followView;

    FollowTopic topic;
    /**
     * Stays false until onCreateView reads the arguments.
     */
    private boolean allFollowed = false;

    @Override
    protected int getListViewInsideLayoutId() {
        return R.id.lv_segment_list;
    }

    /**
     * Stores the topic as a parcelable and sets all-followed to false.
     */
    public static FollowFragment newInstance(FollowTopic followTopic) {
        Bundle args = new Bundle();
        args.putBoolean(FollowFragment.ARG_ALL_FOLLOWED,false);
        args.putParcelable(FollowFragment.ARG_FOLLOW_TOPIC, followTopic);
        FollowFragment frag = new FollowFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Puts no topic in the arguments, so topic stays null and onActivityCreated leaves the action
     * bar title unchanged.
     */
    public static FollowFragment newAllFollowedInstance() {
        Bundle args = new Bundle();
        args.putBoolean(FollowFragment.ARG_ALL_FOLLOWED,true);
        FollowFragment frag = new FollowFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getListItemLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key defaults to single-topic mode.
            allFollowed = getArguments().getBoolean(ARG_ALL_FOLLOWED,false);
            topic = arguments.getParcelable(ARG_FOLLOW_TOPIC);
        }
        return view;
    }

    private void updateKeyViewVisibility() {
        FragmentActivity activity = getActivity();
        // The header is looked up in the activity's view hierarchy, not in this fragment's view.
        View view = activity.findViewById(R.id.ll_follow_key);

        if(!allFollowed) {
            if(null != view) {
                view.setVisibility(View.VISIBLE);
            }
            // Rebinding on every resume redoes the findTopic check, so the label matches stored
            // followings changed elsewhere.
            bindKeyViews(view);
        } else {
            if(null != view) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateKeyViewVisibility();
    }

    private void bindKeyViews(View view) {
        keyView = (TextView) view.findViewById(R.id.tv_key);
        followView = (TextView) view.findViewById(R.id.tv_follow);
        // Single-topic mode needs a topic that has a type; without one an IllegalArgumentException
        // is thrown.
        if (topic == null || topic.getType() == null) {
            LogHelper.error("FollowFragment", "Keyword is missing");
            throw new IllegalArgumentException("KeyWord missing");
        }
        if (keyView != null) {
            keyView.setText(topic.getName());
        }
        // For a non-query topic the toggle gets a click listener, and its first label comes from
        // whether findTopic finds the topic stored. Query topics cannot be followed, so their
        // toggle is hidden.
        if (topic != null && !topic.isQuery() && followView != null) {
            final FragmentActivity activity = getActivity();
            followView.setOnClickListener(new FollowOnClickListener(activity, topic, followView));
            updateFollowState(FollowTopic.findTopic(activity, topic));
        } else if (topic != null && topic.isQuery()) {
            followView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceBundle) {
        super.onActivityCreated(savedInstanceBundle);
        final FragmentActivity activity = getActivity();
        // The title is set only when a topic exists, so all-followed mode keeps the existing
        // title.
        if (activity != null && topic != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(topic.getName());
        }
        
    }

    /**
     * true shows "Following" on following_tag_color; false shows "Follow" on follow_tag_color.
     */
    private void updateFollowState(boolean followed) {
        if (followed) {
            followView.setText(FOLLOWING_LABEL);
            followView.setBackgroundColor(getResources().getColor(R.color.following_tag_color));
        } else {
            followView.setText(FOLLOW_LABEL);
            followView.setBackgroundColor(getResources().getColor(R.color.follow_tag_color));
        }
    }

    @Override
    protected void fetchData() {
        // The mode sets the loader id, which startLoader maps to a search option.
        if(allFollowed) {
            startLoader(LOADER_ALL_FOLLOWED);
        } else {
            startLoader(LOADER_TOPIC_SEARCH);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_follow;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener(List<Segment> dataSet) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Segment segment = mAdapter.getItem(position);
                if(null != getActivity()) {
                    // A segment of type "live", in any case, marks playback as live. The whole
                    // list is passed so the player can move on from the clicked item.
                    boolean islive = "live".equalsIgnoreCase(segment.getType());
                    startVideoPlayListActivity(mAdapter.getAllItems(), position, islive);
                }
            }
        };
    }

    @Override
    protected BaseListAdapter<Segment> getAdapterForType(List<Segment> dataSet) {
        return new FollowListAdapter(getActivity(), dataSet);
    }

    @Override
    protected int getProgressIndicator() {
        return R.id.pb_loading_indicator;
    }

    private LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>>() {

        @Override
        public Loader<AsyncResult<List<Segment>>> onCreateLoader(int id, Bundle args) {
            // forceLoad starts loading as soon as the loader is created, using the bundle built in
            // startLoader.
            SearchResultListLoader loader = new SearchResultListLoader(getActivity(), args);
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<List<Segment>>> arg0, AsyncResult<List<Segment>> result) {
            Exception exception = result.getException();
            if (null == exception) {
                List<Segment> segmentList = result.getData();
                // Both a null list and an empty list lead to the no-data view; for example, 0
                // segments calls showNoDataView.
                if(null != segmentList && segmentList.size() > 0) {
                    updateAdapterData(segmentList);
                } else {
                    showNoDataView();
                }

            } else {
                // Any loader exception is logged at debug level and replaces the list with the
                // error view.
                LogHelper.debug(TAG, "@@@@ " + exception.toString());
                showErrorView();
            }
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<List<Segment>>> arg0) {

        }
    };

    
    public static String getFragmentTag() {
        return FollowFragment.FRAGMENT_TAG;
    }

    @Override
    protected boolean updateDataPeriodically() {
        // No periodic refresh; data is loaded only through fetchData.
        return false;
    }
    /**
     * Starts {@link com.brivovex.mobile.android.sports120.search.SearchResultListLoader} based on the given search type
     * 
     * @param loaderId
     *            LOADER_TOPIC_SEARCH or LOADER_ALL_FOLLOWED
     */
    private void startLoader(int loaderId) {
        // restartLoader drops any earlier loader with the same id, so each fetch runs the search
        // again with the current topic.
        switch(loaderId) {
            case LOADER_TOPIC_SEARCH:
                Bundle bundleT = new Bundle();
                bundleT.putString(SearchResultListLoader.searchOptionKey, SearchResultListLoader.followTopicSearchOption);
                bundleT.putParcelable(ARG_FOLLOW_TOPIC, topic);
                getActivity().getSupportLoaderManager().restartLoader(loaderId, bundleT, loaderCallbacks);
                break;
            case LOADER_ALL_FOLLOWED:
                Bundle bundleA = new Bundle();
                bundleA.putString(SearchResultListLoader.searchOptionKey, SearchResultListLoader.allFollowedTopicsOption);
                // The all-followed search carries no topic; null is put under the same key the
                // topic search uses.
                bundleA.putParcelable(ARG_FOLLOW_TOPIC, null);
                getActivity().getSupportLoaderManager().restartLoader(loaderId, bundleA, loaderCallbacks);
                break;

        }

    }

}
