package com.brivovex.mobile.android.sports120.segment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.model.Segment;

import java.util.List;

import org.json.JSONObject;

/**
 * Loads a number of segments from the backend.
 * For use with LoaderManager.
 */
public class SegmentListLoader extends AsyncTaskLoader  {

    static final String TAG = "SegmentListLoader";

    public static final String FLOW_PARAM = "flow";

    /**
     * Fixed id returned by getId for this loader.
     */
    public static final int LOADER_ID = 5;

    public SegmentListLoader(final Context context) {
        super(context);
        LogHelper.debug(TAG, "Segment loader constructor...");
    }

    public SegmentListLoader(final Context context, final String flow) {
        super(context);

        this.flow = flow;
        // The two-argument form loads unsorted, so this flag has no effect there.
        ignoreSegmentWithNoDate = false;
        LogHelper.debug(TAG, "Segment loader constructor...with params");
    }

    public SegmentListLoader(final Context context, final String flow, final boolean sorted,
                             final boolean ignoreSegmentWithNoDate) {
        super(context);

        this.flow = flow;
        this.sorted = sorted;
        this.ignoreSegmentWithNoDate = ignoreSegmentWithNoDate;
        LogHelper.debug(TAG, "Segment loader constructor...with params");
    }

    @Override
    public int getId() {
        return LOADER_ID;
    }

    private AsyncResult<List<Segment>> result;
    private String flow;
    private boolean sorted = false;
    private boolean ignoreSegmentWithNoDate = false;

    /**
     * Called on a worker thread to perform the actual load and to return the result.
     *
     */
    public AsyncResult<List<Segment>> fetchSegments() {
        LogHelper.debug(TAG, "load in background...");

        final AsyncResult<List<Segment>> asyncResult = new AsyncResult<List<Segment>>();

        try {
            // Any failure, including a null flow or a non-object response, is caught and returned
            // in the result instead of thrown.
            JSONObject jsonResponse = (JSONObject) DataRequestBuilder.build(flow).execute();
            SegmentParser parser = new SegmentParser();
            List<Segment> segmentList;

            // Only the sorted path honours ignoreSegmentWithNoDate.
            if(sorted) {
                segmentList = parser.parseLiveAndVodSegments(jsonResponse.toString(), ignoreSegmentWithNoDate);
            } else {
                segmentList = parser.parseSegments(jsonResponse.toString());
            }

            asyncResult.setData(segmentList);
        } catch (Exception ex) {
            LogHelper.debug(TAG, "Failed to fetch segments", ex);
            asyncResult.setException(ex);
        }

        return asyncResult;
    }

    @Override
    public Object loadInBackground() {
        return fetchSegments();
    }

    /* Runs on the UI thread */
    public void deliverSegments(final AsyncResult<List<Segment>> data) {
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
    	deliverSegments((AsyncResult) data);
    }
    
    /**
     * Called with the result of a canceled load; nothing to release.
     */
    public void handleCanceled(AsyncResult<List<Segment>> data) {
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
        	deliverSegments(result);
        }
        if (takeContentChanged() || (result == null)) {
            forceLoad();
        }
    }


}
