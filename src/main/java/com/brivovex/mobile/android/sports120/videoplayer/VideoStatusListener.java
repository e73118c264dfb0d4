package com.brivovex.mobile.android.sports120.videoplayer;

/**
 * Callbacks from the player fragment to the activity that hosts it; all run on the UI thread.
 */
public interface VideoStatusListener {

    public abstract void onVideoCompleted();

    public abstract void onVideoPaused();

    public abstract void onVideoResumed();

    public abstract void onVideoStopped();

    /**
     * The stream's timecode as TimeCodeUtil.parseTimecode gives it, e.g. "2014-3-7T21:5:0 GMT+1:00".
     */
    public abstract void onTimecodeChanged(String timecode);

    public abstract void onNewSegment(String segmentId);

    public abstract void onSegmentCleared();

    public abstract void onPlayerClosed();
}
