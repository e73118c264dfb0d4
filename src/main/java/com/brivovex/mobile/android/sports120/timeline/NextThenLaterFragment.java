package com.brivovex.mobile.android.sports120.timeline;

import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerNextThenLaterFragment;

/**
 * The right-hand "up next" drawer of the timeline, catch-up and player screens: the next, then and
 * later scheduled segments, as the player's overlay fragment shows them.
 */
public class NextThenLaterFragment extends VideoPlayerNextThenLaterFragment {

    /**
     * Tag for adding and later finding this drawer; keep it distinct from the timeline list's
     * "TimeLine" tag.
     */
    public static final String FRAGMENT_TAG = "NextThenLater";

    public static NextThenLaterFragment newInstance() {
        return new NextThenLaterFragment();
    }

    public static String getFragmentTag() {
        return FRAGMENT_TAG;
    }
}
