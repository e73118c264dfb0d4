/*
 * Builds FollowingActivity under Robolectric against StandInServer data and checks which fragment
 * it shows and how its list reacts. Followings are seeded with ListsTestSupport.follow before the
 * activity is built, because the screen chooses between trending and the followed list at setup.
 * Follow and unfollow clicks only queue a FollowIntentService request, and
 * ListsTestSupport.runFollowService must run it before stored topics or list counts change. One
 * test swaps the server's data folder through a system property and always restores it.
 */
package com.brivovex.mobile.android.sports120.following;

import static com.brivovex.mobile.android.sports120.follow.ListsTestSupport.HARBOR;
import static com.brivovex.mobile.android.sports120.follow.ListsTestSupport.PARK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.follow.FollowActivity;
import com.brivovex.mobile.android.sports120.follow.FollowIntentService;
import com.brivovex.mobile.android.sports120.follow.ListsTestSupport;
import com.brivovex.mobile.android.sports120.follow.ShadowGooglePlayServicesUtil;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.TrendingModel;
import com.brivovex.mobile.android.sports120.trending.TrendingListWithFollowingsFragment;
import com.brivovex.standin.StandInServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The following screen: trending with Follow buttons when nothing is followed, the followed topics
 * otherwise, edit mode and swipe to unfollow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class FollowingTest {

    /**
     * Holds a copy of the server data for the empty-trending test and is deleted after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        ListsTestSupport.freshStart();
    }

    /**
     * Rows arrive from asynchronous loads, so this waits until an adapter is set and at least one
     * row is laid out, which lets getChildAt be used right away.
     */
    private static ListView loaded(FollowingActivity activity, int listId) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        ListsTestSupport.pumpUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static Fragment shown(FollowingActivity activity) {
        // Tests check the class of this fragment to learn which screen the activity chose.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void withNoFollowingsTrendingRowsFollowAndFollowedTopicsLeaveTrending() throws Exception {
        FollowingActivity activity = Robolectric.buildActivity(FollowingActivity.class).setup().get();
        assertTrue(shown(activity) instanceof TrendingListWithFollowingsFragment);
        ListView list = loaded(activity, R.id.lv_trending);
        // no-followings row, separator, the four trending topics
        assertEquals(6, list.getAdapter().getCount());
        // Position 2 is the first trending topic, after the no-followings row at 0 and the
        // separator at 1.
        assertEquals("Harbor City FC", ((TrendingModel) list.getAdapter().getItem(2)).getDisplayName());
        // Child 2 matches adapter position 2 only while the list is scrolled to its top, as it is
        // after loading.
        TextView follow = (TextView) list.getChildAt(2).findViewById(R.id.tv_follow);
        assertEquals("Follow", follow.getText().toString());

        // The click only queues the follow request, and running the service completes the
        // subscription and delivers the broadcast that refreshes the list.
        follow.performClick();
        ListsTestSupport.runFollowService();
        // With HARBOR followed, the count goes from 6 to 5: the followed topic, the separator and
        // the three remaining trending topics.
        ListsTestSupport.pumpUntil(() -> list.getAdapter().getCount() == 5);
        // the followed topic now heads the list and is gone from the trending rows below
        assertEquals(HARBOR, list.getAdapter().getItem(0));
        // Positions 2 to 4 are the remaining trending rows below the separator at position 1.
        for (int i = 2; i < 5; i++) {
            assertTrue(!"Harbor City FC".equals(((TrendingModel) list.getAdapter().getItem(i)).getDisplayName()));
        }
    }

    @Test
    public void followedTopicsListWithAllFollowedHeaderOpensTopics() throws Exception {
        ListsTestSupport.follow(HARBOR, PARK);
        FollowingActivity activity = Robolectric.buildActivity(FollowingActivity.class).setup().get();
        assertTrue(shown(activity) instanceof FollowingFragment);
        ListView list = loaded(activity, R.id.lv_following);
        // getCount includes the header, so 3 means the header plus the two followed topics.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(3, list.getCount());

        // The header takes position 0 and HARBOR position 1, so position 2 is PARK.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(PARK, topic.getParcelableExtra(FollowActivity.FOLLOW_TOPIC_EXTRA));

        // Child 0 is the header, which opens FollowActivity for all followed topics instead of a
        // single topic.
        list.getChildAt(0).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(FollowActivity.ALL_FOLLOWED_TOPICS_EXTRA, false));
    }

    @Test
    public void emptyTrendingShowsNoDataInsteadOfSwappingScreens() throws Exception {
        // The whole data tree is copied so that one feed can be replaced without touching the
        // shared files in stubs/server/data.
        Path data = temp.newFolder("data").toPath();
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk yields each directory before its contents, so each directory is created
            // before the files copied into it. For example, stubs/server/data/feeds/trending.json
            // lands at data/feeds/trending.json.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // An empty keywords array is the trending response that this test is about.
        Files.write(data.resolve("feeds/trending.json"), "{\"keywords\":[]}".getBytes(StandardCharsets.UTF_8));
        // The running server is stopped and the property set before the next start, so the
        // restarted server reads the copied folder.
        StandInServer.start().stop();
        System.setProperty("standin.data", data.toString());
        StandInServer.start();
        try {
            FollowingActivity activity = Robolectric.buildActivity(FollowingActivity.class).setup().get();
            ListsTestSupport.pumpUntil(() -> shown(activity) instanceof FollowingFragment
                    && shown(activity).getView().findViewById(R.id.noDataView).getVisibility() == View.VISIBLE);
            // The settled fragment is kept, then 6 s of looper time and a real sleep pass, and
            // assertSame shows the screen did not swap fragments later.
            Fragment settled = shown(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertSame(settled, shown(activity));
        } finally {
            // The same stop, clear and start sequence in finally returns the default data to later
            // tests even when an assertion fails.
            StandInServer.start().stop();
            System.clearProperty("standin.data");
            StandInServer.start();
        }
    }

    @Test
    public void editModeUnfollowsTheUncheckedTopicsTogether() throws Exception {
        ListsTestSupport.follow(HARBOR, PARK);
        FollowingActivity activity = Robolectric.buildActivity(FollowingActivity.class).setup().get();
        ListView list = loaded(activity, R.id.lv_following);
        // The same checkable item is passed twice: the first call enters edit mode and the second
        // leaves it.
        RoboMenuItem edit = new RoboMenuItem(R.id.action_edit);
        edit.setCheckable(true);

        activity.onOptionsItemSelected(edit);
        // Idling lets the list redraw its rows with their follow toggles shown.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is HARBOR, the first topic under the header.
        TextView follow = (TextView) list.getChildAt(1).findViewById(R.id.tv_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // In edit mode the click only flips the toggle back to Follow, and no unfollow request is
        // made until edit mode ends.
        follow.performClick();
        assertEquals("Follow", follow.getText().toString());

        // Leaving edit mode queues the unfollow for each unchecked topic, and running the service
        // leaves only PARK stored.
        activity.onOptionsItemSelected(edit);
        ListsTestSupport.runFollowService();
        assertEquals(Arrays.asList(PARK), FollowTopic.getAllTopics(activity));
        // A count of 2 is the header plus PARK.
        ListsTestSupport.pumpUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Theo Park", ((TextView) list.getChildAt(1).findViewById(R.id.tv_key)).getText().toString());
    }

    @Test
    public void swipingARowInEditModeUnfollowsThatRowsTopic() throws Exception {
        ListsTestSupport.follow(HARBOR, PARK);
        // Only create() runs at first, and the swiping fragment is committed before start, so it
        // is already present when the rest of the lifecycle runs.
        ActivityController<FollowingActivity> controller = Robolectric.buildActivity(FollowingActivity.class).create();
        // the screen reuses the fragment under its tag: this one has swiping on
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, FollowingFragment.newInstance(true), FollowingFragment.getFragmentTitle()).commit();
        // executePendingTransactions makes the commit take effect now instead of on a later looper
        // pass.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // These are the remaining lifecycle steps that setup() would otherwise run.
        FollowingActivity activity = controller.start().postCreate(null).resume().visible().get();
        ListView list = loaded(activity, R.id.lv_following);
        RoboMenuItem edit = new RoboMenuItem(R.id.action_edit);
        edit.setCheckable(true);
        activity.onOptionsItemSelected(edit);

        View row = list.getChildAt(1);
        // The gesture runs along the vertical middle of row 1, HARBOR's row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The touch goes down at x 5, moves in 20 px steps up to the list width with each move
        // timestamped x ms after the down, and lifts at full width 2000 ms after the down. A width
        // of 320 gives 16 moves.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 20; x <= list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // One second of looper time lets the callbacks posted by the swipe run before the service
        // queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // runFollowService returns the last request it ran, which here is the unfollow the swipe
        // queued.
        Intent unfollow = ListsTestSupport.runFollowService();
        assertEquals(FollowIntentService.ACTION_UNSUBSCRIBE, unfollow.getStringExtra(FollowIntentService.EXTRA_SERVICE_OPTION));
        assertEquals("HCF", unfollow.getStringExtra(FollowIntentService.EXTRA_KEYWORD));
        assertEquals(Arrays.asList(PARK), FollowTopic.getAllTopics(activity));
    }
}
