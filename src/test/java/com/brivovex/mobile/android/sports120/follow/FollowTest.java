/*
 * Drives FollowActivity under Robolectric, with a shadowed Play Services check, against
 * StandInServer and the follow preferences. ListsTestSupport.freshStart resets this state before
 * each test. open builds the activity through setup, and loadedList waits until rows are laid out.
 * After each follow click, runFollowService is called so the follow service's work has run before
 * the store, the server subscription and the toasts are checked. subscription() reads the
 * registration id saved in the default preferences and asks the server for that device's
 * subscription text. The last test calls FollowTopic's static preference helpers directly.
 */
package com.brivovex.mobile.android.sports120.follow;

import static com.brivovex.mobile.android.sports120.follow.ListsTestSupport.HARBOR;
import static com.brivovex.mobile.android.sports120.follow.ListsTestSupport.PARK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovex.mobile.android.pushservice.v2.PushRegistration;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;
import com.brivovex.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A topic's segment list, and following / unfollowing it through the push flow and the stand-in
 * server's push subscription.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class FollowTest {

    @Before
    public void setUp() {
        // Each test depends on a fresh start, because follow state is kept in preferences and on
        // the server.
        ListsTestSupport.freshStart();
    }

    private static FollowActivity open(Intent intent) {
        return Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
    }

    private static ListView loadedList(FollowActivity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.lv_segment_list);
        // The wait ends only once at least one row view exists, which the later getChildAt call
        // relies on.
        ListsTestSupport.pumpUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static List<String> headlines(ListView list) {
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to Segment, so an item of any other type would throw.
            headlines.add(((Segment) list.getAdapter().getItem(i)).getHeadline());
        }
        return headlines;
    }

    private static String subscription() {
        String deviceId = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(PushRegistration.GCM_REGISTER_ID_KEY, null);
        return StandInServer.pushSubscription(deviceId);
    }

    @Test
    public void topicScreenListsTheSegmentsOfAKeywordOrOfAllFollowedTopics() throws Exception {
        FollowActivity topic = open(FollowActivity.createTopicIntent(RuntimeEnvironment.getApplication(), HARBOR));
        ListView list = loadedList(topic);
        // Only the two segments of this keyword are listed, in this order.
        assertEquals(Arrays.asList("Live: Harbor City vs. Lakeside", "Quinn's late goal seals the derby"), headlines(list));
        assertEquals("Harbor City FC", ((TextView) topic.findViewById(R.id.tv_key)).getText().toString());
        // The keyword is not followed yet, so the button offers "Follow".
        assertEquals("Follow", ((TextView) topic.findViewById(R.id.tv_follow)).getText().toString());

        // The click on row 1 starts the player with that row's segment id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(topic).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("120000102", play.getStringExtra(VideoPlayerActivity.EXTRA_SEGMENT_ID));

        ListsTestSupport.follow(HARBOR, PARK);
        FollowActivity all = open(FollowActivity.createAllTopicsIntent(RuntimeEnvironment.getApplication()));
        // Following two topics gives three segments on the all-topics screen, and that screen
        // hides the follow bar.
        assertEquals(3, loadedList(all).getAdapter().getCount());
        assertEquals(View.GONE, all.findViewById(R.id.ll_follow_key).getVisibility());
    }

    @Test
    public void followThenUnfollowUpdatesServerSubscriptionStoreAndScreen() throws Exception {
        FollowActivity activity = open(FollowActivity.createTopicIntent(RuntimeEnvironment.getApplication(), HARBOR));
        TextView button = (TextView) activity.findViewById(R.id.tv_follow);

        button.performClick();
        // The label changes right after the click, before the service has run.
        assertEquals("Following", button.getText().toString());
        ListsTestSupport.runFollowService();
        assertTrue(FollowTopic.findTopic(activity, HARBOR));
        // The message is the subscription text itself, so a failure shows what the server holds;
        // the team's push code comes before "breaking".
        assertTrue(subscription(), subscription().contains("\"topics\":[\"team.HCF.Harbor City FC\",\"breaking\"]"));
        assertEquals("Now following Harbor City FC", ShadowToast.getTextOfLatestToast());

        button.performClick();
        assertEquals("Follow", button.getText().toString());
        ListsTestSupport.runFollowService();
        assertFalse(FollowTopic.findTopic(activity, HARBOR));
        // After the unfollow, only "breaking" remains in the server's topic list.
        assertTrue(subscription(), subscription().contains("\"topics\":[\"breaking\"]"));
        assertEquals("Unfollowed Harbor City FC", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followWithoutPlayServicesReportsOneFailureAndStoresNothing() throws Exception {
        // The shadowed availability check answers 9, which this test treats as Play Services
        // missing.
        ShadowGooglePlayServicesUtil.answer = 9;
        FollowActivity activity = open(FollowActivity.createTopicIntent(RuntimeEnvironment.getApplication(), HARBOR));
        ((TextView) activity.findViewById(R.id.tv_follow)).performClick();
        ListsTestSupport.runFollowService();

        assertFalse(FollowTopic.findTopic(activity, HARBOR));
        // A failing follow shows exactly one toast, not one per step.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.label_unable_to_process_request), ShadowToast.getTextOfLatestToast());

        // the first start's subscription fails the same way: nothing is switched on, so the next start tries again
        FollowIntentService.startInitialSubscribe(activity);
        // After the initial subscribe fails, the breaking-news key must stay absent, so the next
        // start tries again.
        ListsTestSupport.runFollowService();
        assertFalse(activity.getSharedPreferences(FollowTopic.PREF_FILE_NAME, Context.MODE_PRIVATE)
                .contains(FollowTopic.PREF_BREAKINGNEWS_NOTIFICATION));
    }

    @Test
    public void followStorageKeepsTopicsByTypeAndNameWithBreakingNewsApart() throws Exception {
        ListsTestSupport.follow(HARBOR, PARK);
        FollowTopic sameTopicOtherKeyword = new FollowTopic("other", "Harbor City FC", "team");
        // A topic is found by its type and name, so a different keyword still matches, while the
        // same name under another type does not.
        assertTrue(FollowTopic.findTopic(RuntimeEnvironment.getApplication(), sameTopicOtherKeyword));
        assertFalse(FollowTopic.findTopic(RuntimeEnvironment.getApplication(), new FollowTopic("HCF", "Harbor City FC", "league")));

        // Removing with the other-keyword topic removes the stored topic of the same type and
        // name, which leaves only PARK.
        FollowTopic.removeFollowingsFromPref(RuntimeEnvironment.getApplication(), Arrays.asList(sameTopicOtherKeyword));
        assertEquals(Arrays.asList(PARK), FollowTopic.getAllTopics(RuntimeEnvironment.getApplication()));

        List<FollowTopic> withBreakingNews = new ArrayList<>(Arrays.asList(HARBOR, FollowTopic.getBreakingNewsTopic(false)));
        // The breaking-news topic in the list is kept out of the stored topics, and the false
        // argument turns its notifications off.
        FollowTopic.updateFollowingsPref(RuntimeEnvironment.getApplication(), withBreakingNews, false);
        assertEquals(Arrays.asList(HARBOR), FollowTopic.getAllTopics(RuntimeEnvironment.getApplication()));
        assertFalse(FollowTopic.isBreakingNewsnotificationsOn());
        assertEquals("team.HCF.Harbor City FC", HARBOR.getTopicPushCode());
        // A push code joins type, keyword and name with dots, with any dot in the name made '^'
        // and any comma '_': "A.B, C" gives "A^B_ C".
        assertEquals("player.k.A^B_ C", new FollowTopic("k", "A.B, C", "player").getTopicPushCode());
    }
}
