/*
 * Checks rules that start-up rests on without running the screens: the intents
 * SplashActivity.createNextIntents returns, the id a drawer screen reports, how SegmentParser
 * sorts and parses live, vod and scheduled segments, and which segment TimeLineProcessor finds for
 * a stream time. Segments are built directly by the segment helper so each test fixes their type
 * and time. Only the drawer test builds an activity, and only as far as create.
 */
package com.brivovex.mobile.android.sports120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.brivovex.mobile.android.sports120.following.FollowingActivity;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.segment.SegmentParser;
import com.brivovex.mobile.android.sports120.timeline.TimeLineProcessor;
import com.brivovex.mobile.android.sports120.timeline.TimelineActivity;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the start-up path rests on: where the splash hands on, which drawer row a screen is,
 * and how timeline segments are grouped, ordered and matched to a stream time.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    /**
     * featuredVideo is set exactly when the type is live, so the live segment in each test is the
     * featured one.
     */
    private static Segment segment(String id, String type, String headline, String time) {
        Segment s = new Segment();
        s.setSegment_id(id);
        s.setType(type);
        s.setHeadline(headline);
        s.setTime(time);
        s.setFeaturedVideo("live".equals(type));
        return s;
    }

    /**
     * Assumes an explicit component; an implicit intent would throw here.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void splashHandsOnToTimelineAndToLivePlayerOnlyWhenLiveAndAutoLoadAreOn() {
        Context context = RuntimeEnvironment.getApplication();
        // With false as the second argument, one intent is expected, to the timeline.
        Intent[] off = SplashActivity.createNextIntents(context, false);
        assertEquals(1, off.length);
        assertEquals(TimelineActivity.class.getName(), target(off[0]));

        // With true, a second intent opens VideoPlayerActivity marked as live.
        Intent[] on = SplashActivity.createNextIntents(context, true);
        assertEquals(2, on.length);
        assertEquals(VideoPlayerActivity.class.getName(), target(on[1]));
        assertTrue(on[1].getBooleanExtra(VideoPlayerActivity.EXTRA_IS_VIDEO_LIVE, false));

        // Turning PREF_LOAD_LIVE_PLAYER off in the FollowTopic preferences file drops the player
        // intent even with true; commit writes synchronously, so the next call sees the change.
        context.getSharedPreferences(FollowTopic.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SplashActivity.PREF_LOAD_LIVE_PLAYER, false).commit();
        assertEquals(1, SplashActivity.createNextIntents(context, true).length);
    }

    @Test
    public void drawerScreenWithoutActivityIdUsesItsOwnDrawerId() {
        // create is enough for getActivityId, so the screen is not started or resumed.
        DrawerActivity following = Robolectric.buildActivity(FollowingActivity.class).create().get();
        // the Following row's id is not the class name
        assertEquals("FollowingTestActivity", following.getActivityId());

        // An activityID extra takes the place of the screen's own id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowingActivity.class).putExtra("activityID", "X");
        assertEquals("X", Robolectric.buildActivity(FollowingActivity.class, intent).create().get().getActivityId());
    }

    @Test
    public void sortingPutsLiveFirstAndHangsScheduledSegmentsOnIt() {
        Segment vod = segment("1", "vod", "Clip", "2014-03-18T12:00:00+0000");
        Segment next = segment("2", "scheduled", "Next", "2014-03-18T13:00:00+0000");
        Segment live = segment("3", "live", "Live", "2014-03-18T12:30:00+0000");
        Segment then = segment("4", "scheduled", "Then", "2014-03-18T14:00:00+0000");
        Segment later = segment("5", "scheduled", "Later", "2014-03-18T15:00:00+0000");

        // Input order matters: next precedes the live segment and is not kept, while then and
        // later follow it and are attached; only two of the five stay as rows.
        List<Segment> sorted = SegmentParser.sortSegments(Arrays.asList(vod, next, live, then, later));

        // Live comes first though the vod clip starts earlier.
        assertEquals(Arrays.asList(live, vod), sorted);
        // a scheduled segment seen before the live one is dropped
        assertNull(live.getNextSegment());
        assertSame(then, live.getThenSegment());
        assertSame(later, live.getLaterSegment());
    }

    @Test
    public void liveAndVodSegmentsKeepAnUnreadableTimeAndOrderTheDatedLatestFirst() throws Exception {
        // Segment 2's start time is in a different format from the others. The expected order
        // keeps it, at position 0, then puts 3 before 1 because 3 starts half an hour later.
        List<Segment> segments = new SegmentParser().parseLiveAndVodSegments("{\"segment\":["
                + "{\"segment_id\":\"1\",\"type\":\"vod\",\"segment_start_date_gmt\":\"2014-03-18T12:00:00+0000\"},"
                + "{\"segment_id\":\"2\",\"type\":\"vod\",\"segment_start_date_gmt\":\"2014-03-18 12:10\"},"
                + "{\"segment_id\":\"3\",\"type\":\"live\",\"segment_start_date_gmt\":\"2014-03-18T12:30:00+0000\"}]}", true);
        assertEquals(3, segments.size());
        assertEquals("3", segments.get(1).getSegment_id());
        assertEquals("1", segments.get(2).getSegment_id());
    }

    @Test
    public void streamTimeFindsTheSegmentOnAir() throws Exception {
        Segment early = segment("1", "vod", "Early", "2014-03-18T12:00:00+0000");
        Segment live = segment("2", "live", "Live", "2014-03-18T12:30:00+0000");
        Segment soon = segment("3", "scheduled", "Next", "2014-03-18T12:40:00+0000");
        // Sets static state in TimeLineProcessor that findSegment reads.
        TimeLineProcessor.setSegments(Arrays.asList(early, live, soon));

        // The query strings use another format than the segments' times. Five minutes after the
        // live start and before the scheduled one finds live; ten minutes after the vod start,
        // before live, finds the vod one; a time before every start finds null.
        assertSame(live, TimeLineProcessor.findSegment("2014-3-18T12:35:00 GMT+0:00"));
        assertSame(early, TimeLineProcessor.findSegment("2014-3-18T12:10:00 GMT+0:00"));
        assertNull(TimeLineProcessor.findSegment("2014-3-18T11:00:00 GMT+0:00"));
    }
}
