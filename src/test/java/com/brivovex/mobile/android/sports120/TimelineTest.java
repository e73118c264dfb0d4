/*
 * Runs the real start-up against a local StandInServer: the splash is pumped until it finishes,
 * its started intents are drained until the timeline's appears, and that intent builds the
 * timeline whose list is read. One server serves the whole class, started in @BeforeClass and
 * stopped in @AfterClass, while DataCacher's cache is cleared before each test. pumpUntil is the
 * shared wait: it advances the looper, draws the decor view and sleeps, up to 100 times, and fails
 * if the condition still does not hold.
 */
package com.brivovex.mobile.android.sports120;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.sports120.catchup.CatchUpActivity;
import com.brivovex.mobile.android.sports120.drawernavigation.NavigationDrawerExpandableAdapter;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.timeline.TimelineActivity;
import com.brivovex.mobile.android.sports120.util.DateUtil;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;
import com.brivovex.standin.StandInServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up path against the stand-in server: splash to timeline, the drawer, the up-next
 * drawer and a tap that plays.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /**
     * Static so one server lives across all tests of the class.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshCache() {
        // Cleared before each test so a test fetches from the server instead of reading what an
        // earlier test cached.
        DataCacher.getInstance().clearCache();
    }

    /**
     * Runs the main looper (and draws the screen, which moves the drawers' slide) until done.
     */
    static void pumpUntil(Activity activity, Callable<Boolean> done) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The condition is checked before each round; at most 100 rounds of 100 ms looper time
        // plus 30 ms real sleep, so a condition that never holds fails after 10 seconds of looper
        // time.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // createBitmap needs positive sizes, so drawing waits until the decor view is laid
            // out.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(30);
        }
        // Gives the timeout failure when the loop ran out without the condition holding.
        assertTrue("timed out", done.call());
    }

    private static ListView loadedTimeline(final Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.lv_timeline);
        // A non-empty adapter and at least one laid-out row, so both getItem and getChildAt work
        // afterwards.
        pumpUntil(activity, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    private static TimelineActivity startTimeline() {
        // A plain intent with no extras, so the timeline gets no activityID and uses its own id.
        Intent launcherLike = new Intent(RuntimeEnvironment.getApplication(), TimelineActivity.class);
        return Robolectric.buildActivity(TimelineActivity.class, launcherLike).setup().get();
    }

    @Test
    @Config(application = InstalledSports120Application.class)
    public void appStartsAndReachesTimelineWithServerSegments() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishing marks that it has handed on.
        pumpUntil(splash, splash::isFinishing);
        Intent next;
        // Intents are taken newest first and discarded until the timeline's, so a player intent
        // started with it does not end the search.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!TimelineActivity.class.getName().equals(next.getComponent().getClassName()));

        // Built from the splash's own intent, so any extras it set reach the timeline.
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, next).setup().get();
        ListView list = loadedTimeline(timeline);
        // Position 0 is expected to be the live, featured segment.
        Segment first = (Segment) list.getAdapter().getItem(0);
        assertEquals("Live: Harbor City vs. Lakeside", first.getHeadline());
        assertTrue(first.isFeaturedVideo());
        // the scheduled segments hang off the live one instead of being rows
        assertEquals("Next", first.getNextSegment().getHeadline());
        assertEquals("Later", first.getLaterSegment().getHeadline());
        Segment second = (Segment) list.getAdapter().getItem(1);
        assertEquals("Quinn's late goal seals the derby", second.getHeadline());
        // rows show how long ago the segment started
        String ago = ((TextView) list.getChildAt(1).findViewById(R.id.tv_time)).getText().toString();
        assertTrue(ago, ago.endsWith(" ago"));
        assertEquals(DateUtil.getTimeAgoFromTimestamp(timeline, second.getTime()), ago);
        // the Application set Adjust up, so the screens' resume and pause reach it
        assertTrue(Adjust.isEnabled());
    }

    @Test
    public void drawerOpensHighlightsCurrentScreenAndSwitches() throws Exception {
        TimelineActivity activity = startTimeline();
        // no "activityID" in the intent: the screen's own id
        assertEquals(TimelineActivity.ACTIVITY_NAME, activity.getActivityId());

        // The home item opens the drawer; pumpUntil's drawing advances the slide until
        // isDrawerOpen holds.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        pumpUntil(activity, () -> activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.drawer_list_view);
        NavigationDrawerExpandableAdapter adapter = (NavigationDrawerExpandableAdapter) list.getExpandableListAdapter();
        // The drawer adapter carries the current screen's id, which the test takes as the
        // highlighted row.
        assertEquals(TimelineActivity.ACTIVITY_NAME, adapter.getActivityId());

        // Position 1 is checked to be the catch-up row before it is clicked.
        int catchUp = 1;
        assertEquals(CatchUpActivity.class, adapter.getGroupItem(catchUp).getTarget());
        list.performItemClick(list.getChildAt(catchUp), catchUp, list.getItemIdAtPosition(catchUp));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatchUpActivity.class.getName(), next.getComponent().getClassName());
        // The catch-up row's id travels as activityID, which the next screen's getActivityId
        // returns instead of its own.
        assertEquals(CatchUpActivity.TAG, next.getStringExtra("activityID"));
    }

    @Test
    public void upNextDrawerListsScheduledSegments() throws Exception {
        TimelineActivity activity = startTimeline();
        // Opens the up-next drawer; until its views exist findViewById gives null, so the
        // condition checks for that first.
        shadowOf(activity).clickMenuItem(R.id.action_next_then_later);
        pumpUntil(activity, () -> {
            TextView next = (TextView) activity.findViewById(R.id.tv_next);
            return next != null && "Next".contentEquals(next.getText());
        });
        // The remaining scheduled headlines fill the other two slots.
        assertEquals("Then", ((TextView) activity.findViewById(R.id.tv_then)).getText().toString());
        assertEquals("Later", ((TextView) activity.findViewById(R.id.tv_later)).getText().toString());
    }

    @Test
    public void tapOnSegmentStartsPlayer() throws Exception {
        TimelineActivity activity = startTimeline();
        ListView list = loadedTimeline(activity);
        // Position 1 is a vod row; the player intent must carry that row's segment id.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((Segment) list.getAdapter().getItem(1)).getSegment_id(),
                intent.getStringExtra(VideoPlayerActivity.EXTRA_SEGMENT_ID));

        // Position 0 is the live row, so its player intent must be marked live.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(VideoPlayerActivity.EXTRA_IS_VIDEO_LIVE, false));
    }
}
