package com.brivovex.mobile.android.sports120.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.nexplayer.VideoNexPlayerBaseFragment;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.brivovex.standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player against the stand-in server, ad SDK and engine: a VOD playlist with its pre-rolls,
 * the controls, the countdown to the next video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Before
    public void freshStart() {
        StandInServer.start();
        DataCacher.getInstance().clearCache();
        ExtrasHelper.LOAD_EXTRAS_TASK.run();
    }

    static void pumpUntil(long stepMs, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(30);
        }
        assertTrue("timed out", done.call());
    }

    static VideoNexPlayerBaseFragment player(VideoPlayerActivity activity) {
        return (VideoNexPlayerBaseFragment) activity.getSupportFragmentManager().findFragmentByTag("videoFrag");
    }

    static boolean adPlaying(VideoPlayerActivity activity) {
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.videoFragmentAdContainer);
        return ads.getVisibility() == View.VISIBLE && ads.getChildCount() > 0;
    }

    private static Segment segment(String id, String headline) {
        Segment segment = new Segment();
        segment.setSegment_id(id);
        segment.setHeadline(headline);
        segment.setType("vod");
        return segment;
    }

    @Test
    public void playlistPlaysEachSegmentAfterItsPreRollAndCountsDownToTheNext() throws Exception {
        List<Segment> list = new ArrayList<Segment>();
        list.add(segment("120000102", "Quinn"));
        Segment ad = segment("ad1", "An ad");
        ad.setType("ads");
        list.add(ad);
        list.add(segment("120000103", "Park"));
        Intent intent = VideoPlayerActivity.newPlaylistIntent(RuntimeEnvironment.getApplication(),
                VideoPlayListUtil.getSegmentCarriers(list, 0), 0);
        final VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        // the pre-roll plays first, with the video hidden and not started
        pumpUntil(100, () -> player(activity) != null && adPlaying(activity));
        final VideoNexPlayerBaseFragment first = player(activity);
        assertTrue(first.isHidden());
        assertTrue(!first.isPlaying());

        pumpUntil(500, first::isPlaying);
        assertTrue(!adPlaying(activity));
        assertTrue(!first.isHidden());

        // the controls pause and resume the video
        View controls = first.getView();
        controls.findViewById(R.id.pause).performClick();
        assertTrue(!first.isPlaying());
        controls.findViewById(R.id.play).performClick();
        assertTrue(first.isPlaying());

        // at the end the slate counts down to the next playlist entry (the ad is skipped)
        pumpUntil(2000, () -> activity.findViewById(R.id.v_next_video_notification) != null);
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        assertEquals("Park", title.getText().toString());
        TextView header = (TextView) activity.findViewById(R.id.tv_header);
        assertEquals(activity.getString(R.string.coming_up_label) + "5s", header.getText().toString());

        // then the next segment comes with a pre-roll of its own
        pumpUntil(200, () -> player(activity) != null && player(activity) != first && adPlaying(activity));
        pumpUntil(500, () -> player(activity).isPlaying());
        assertTrue(player(activity).getArguments().getString("url").contains("120000103"));
    }
}
