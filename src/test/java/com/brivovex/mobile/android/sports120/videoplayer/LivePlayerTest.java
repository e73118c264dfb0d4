/*
 * Plays the live stream against the StandInServer, with a midroll stitcher configured in the
 * extras. The test checks that the engine got the stitched URL and that the segment on air, named
 * by the stream's timecode, is broadcast and loads its data cards. The player lookup and pumpUntil
 * come from VideoPlayerTest; segment IDs reach the test only through SEGMENT_ACTION broadcasts.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import static com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerTest.player;
import static com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerTest.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.timeline.TimeLineProcessor;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.brivovex.standin.StandInServer;
import com.lanlaza.nexplayerengine.NexPlayer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live player: the first live segment of the timeline, its mid-rolls stitched in, and the
 * segment on air followed through the stream's timecode.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    /**
     * Walks the recorded broadcasts from the newest back, so the latest segment ID wins; returns
     * null until any segment broadcast has been sent.
     */
    private static String lastSegmentBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (VideoPlayerActivity.SEGMENT_ACTION.equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("SegmentId");
            }
        }
        return null;
    }

    @Test
    public void livePlayerPlaysStitchedStreamAndFollowsTheSegmentOnAir() throws Exception {
        // Clearing the cache makes the player request its data from the server instead of reusing
        // what an earlier test cached.
        DataCacher.getInstance().clearCache();
        // no timeline screen ran: the segments come from the timeline the player loads
        TimeLineProcessor.setSegments(null);
        String base = "http://localhost:" + StandInServer.start().port();
        // The stitcher base URL and caid set here are what the engine URL below must start with
        // and contain.
        ExtrasHelper.setExtrasJson("{\"midroll\":{\"stitcher\":{\"url\":\"" + base + "/media/120000101/master_mobile.m3u8\","
                + "\"nw\":\"42\",\"caid\":\"live120\",\"prof\":\"standin_android\"}}}");

        final VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.newLiveIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        pumpUntil(100, () -> player(activity) != null && player(activity).isPlaying());
        assertFalse(player(activity).isHidden());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading).getVisibility());

        // The engine sits in the fragment's private field named player and is read by reflection
        // to get the URL it was given, so renaming that field breaks this test.
        Field engine = player(activity).getClass().getDeclaredField("player");
        engine.setAccessible(true);
        String url = ((NexPlayer) engine.get(player(activity))).getUrl();
        assertTrue(url, url.startsWith(base + "/media/120000101/master_mobile.m3u8?_dv="));
        // _fw_lpu must end the query and hold the stream URL with ":" encoded as %3A and "/" as
        // %2F.
        assertTrue(url, url.contains("&caid=live120&") && url.endsWith("&_fw_lpu=" + (base + "/media/120000101/master_mobile.m3u8").replace(":", "%3A").replace("/", "%2F")));

        // the stream's timecode names the live segment, and the data cards load it
        pumpUntil(100, () -> lastSegmentBroadcast() != null);
        assertEquals("120000101", lastSegmentBroadcast());
        final ListView cards = (ListView) activity.findViewById(R.id.dataCardsList);
        pumpUntil(100, () -> cards.findViewById(R.id.tv_key) != null);
        assertEquals("Harbor City FC", ((TextView) cards.findViewById(R.id.tv_key)).getText().toString());
    }
}
