/*
 * Shows an overlay of upcoming segments. On every resume it restarts a loader that fetches the
 * "timeline" segment list, keeps only the segments whose type is "scheduled", and hands them in
 * order to a VideoPlayerNextThenLaterView. The view is created in onCreateView and held in a
 * field, and the loader callback writes to it only once it exists. Load errors are logged and
 * leave the overlay as it was.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.segment.SegmentListLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerNextThenLaterFragment extends Fragment {
    public static final String TAG = "VideoPlayerNextThenLaterFragment";

    /**
     * Loader id passed to restartLoader; startLoader acts only on this value.
     */
    public static final int REQUEST_ID = 0x83;

    protected Segment thenSegment;

    protected Segment nextSegment;

    private VideoPlayerNextThenLaterView view;

    /**
     * Callbacks reused by every restart; LoaderManager delivers them on the main thread, so they
     * may update the view directly.
     */
    private LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>>() {

        @Override
        public Loader<AsyncResult<List<Segment>>> onCreateLoader(int id, Bundle args) {
            final SegmentListLoader loader = new SegmentListLoader(getActivity(), "timeline");
            // Requests the load as soon as the loader is created.
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<List<Segment>>> loader, AsyncResult<List<Segment>> result) {
            final Exception loaderException = result.getException();

            if (loaderException == null) {
                final List<Segment> segmentList = result.getData();
                // A null or empty list leaves the overlay text unchanged.
                if (segmentList != null && segmentList.size() > 0) {

                    // Collect the scheduled segments into a separate list,
                    // leaving the loaded list untouched.
                    List<Segment> segmentPendings = new ArrayList<Segment>();

                    // List order is kept, so the first scheduled segment becomes Next; e.g. types
                    // [live, scheduled, scheduled] give two pending segments, filling Next and
                    // Then and leaving Later as it was.
                    for(Segment segment: segmentList) {
                        if("scheduled".equals(segment.getType())) {
                            segmentPendings.add(segment);
                        }
                    }

                    // Skips the update if onCreateView has not yet created the view.
                    if(view != null) {
                        view.updateOverlay(segmentPendings);
                    }

                }
            } else {
                // Failures are only logged at debug level; no retry or user message follows.
                LogHelper.debug(TAG, "@@@@ " + loaderException.toString());
            }
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<List<Segment>>> loader) {
        }
    };

    public static VideoPlayerNextThenLaterFragment newInstance() {
        return new VideoPlayerNextThenLaterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built directly without using container; this field is what onLoadFinished writes to.
        this.view = new VideoPlayerNextThenLaterView(inflater.getContext());
        return this.view;

    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Only REQUEST_ID starts a load; other ids do nothing. It is not the id of the catch-up list's
     * loader (5), which shares the activity's loader manager. restartLoader discards any earlier result so
     * each call fetches fresh data.
     */
    private void startLoader(final int loaderId) {
        final FragmentActivity activity = getActivity();
        switch (loaderId) {
            case REQUEST_ID: {
                activity.getSupportLoaderManager().restartLoader(loaderId, null, loaderCallbacks);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the player refreshes the schedule.
        loadSegments();
    }

    public void loadSegments() {
        startLoader(REQUEST_ID);
    }
}
