/*
 * Shows trending topics with the user's followed topics removed, loaded through a LoaderManager
 * loader and reloaded every 30 seconds while the fragment is resumed. onResume, the refresh
 * runnable and updateFragment all call loadTrending, which restarts the TrendingListLoader; its
 * result arrives in handleResult, which shows an error, reports emptiness to the host, or filters
 * out followed topics and fills or updates the adapter. Four state views (loading, list, error, no
 * data) found in onCreateView are switched by visibility. The host activity must implement
 * TrendingListInteractionInterface; it decides whether follow controls show and is told when
 * nothing remains. Edit mode either toggles follow controls on the adapter or unsubscribes the
 * selected topics through FollowIntentService.
 */
package com.brivovex.mobile.android.sports120.trending;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.UpdatableFragmentInterface;
import com.brivovex.mobile.android.sports120.follow.FollowActivity;
import com.brivovex.mobile.android.sports120.follow.FollowIntentService;
import com.brivovex.mobile.android.sports120.following.EditableFragmentInterface;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.TrendingModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class TrendingListWithFollowingsFragment extends Fragment implements UpdatableFragmentInterface, EditableFragmentInterface {

    public static final String TAG = "TrendingListWithFollowingsFragment";

    public static final int itemLimit = 30;

    protected ListView listView;

    protected View loadingView;

    protected View errorView;

    protected View noDataView;

    protected TrendingListWithFollowingsAdapter adapter;

    protected Handler handler;

    /**
     * Host activity, cast in onAttach; asked whether follow controls show and told when no
     * trending entries remain.
     */
    TrendingListInteractionInterface listener;

    /**
     * Contract the host activity must implement; shouldShowFollow is read both when the adapter is
     * built or updated and on every item tap.
     */
    public interface TrendingListInteractionInterface {
        boolean shouldShowFollow();

        void onTrendingEmpty();
    }

    private LoaderManager.LoaderCallbacks<AsyncResult<List<TrendingModel>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<AsyncResult<List<TrendingModel>>>() {

        @Override
        public void onLoadFinished(Loader<AsyncResult<List<TrendingModel>>> loader, AsyncResult<List<TrendingModel>> data) {   // load results callback
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<List<TrendingModel>>> loader) {
        }

        @Override
        public Loader<AsyncResult<List<TrendingModel>>> onCreateLoader(int id, Bundle args) { // create loader callback
            // forceLoad starts loading right after creation, so each restart delivers a fresh
            // result.
            final TrendingListLoader loader = new TrendingListLoader(getActivity());
            loader.forceLoad();
            return loader;
        }

        // A non-null exception always leads to the error view, whatever the data holds. With no
        // exception, a null or empty list goes to the host's onTrendingEmpty, or to the no-data
        // view only when there is no host listener.
        public void handleResult(final Loader<AsyncResult<List<TrendingModel>>> loader, final AsyncResult<List<TrendingModel>> result) {

            final Exception ex = result.getException();

            if (null == ex) {
                final List<TrendingModel> trends = result.getData();
                if (trends != null && trends.size() > 0) {
                    showTrendingResults(trends);
                } else {
                    if (listener != null) {
                        listener.onTrendingEmpty();
                    } else {
                        showNoData();
                    }
                }
            } else {
                LogHelper.debug(TAG, "@@@@ " + ex.toString());
                showError();
            }
        }

        // Shows the list first, then drops trending entries the user already follows. If followed
        // topics can't be read as JSON, an empty followed list is used, so every trending entry is
        // kept.
        private void showTrendingResults(List<TrendingModel> trends) {
            showList();

            List<FollowTopic> followTopics;
            try {
                followTopics = FollowTopic.getAllTopics(Sports120Application.getInstance());
            } catch (JSONException je) {
                followTopics = new ArrayList<FollowTopic>();
                LogHelper.error(TAG, "Error getting followings");
            }
            // Filter followings
            List<TrendingModel> filteredTrendings = excludeFollowings(followTopics, trends);

            // When every trending entry was already followed, the only action is telling the host.
            if (filteredTrendings == null || filteredTrendings.size() == 0) {
                if (listener != null) {
                    listener.onTrendingEmpty();
                }
            } else {
                boolean shouldShowFollow;

                if (listener == null) {
                    shouldShowFollow = true;
                } else {
                    shouldShowFollow = listener.shouldShowFollow();
                }

                // A new adapter is built when none is attached or the list holds a different one;
                // otherwise the existing adapter gets the new data through updateData instead of
                // being replaced.
                if (listView.getAdapter() == null || adapter == null
                        || !listView.getAdapter().equals(adapter)) {
                    adapter = new TrendingListWithFollowingsAdapter(
                            getActivity(), followTopics, filteredTrendings, shouldShowFollow);
                    listView.setAdapter(adapter);
                } else {
                    adapter.updateData(followTopics, filteredTrendings, shouldShowFollow);
                }
                // The click listener is reinstalled after each non-empty result.
                listView.setOnItemClickListener(createItemClickListener());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Layout, list and loading ids come from protected getters that subclasses can override.
        final View rootView = inflater.inflate(getLayoutResId(), container, false);

        listView = (ListView) rootView.findViewById(getListViewId());
        noDataView = rootView.findViewById(R.id.noDataView);
        errorView = rootView.findViewById(R.id.errorView);

        // Tapping the error view retries by showing the loading state and restarting the loader.
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogHelper.info(TAG, "Reload data Clicked");
                    updateFragment();
                }
            });
        }


        if (getLoadingViewId() != 0 || getLoadingViewId() != -1) {
            loadingView = rootView.findViewById(getLoadingViewId());
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails with IllegalArgumentException when the host activity does not implement the
        // interaction interface.
        try {
            listener = (TrendingListInteractionInterface) activity;
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("Container class must implement TrendingListInteractionInterface");
        }
    }

    public static TrendingListWithFollowingsFragment newInstance() {
        return new TrendingListWithFollowingsFragment();
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Each show method makes one of the four state views visible and hides the other three,
     * skipping any view the layout lacks.
     */
    protected void showError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }

    }

    /**
     * Removes, from the given trending list itself, entries equal to a probe built from each
     * followed topic's name, keyword and type, and returns that same list. List.remove(Object)
     * drops at most the first equal element per followed topic. Null or empty inputs are returned
     * unchanged.
     */
    protected List<TrendingModel> excludeFollowings(List<FollowTopic> followedTopics,
            List<TrendingModel> actualTrendingList) {

        if (actualTrendingList == null || actualTrendingList.size() == 0
                || followedTopics == null || followedTopics.size() == 0) {
            return actualTrendingList;
        }

        // One probe object is reused for every comparison; it is never added to the list.
        TrendingModel tempTrending = new TrendingModel();
        for (FollowTopic followTopic : followedTopics) {
            tempTrending.setDisplayName(followTopic.getName());
            tempTrending.setKeyword(followTopic.getKeyword());
            tempTrending.setType(followTopic.getType());
            actualTrendingList.remove(tempTrending);

            // Stops early once nothing is left to remove.
            if (actualTrendingList.size() == 0) {
                break;
            }
        }

        return actualTrendingList;
    }

    protected void loadTrending() {
        restartLoader(TrendingListLoader.LOADER_ID);
    }

    protected int getLayoutResId() {
        return R.layout.frag_trending;
    }

    protected AdapterView.OnItemClickListener createItemClickListener() {

        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps open the follow screen only when a host exists and its shouldShowFollow
                // returns false; otherwise the tap is ignored.
                if (listener == null || listener.shouldShowFollow()) {
                    return;
                }
                Object item = adapter.getItem(position);

                FollowTopic followTopic;
                // A trending item is turned into a FollowTopic from its keyword, display name and
                // type; items without a keyword, or taps while detached from an activity, do
                // nothing.
                if (item instanceof TrendingModel) {
                    final TrendingModel trendingTopic = (TrendingModel) item;

                    if (getActivity() != null
                            && item!= null && trendingTopic.getKeyword() != null) {
                        followTopic = new FollowTopic(trendingTopic.getKeyword(), trendingTopic.getDisplayName(), trendingTopic.getType());

                        // start the Activity so the user can follow
                        Intent intent = FollowActivity.createTopicIntent(
                                getActivity(), followTopic);
                        startActivity(intent);
                    }
                } else if (item instanceof FollowTopic) {
                    if (getActivity() != null
                            && item!= null && ((FollowTopic)item).getKeyword() != null) {
                        followTopic = (FollowTopic) item;

                        // start the Activity so the user can follow
                        Intent intent = FollowActivity.createTopicIntent(
                                getActivity(), followTopic);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    protected int getListViewId() {
        return R.id.lv_trending;
    }

    /**
     * Only the trending loader id is handled; any other id is ignored. restartLoader drops an
     * earlier loader with this id and calls onCreateLoader again. Requires an attached activity,
     * since it goes through getActivity().
     */
    private void restartLoader(int loaderId) {
        switch (loaderId) {
        case TrendingListLoader.LOADER_ID:
            getActivity()
                    .getLoaderManager()
                    .restartLoader(loaderId, null,
                            loaderCallbacks);
            break;
        }
    }

    protected int getLoadingViewId() {
        return R.id.pb_loading_indicator;
    }

    protected boolean isAutoRefreshEnabled()
    {
        return true;
    }

    protected void showLoading() {

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    protected void showList() {

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }

    }

    @Override
    public void updateFragment() {
        // Puts up the loading state before reloading; onResume and the periodic refresh reload
        // without it, so the current list stays shown meanwhile.
        showLoading();
        loadTrending();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads at once on each resume, then schedules the periodic refresh.
        loadTrending();

        if (isAutoRefreshEnabled()) {
            if (handler == null) {
                handler = new Handler();
            }
            // Pending refreshes are removed first so repeated resumes don't stack duplicate
            // callbacks.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, getRefreshInterval());
        }

    }

    /**
     * Reloads and reposts itself, giving one reload every getRefreshInterval milliseconds until
     * onPause removes it.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadTrending();
            handler.postDelayed(refreshRunnable, getRefreshInterval());
        }
    };

    private long getRefreshInterval() {
        // 30 * 1000 = 30000 ms, a 30 second refresh period.
        return 30 * 1000L;
    }

    protected void showNoData() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the self-reposting refresh while the fragment is paused.
        if (isAutoRefreshEnabled() && handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void onEditClick(boolean isActivated) {

        // Acts only when this fragment's adapter is the one attached to the list.
        if (listView.getAdapter() != null && adapter != null
                && listView.getAdapter().equals(adapter)) {

            // Leaving edit mode with topics selected copies them into a new list, clears the
            // adapter's selection, then unsubscribes them all through the background service; the
            // follow flag is not changed in that case. Leaving edit mode with nothing selected, or
            // entering it, just sets the adapter's follow flag to isActivated.
            if (!isActivated)
            {
                Set<FollowTopic> topicsToUnFollow = adapter.getSelectedTopics();
                if (topicsToUnFollow != null && topicsToUnFollow.size() != 0)
                {
                    final List<FollowTopic> topics = new ArrayList<FollowTopic> (topicsToUnFollow);
                    adapter.clearSelection();
                    FollowIntentService.startUnsubscribeAll(getActivity(),topics);
                }
                else
                {
                    adapter.setShowFollow(isActivated);
                }
            }
            else
            {
                adapter.setShowFollow(isActivated);
            }
        }
    }
}
