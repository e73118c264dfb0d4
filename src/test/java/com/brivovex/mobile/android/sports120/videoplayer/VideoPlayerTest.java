/*
 * Plays videos under Robolectric against the StandInServer. The tests cover a VOD playlist with
 * its pre-rolls and up-next countdown, a related launch with tags and follow, sharing and the cast
 * item, the up-next drawer, and a new player closing a paused one. freshStart runs before each
 * test, and pumpUntil is the shared wait loop that LivePlayerTest and
 * VideoNotificationActivityTest also import. The small helpers read player state through the
 * fragment tag videoFrag and view IDs.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The player against the stand-in server, ad SDK and engine: a VOD playlist with its pre-rolls,
 * the controls, the countdown to the next video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Starts the server, drops cached responses and loads the extras, so each test fetches its
     * data anew.
     */
    @Before
    public void freshStart() {
        StandInServer.start();
        DataCacher.getInstance().clearCache();
        ExtrasHelper.LOAD_EXTRAS_TASK.run();
    }

    /**
     * Checks done, then advances the main looper's clock by stepMs and sleeps 30 ms for background
     * threads, for at most 200 rounds. With stepMs 100 that is 20 s of looper time. done is called
     * once more after the loop, and a false result fails with "timed out".
     */
    public static void pumpUntil(long stepMs, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(30);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Returns null until the player fragment has been added under tag videoFrag.
     */
    static VideoNexPlayerBaseFragment player(VideoPlayerActivity activity) {
        return (VideoNexPlayerBaseFragment) activity.getSupportFragmentManager().findFragmentByTag("videoFrag");
    }

    /**
     * An ad counts as playing only when its container is visible and holds at least one child
     * view.
     */
    static boolean adPlaying(VideoPlayerActivity activity) {
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.videoFragmentAdContainer);
        return ads.getVisibility() == View.VISIBLE && ads.getChildCount() > 0;
    }

    /** The headline the "up next" slate announces once the video played to its end. */
    static String slateTitle(final VideoPlayerActivity activity) throws Exception {
        // Waits for the slate view to be added, since it appears only once the video reaches its
        // end.
        pumpUntil(100, () -> activity.findViewById(R.id.v_next_video_notification) != null);
        View slate = activity.findViewById(R.id.v_next_video_notification);
        return ((TextView) slate.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Waits in 500 ms looper steps, up to 100 s, for the fragment to exist and start playing.
     */
    static VideoPlayerActivity playing(Intent intent) throws Exception {
        final VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        pumpUntil(500, () -> player(activity) != null && player(activity).isPlaying());
        return activity;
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
        // the ad config goes away after the player started and before its first request, which
        // then fails at once
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create();
        // The extras JSON is saved before being blanked, so it can be restored once the first
        // segment plays and the next segment's pre-roll gets the real config.
        String extras = RuntimeEnvironment.getApplication().getSharedPreferences(ExtrasHelper.PREFS_NAME, 0)
                .getString(ExtrasHelper.PREF_EXTRAS_JSON, null);
        ExtrasHelper.setExtrasJson("{}");
        final VideoPlayerActivity activity = controller.start().postCreate(null).resume().visible().get();

        pumpUntil(100, () -> player(activity) != null && player(activity).isPlaying());
        final VideoNexPlayerBaseFragment first = player(activity);
        // No ad shows before the first segment because its ad request ran with the blanked config.
        assertFalse(adPlaying(activity));
        // a Conviva session watches the segment
        assertTrue(ShadowLog.getLogsForTag("LivePass").stream()
                .anyMatch(log -> log.msg.contains("created") && log.msg.contains("asset=120000102")));
        ExtrasHelper.setExtrasJson(extras);

        // at the end the slate counts down to the next playlist entry (the ad is skipped)
        first.seekTo(first.getDuration() - 200);
        // The slate names Park, not "An ad", because getSegmentCarriers drops the ads segment when
        // the playlist is built.
        assertEquals("Park", slateTitle(activity));
        View slate = activity.findViewById(R.id.v_next_video_notification);
        assertEquals("Up next in 5s",
                ((TextView) slate.findViewById(R.id.tv_header)).getText().toString());

        // then the next segment comes, with its pre-roll before the video starts
        pumpUntil(200, () -> player(activity) != null && player(activity) != first && adPlaying(activity));
        // The new fragment stays hidden and paused while its pre-roll plays, and plays once the ad
        // container empties.
        final VideoNexPlayerBaseFragment second = player(activity);
        assertTrue(second.isHidden());
        assertFalse(second.isPlaying());
        pumpUntil(500, second::isPlaying);
        assertFalse(adPlaying(activity));
        assertTrue(second.getArguments().getString("url").contains("120000103"));

        // the controls pause and resume the video
        View controls = second.getView();
        controls.findViewById(R.id.pause).performClick();
        assertFalse(second.isPlaying());
        controls.findViewById(R.id.play).performClick();
        assertTrue(second.isPlaying());

        // the last video's end leaves the controls ready to play it again
        second.seekTo(second.getDuration() - 200);
        // The second segment is the last in the playlist, so after its end there is no slate, and
        // the play button and controls root stay visible for a replay.
        pumpUntil(100, second::isFinished);
        assertEquals(View.VISIBLE, controls.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, controls.findViewById(R.id.root).getVisibility());
        assertNull(activity.findViewById(R.id.v_next_video_notification));
    }

    @Test
    public void relatedLaunchShowsTagsAndOtherSegmentsAndQueuesThem() throws Exception {
        final VideoPlayerActivity activity = playing(VideoPlayerActivity.newRelatedPlaylistIntent(
                RuntimeEnvironment.getApplication(), "120000104"));
        final ListView cards = (ListView) activity.findViewById(R.id.dataCardsList);
        pumpUntil(100, () -> cards.findViewById(R.id.ll_tags_container) != null
                && cards.findViewById(R.id.tv_title) != null);

        // the header names the segment's tags, each with a Follow button
        ViewGroup tags = (ViewGroup) cards.findViewById(R.id.ll_tags_container);
        // The first tag row's key text is the segment's first tag, Premier League.
        TextView firstTag = (TextView) tags.getChildAt(0).findViewById(R.id.tv_key);
        assertEquals("Premier League", firstTag.getText().toString());
        // Tapping Follow starts the follow service with keyword premier and option Subscribe; the
        // shadow records the intent without running the service.
        tags.getChildAt(0).findViewById(R.id.tv_follow).performClick();
        Intent follow = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("premier", follow.getStringExtra("FollowTopickeyword"));
        assertEquals("Subscribe", follow.getStringExtra("ServiceOption"));

        // the related footer leaves out the segment playing; a tap opens the other one
        ViewGroup related = (ViewGroup) cards.findViewById(R.id.ll_related_segments_container);
        // Only one related row is shown because the segment playing is left out.
        assertEquals(1, related.getChildCount());
        related.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("120000101", next.getStringExtra(VideoPlayerActivity.EXTRA_SEGMENT_ID));
        assertTrue(next.getBooleanExtra(VideoPlayerActivity.EXTRA_IS_RELATED_PLAYLIST, false));

        // and the related segments are what plays next
        VideoNexPlayerBaseFragment video = player(activity);
        // Seeking near the end shows that the related segment is queued as the next video.
        video.seekTo(video.getDuration() - 200);
        assertEquals("Live: Harbor City vs. Lakeside", slateTitle(activity));
        activity.cancelCountdown();
    }

    @Test
    public void shareSendsTheSegmentsLink() throws Exception {
        VideoPlayerActivity activity = playing(VideoPlayerActivity.newSegmentIntent(
                RuntimeEnvironment.getApplication(), "120000102"));
        // cast is on in the extras, but the stand-in finds no device: the cast button stays hidden
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.media_route_menu_item).isVisible());
        // The share item starts a chooser whose EXTRA_INTENT is the send intent holding the
        // headline and the vod link.
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("\"Quinn's late goal seals the derby\""));
        assertTrue(text, text.endsWith("/web/vod.html?segment=120000102"));

        // with cast off in the extras there is no cast item either
        ExtrasHelper.setExtrasJson("{}");
        // A fresh activity is built after the extras change, because the cast item's visibility is
        // decided when the menu is made.
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, VideoPlayerActivity.newSegmentIntent(
                RuntimeEnvironment.getApplication(), "120000102")).setup().get();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.media_route_menu_item).isVisible());
    }

    @Test
    public void upNextDrawerListsTheScheduledSegments() throws Exception {
        final VideoPlayerActivity activity = playing(VideoPlayerActivity.newSegmentIntent(
                RuntimeEnvironment.getApplication(), "120000102"));
        shadowOf(activity).clickMenuItem(R.id.menu_upcoming);
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.player_drawer_layout);
        pumpUntil(100, () -> {
            // computeScroll advances the drawer's opening scroll on each step so its content is
            // laid out and tv_next can be found.
            drawer.computeScroll();
            TextView next = (TextView) activity.findViewById(R.id.tv_next);
            return next != null && "Next".contentEquals(next.getText());
        });
    }

    @Test
    public void newPlayerClosesThePausedOne() throws Exception {
        // The first player is paused, then a second one is only created; that is enough to make
        // the paused player finish.
        ActivityController<VideoPlayerActivity> first = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.newSegmentIntent(RuntimeEnvironment.getApplication(), "120000102")).setup();
        first.pause();
        final VideoPlayerActivity older = first.get();
        Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.newSegmentIntent(RuntimeEnvironment.getApplication(), "120000103")).create();
        pumpUntil(100, older::isFinishing);
    }
}
