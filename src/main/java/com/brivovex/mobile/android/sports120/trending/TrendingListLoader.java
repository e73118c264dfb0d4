/*
 * Background loader for the trending feed. loadInBackground fetches the Trending data request,
 * parses it with TrendingParser and wraps either the list or the caught exception in an
 * AsyncResult. The raw-typed Object callbacks cast that value back and route it to
 * deliverTrendingList, which caches the last result while the loader is started. onStartLoading
 * replays that cache and reloads when content has changed or nothing is cached; onReset cancels
 * any running load and clears the cache.
 */
package com.brivovex.mobile.android.sports120.trending;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.model.TrendingModel;

import java.util.List;

import org.json.JSONObject;

public class TrendingListLoader
        extends AsyncTaskLoader {

    static final String LOG_TAG = "trendingListLoader";
    public static final int LOADER_ID = 7;
    /**
     * Last delivered result, kept so a restart can show it at once; it is null before the first
     * delivery and after a reset.
     */
    private AsyncResult<List<TrendingModel>> result;

    @Override
    public void deliverResult(final Object result) {
        this.deliverTrendingList((AsyncResult<List<TrendingModel>>) result);
    }

    @Override
    public Object loadInBackground() {
        return loadTrendingList();
    }

    @Override
    public void onCanceled(Object result) {
        handleCanceledResult((AsyncResult<List<TrendingModel>>) result);
    }

    @Override
    public int getId() {
        // Always reports LOADER_ID, the same id TrendingFragment passes to restartLoader.
        return LOADER_ID;
    }

    public TrendingListLoader(final Context context) {
        super(context);
        LogHelper.debug(LOG_TAG, "TrendingList loader constructor...");
    }
    
    public TrendingListLoader(final Context context, Bundle params) {
        super(context);
        LogHelper.debug(LOG_TAG, "TrendingList loader constructor...with params");
    }

    public AsyncResult<List<TrendingModel>> loadTrendingList() {
        LogHelper.debug(LOG_TAG, "load in background...");
        
        // Result holding the trending items or the load error
        AsyncResult<List<TrendingModel>> trendingResult = new AsyncResult<List<TrendingModel>>();
        // Any exception, whether from the request, the JSONObject cast or parsing, is stored on
        // the result instead of being thrown, so the fragment always receives an AsyncResult and
        // can show its error view.
        try {
            //getting the Json object for trending
            JSONObject jsonResponse = (JSONObject) DataRequestBuilder.build(
                    "Trending")
                    .prepare().execute();

            List<TrendingModel> trendingList = TrendingParser.parseTrending(jsonResponse.toString());
            trendingResult.setData(trendingList);
        } catch (Exception e) {
            LogHelper.error(LOG_TAG, "Failed to fetch trendinglist", e);
            trendingResult.setException(e);
        }
        return trendingResult;
    }

    public void handleCanceledResult(final AsyncResult<List<TrendingModel>> data) {
    }

    public void deliverTrendingList(final AsyncResult<List<TrendingModel>> data) {
        LogHelper.debug(LOG_TAG, "delivery...");
        // A result that arrives after a reset is dropped, and one that arrives while the loader is
        // stopped is neither cached nor delivered.
        if (isReset()) {
            LogHelper.debug(LOG_TAG, "isReset...");
            this.result = null;
            return;
        }
        
        if (isStarted()) {
            LogHelper.debug(LOG_TAG, "isStarted...");
            this.result = data;
            super.deliverResult(data);
        }        
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading(); // we need to stop loading before resetting the old data
        this.result = null; // reset our local object
    }

    @Override
    protected void onStartLoading() {
        if (this.result != null) {
            this.deliverTrendingList(this.result);
        }

        if (takeContentChanged() || this.result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();            
    }
}
