/*
 * Opens VideoNotificationActivity for one segment and checks the player intent it starts before
 * finishing. openNotification clears the data cache, builds the activity and waits for it to
 * finish. It then asserts that the started intent targets VideoPlayerActivity with the notified
 * segment ID. With the catch-up feed served, the intent is a playlist led by that segment; with
 * the catch-up URL overridden, it carries no playlist flag.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import static com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerTest.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestFactory;
import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.sports120.model.SegmentCarrier;
import com.brivovex.standin.StandInServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a video notification plays the notified segment: first in the catch-up playlist, or
 * alone when the catch-up list can't be had.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoNotificationActivityTest {

    private static Intent openNotification(String segmentId) throws Exception {
        // Clearing the cache makes the catch-up list be requested again instead of coming from an
        // earlier test.
        DataCacher.getInstance().clearCache();
        final VideoNotificationActivity activity = Robolectric.buildActivity(VideoNotificationActivity.class,
                VideoNotificationActivity.createIntent(RuntimeEnvironment.getApplication(), segmentId)).setup().get();
        // Waiting for isFinishing waits until the activity has decided which player intent to
        // start, whether the catch-up request succeeded or failed.
        pumpUntil(100, activity::isFinishing);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(segmentId, player.getStringExtra(VideoPlayerActivity.EXTRA_SEGMENT_ID));
        return player;
    }

    @Test
    public void notifiedSegmentPlaysFirstInCatchUpPlaylist() throws Exception {
        StandInServer.start();
        Intent player = openNotification("120000104");
        assertTrue(player.getBooleanExtra(VideoPlayerActivity.EXTRA_IS_VIDEO_PLAYLIST, false));
        ArrayList<SegmentCarrier> playlist = player.getParcelableArrayListExtra(VideoPlayerActivity.EXTRA_SEGMENT_LIST);
        assertEquals("120000104", playlist.get(0).getSegment_id());
        // The rest of the catch-up list follows the notified segment, here starting with
        // 120000102.
        assertEquals("120000102", playlist.get(1).getSegment_id());
    }

    @Test
    public void notifiedSegmentPlaysAloneWhenCatchUpFails() throws Exception {
        // nothing answers there
        DataRequestFactory.overrideUrl("catchup", "http://localhost:1/feeds/catchup.json");
        try {
            Intent player = openNotification("120000104");
            assertFalse(player.hasExtra(VideoPlayerActivity.EXTRA_IS_VIDEO_PLAYLIST));
        } finally {
            // clearCache sits in finally so it runs even when an assertion above fails.
            DataRequestFactory.clearCache();
        }
    }
}
