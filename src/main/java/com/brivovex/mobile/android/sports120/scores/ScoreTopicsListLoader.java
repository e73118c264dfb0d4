package com.brivovex.mobile.android.sports120.scores;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.extras.Topic;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;

import java.util.List;

/**
 * Async task loader that loads the score topics
 *
 */
public class ScoreTopicsListLoader extends AsyncTaskLoader<AsyncResult<List<Topic>>> {

    /**
     * Logging tag
     */
    static final String LOG_TAG = "scoresListLoader";

    /**
     * Loader id
     */
    public static final int LOADER_ID = 10;

    /**
     * Constructor
     * @param context Loader context
     */
    public ScoreTopicsListLoader(Context context) {
        // The context is passed on to AsyncTaskLoader, and no other fields are set.
        super(context);
        LogHelper.debug(LOG_TAG, "ScoresList loader constructor...");

    }

    /**
     * Constructor with bundle
     * @param context Loader context
     * @param args Arguments
     */
    public ScoreTopicsListLoader(Context context, Bundle args) {
        // args is ignored, so this behaves the same as the one-argument constructor.
        super(context);
        LogHelper.debug(LOG_TAG, "ScoresList loader constructor...with params");

    }


    /**
     * We hold a reference to the Loader's data here.
     */
    private AsyncResult<List<Topic>> cachedResult;

    @Override
    public AsyncResult<List<Topic>> loadInBackground() {
        return loadTopics();
    }

    @Override
    public void deliverResult(AsyncResult<List<Topic>> data) {
        deliverTopics(data);
    }

    @Override
    public void onCanceled(AsyncResult<List<Topic>> data) {
        handleCanceled(data);
    }

    /**
     * Loads the score topics.
     * @return Async result of the topic list.
     */
    public AsyncResult<List<Topic>>  loadTopics(){

        LogHelper.debug(LOG_TAG, "load in background...");
        AsyncResult<List<Topic>> topicsResult = new AsyncResult<List<Topic>>();
        try {
            List<Topic> topics = ExtrasHelper.getScoreTopics();
            topicsResult.setData(topics);
        } catch (Exception e) {
            LogHelper.error(LOG_TAG, "Failed to fetch trendinglist", e);
            // Failures are never thrown out of the loader; they come back inside the result so the
            // fragment can show its error view.
            topicsResult.setException(e);
        }
        return topicsResult;
    }

    /**
     * Handles delivery
     * @param topics Async result of the topic list
     */
    public void deliverTopics(AsyncResult<List<Topic>> topics) {
        LogHelper.debug(LOG_TAG, "delivery...");

        // Results that arrive after a reset are dropped, and results that arrive while stopped are
        // neither cached nor delivered.
        if (isReset()) {
            LogHelper.debug(LOG_TAG, "isReset...");
            // The Loader has been reset; invalidate the data.
            cachedResult = null;

        }
        else if (isStarted()) {
            // If the Loader is in a started state, deliver the results
            LogHelper.debug(LOG_TAG, "isStarted...");
            cachedResult = topics;
            super.deliverResult(topics);
        }
    }



    /**
     * Handles the cancel load.
     * @param result The async result.
     */
    public void handleCanceled(AsyncResult<List<Topic>> result) {
    }



    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        // The cache is cleared so the next start forces a fresh fetch.
        if (cachedResult != null) {
            cachedResult = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached result is delivered straight away; a new load starts only when the content
        // changed or nothing is cached.
        if (cachedResult != null) {
            deliverTopics(cachedResult);
        }
        if (takeContentChanged() || cachedResult == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }

    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
