package com.brivovex.mobile.android.sports120.segment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.model.json.segment.JsonSegment;
import com.google.gson.Gson;

/**
 * Loads a specific Segment from the backend. For use with LoaderManager.
 */
public class SegmentLoader extends AsyncTaskLoader {

    static final String TAG = "SegmentLoader";

    /**
     * Fixed id returned by getId for this loader.
     */
    public static final int LOADER_ID = 6;

    private static final Gson gson = new Gson();

    public SegmentLoader(final Context context) {
        super(context);
        LogHelper.debug(TAG, "Segment loader constructor...");
    }

    public SegmentLoader(final Context context, final Bundle params) {
        super(context);

        if(params != null) {
            // Reads the id under the "SegmentId" key; a missing bundle or key leaves it null and
            // the load fails.
            segmentId = params.getString("SegmentId");
        }

        LogHelper.debug(TAG, "Segment loader constructor...with params");
    }

    @Override
    public int getId() {
        return LOADER_ID;
    }

    private AsyncResult<Segment> result;
    private String segmentId;

    /**
     * Called on a worker thread to perform the actual load and to return the result.
     *
     */
    public AsyncResult<Segment> fetchSegment() {
        LogHelper.debug(TAG, "load in background...");

        final AsyncResult<Segment> asyncResult = new AsyncResult<Segment>();

        // A missing id is reported as an IllegalArgumentException in the result rather than
        // thrown.
        if(segmentId == null) {
            LogHelper.error(TAG, "No Segment_id provided!");

            Exception ex = new IllegalArgumentException("No Segment_id provided!");
            asyncResult.setException(ex);
        } else {
            try {
                // Ids shorter than 6 characters make getPre throw; the catch below turns that into
                // a failed result.
                SegmentId sId = new SegmentId(segmentId);
                String pre = sId.getPre();
                String post = sId.getPost();

                // The request is sent with the full id plus its two three-character slices.
                String jsonSegment = (String) DataRequestBuilder.build("segment").
                        addParam("segment_id", segmentId).addParam("segment_id_pre", pre).
                        addParam("segment_id_post", post).
                        setResponseType("string").execute();

                // A null or empty body makes fromJson return null, so asSegment throws and the
                // load is reported as failed.
                JsonSegment segment = gson.fromJson(jsonSegment, JsonSegment.class);
                asyncResult.setData(segment.asSegment());
            } catch (Exception ex) {
                LogHelper.debug(TAG, "Failed to fetch segment", ex);
                asyncResult.setException(ex);
            }
        }

        return asyncResult;
    }

    @Override
    public Object loadInBackground() {
        return fetchSegment();
    }

    /* Runs on the UI thread */
    public void deliverSegment(final AsyncResult<Segment> data) {
        LogHelper.debug(TAG, "delivery...");

        // A result arriving after reset is discarded and the cache is cleared.
        if (isReset()) {
            LogHelper.debug(TAG, "isReset...");
            // The Loader has been reset; ignore the result and invalidate the data.
            result = null;
            return;
        }

        // A stopped but not reset loader neither caches nor delivers the result, so the next start
        // loads again.
        if (isStarted()) {
            LogHelper.debug(TAG, "isStarted...");
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            result = data;
            super.deliverResult(data);
        }
    }

    @Override
    public void deliverResult(Object data) {
        deliverSegment((AsyncResult) data);
    }

    /**
     * Called with the result of a canceled load; nothing to release.
     */
    public void handleCanceled(AsyncResult<Segment> data) {
    }

    @Override
    public void onCanceled(Object data) {
        handleCanceled((AsyncResult) data);
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Loads are cancelled after the base reset, and the cache is cleared last so a restart
        // fetches fresh data.
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        result = null;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Cached data is delivered first, then a new load runs only if content changed or there
        // was no cache.
        if (result != null) {
            deliverSegment(result);
        }
        if (takeContentChanged() || (result == null)) {
            forceLoad();
        }
    }


}
