/*
 * Trending list screen built on BaseListViewerFragment. fetchData restarts the trending loader on
 * the activity's framework LoaderManager, and the callbacks create a TrendingListLoader and route
 * its AsyncResult to the adapter, the empty view or the error view. TrendingListAdapter renders
 * the rows, and tapping a row turns the trending item into a FollowTopic and opens FollowActivity
 * for it. The remaining overrides supply the layout, list view and progress indicator ids and the
 * adapter that the base class works with.
 */
package com.brivovex.mobile.android.sports120.trending;

import android.support.v7.app.AppCompatActivity;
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
import com.brivovex.mobile.android.sports120.follow.FollowActivity;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.TrendingModel;

import java.util.List;

public class TrendingFragment extends BaseListViewerFragment<TrendingModel> {

    public static final String TAG_NAME = "Trending";

    public static TrendingFragment newInstance() {
        return new TrendingFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceBundle) {
        super.onActivityCreated(savedInstanceBundle);

        // The activity is cast to AppCompatActivity to reach its support action bar, and the null
        // check skips this when the fragment is not attached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.activityTitle_trending);
        }
    }

    public static String getFragmentTag() {
        return TAG_NAME;
    }

    /**
     * One callbacks object is shared by every call to loadTrendingData; restartLoader hands it to
     * the loader manager, which calls onCreateLoader and later onLoadFinished on the main thread.
     */
    private LoaderManager.LoaderCallbacks<AsyncResult<List<TrendingModel>>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<AsyncResult<List<TrendingModel>>>() {

                @Override
                public void onLoadFinished(Loader<AsyncResult<List<TrendingModel>>> loader,
                                           AsyncResult<List<TrendingModel>> result) {

                    handleLoadResult(loader, result);
                }

                @Override
                public void onLoaderReset(Loader<AsyncResult<List<TrendingModel>>> loader) {
                }

                @Override
                public Loader<AsyncResult<List<TrendingModel>>> onCreateLoader(int id,
                                                                               Bundle bundle) {

                    TrendingListLoader loader = new TrendingListLoader(getActivity());
                    // Starts loadTrendingList on a background thread as soon as the loader is
                    // created.
                    loader.forceLoad();
                    return loader;
                }

                public void handleLoadResult(
                        Loader<AsyncResult<List<TrendingModel>>> loader,
                        AsyncResult<List<TrendingModel>> result) {
                    // A non-null exception means loadTrendingList caught a failure. When there is
                    // no exception but the data is null or empty (for example, a feed with zero
                    // items), the no-data view is shown instead of an empty list.
                    Exception error = result.getException();
                    if (error == null) {
                        // data input is valid...
                        List<TrendingModel> data = result.getData();
                        if (data != null && data.size() > 0) {
                            updateAdapterData(data);
                        }
                        else {
                            showNoDataView();
                        }
                    } else {
                        LogHelper.debug(TAG, "@@@@ " + error.toString());
                        showErrorView();
                    }
                }

            };


    @Override
    protected void fetchData() {
        loadTrendingData(TrendingListLoader.LOADER_ID);

    }

    @Override
    protected int getListItemLayoutId() {
        // Rows are inflated by TrendingListAdapter from its own layout, so no item layout id is
        // given here.
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_trending;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener(List<TrendingModel> dataSet) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TrendingModel item = mAdapter.getItem(position);
                // Nothing happens when the fragment is detached, the row has no item, or the item
                // has no keyword.
                if(getActivity() != null && item != null && item.getKeyword() != null) {
                    FollowTopic topic = new FollowTopic(item.getKeyword(),
                            item.getDisplayName(),
                            item.getType());

                    Intent intent = FollowActivity.createTopicIntent(getActivity(), topic);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected BaseListAdapter<TrendingModel> getAdapterForType(List<TrendingModel> dataSet) {
        return new TrendingListAdapter(getActivity(),
                dataSet);
    }


    @Override
    protected int getListViewInsideLayoutId() {
        return R.id.lv_trending;
    }

    private void loadTrendingData(int loader_id) {
        // Only TrendingListLoader.LOADER_ID starts a load; any other id is ignored.
        switch (loader_id) {
            case TrendingListLoader.LOADER_ID:
                // restartLoader replaces any loader already running under this id with a new one,
                // so each fetch loads fresh data rather than reusing the previous loader's cached
                // result.
                getActivity().getLoaderManager().restartLoader(loader_id, null, loaderCallbacks);
                break;

            default:
                break;
        }

    }

    @Override
    protected int getProgressIndicator() {
        return R.id.pb_loading_indicator;
    }

    @Override
    protected boolean updateDataPeriodically() {
        return true;
    }

}
