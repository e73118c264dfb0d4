/*
 * Shows the list of score topics and opens the scores screen for a tapped topic. fetchData
 * restarts the activity's loader. The callbacks create and force-load a ScoreTopicsListLoader,
 * then route its result to the adapter, the no-data view or the error view. The base list fragment
 * consumes the layout and view ids, adapter, click listener and refresh flag returned by the
 * overrides.
 */
package com.brivovex.mobile.android.sports120.scores;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBar;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.BaseListViewerFragment;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.extras.Topic;
import com.brivovex.mobile.android.sports120.tracking.Tracker;

import java.util.List;

/**
 * The fragment that shows the list of score topics
 *
 */
public class ScoreTopicsFragment extends BaseListViewerFragment<Topic> {

    /**
     * Also serves as the fragment tag through getFragmentTag, which ScoreTopicsActivity uses to
     * find an existing instance.
     */
    public static final String TITLE = "Scores & More";

    /**
     * returns a new instance of the score topics fragment
     * @return The score topics fragment
     */
    public static ScoreTopicsFragment newInstance() {

        return new ScoreTopicsFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceBundle) {
        super.onActivityCreated(savedInstanceBundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Assumes the host is an AppCompatActivity. The title comes from a string resource,
            // not from TITLE.
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            ab.setTitle(R.string.activityTitle_scoresAndStandings);
        }
    }


    /**
     * Gets the Fragment Tag
     *
     * @return The tag for this fragment
     */
    public static String getFragmentTag() {
        return ScoreTopicsFragment.TITLE;
    }

    @Override
    protected void fetchData() {
        // Restarting rather than initialising means each fetch, including periodic ones, discards
        // the previous loader and loads anew.
        loadScores(ScoreTopicsListLoader.LOADER_ID);
    }

    @Override
    protected int getListItemLayoutId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the lv_trending list and the pb_loading_indicator progress view
        // returned below.
        return R.layout.frag_trending;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener(List<Topic> dataSet) {
        return new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from mAdapter rather than the dataSet argument, so after a refresh the
                // position maps to the adapter's current data.
                Topic topic =  mAdapter.getItem(position);
                // Requires a topic key because ScoresActivity substitutes it into the URL and uses
                // it as a fragment tag.
                if ( getActivity() != null && topic != null && topic.getTopic() != null) {
                    Tracker.getInstance().trackScoresDetail(topic.getTopic());
                    Intent intent = ScoresActivity.createIntent(getActivity(),  topic);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected BaseListAdapter<Topic> getAdapterForType(List<Topic> dataSet) {
        return new ScoreTopicsListAdapter(getActivity(), dataSet);
    }

    /**
     * Tells the base fragment to refetch on a schedule, and each refetch goes through fetchData.
     */
    @Override
    protected boolean updateDataPeriodically() {
        return true;
    }

    @Override
    protected int getListViewInsideLayoutId() {
        return R.id.lv_trending;
    }


    /**
     * Restarts the loader for the given id
     * @param loaderId Id for the current loader.
     */
    private void loadScores(int loaderId) {
        switch (loaderId) {
            case ScoreTopicsListLoader.LOADER_ID:
                // Uses the framework LoaderManager of the activity, so the loader is kept under id
                // ScoreTopicsListLoader.LOADER_ID at activity level.
                getActivity().getLoaderManager().restartLoader(loaderId, null, loaderCallbacks);
            default:
                break;
        }
    }

    @Override
    protected int getProgressIndicator() {
        return R.id.pb_loading_indicator;
    }


    /**
     * Callbacks for the score topics loader
     */
    private LoaderManager.LoaderCallbacks<AsyncResult<List<Topic>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<AsyncResult<List<Topic>>>() {

        @Override
        public Loader<AsyncResult<List<Topic>>> onCreateLoader(int id, Bundle args) {
            // The loader is forced to load at once rather than waiting for onStartLoading.
            ScoreTopicsListLoader loader = new ScoreTopicsListLoader(getActivity());
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<List<Topic>>> loader, AsyncResult<List<Topic>> data) {
            deliverLoadResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<List<Topic>>> loader) {

        }

        public void deliverLoadResult(Loader<AsyncResult<List<Topic>>> loader, AsyncResult<List<Topic>> result) {
            // An exception wins over data: if one is set, the error view shows whatever the data
            // holds. Without an exception, a null or empty list shows the no-data view, and one or
            // more topics replace the adapter data.
            Exception ex = result.getException();
            if (ex == null) {
                List<Topic> topics = result.getData();
                if (topics != null && topics.size() > 0) {
                    updateAdapterData(topics);
                }
                else {
                    showNoDataView();
                }
            }
            else {
                // The failure is only logged at debug level here. The loader has already logged it
                // as an error.
                LogHelper.debug(TAG, "@@@@ " + ex.toString());
                showErrorView();
            }
        }

    };
}
