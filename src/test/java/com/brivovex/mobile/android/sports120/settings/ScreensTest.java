/*
 * Drives the app's remaining screens under Robolectric against the local StandInServer and checks
 * what each one shows or starts. The screens are the scores topics, settings, notification
 * switches across stop, restart and recreate, two recycled list rows, the Twitter intents, clip
 * sharing and the live share link. Every test begins in setUp, and the screens read their links,
 * URLs and pages from the server. Most tests build an activity, wait for asynchronous loads
 * through ListsTestSupport.pumpUntil, then replay any intent the shadow recorded into the next
 * activity, because Robolectric records started activities instead of launching them.
 */
package com.brivovex.mobile.android.sports120.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brivovex.mobile.android.pushservice.v2.PushRegistration;
import com.brivovex.mobile.android.sports120.LiveShareResolverActivity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.SplashActivity;
import com.brivovex.mobile.android.sports120.WebViewActivity;
import com.brivovex.mobile.android.sports120.drawernavigation.NavigationDrawerItem;
import com.brivovex.mobile.android.sports120.follow.ListsTestSupport;
import com.brivovex.mobile.android.sports120.follow.ShadowGooglePlayServicesUtil;
import com.brivovex.mobile.android.sports120.following.FollowingNotificationsListAdapter;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.push.PushMessagingFactory;
import com.brivovex.mobile.android.sports120.scores.ScoreTopicsActivity;
import com.brivovex.mobile.android.sports120.scores.ScoresActivity;
import com.brivovex.mobile.android.sports120.twitter.TwitterActivity;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.brivovex.mobile.android.sports120.util.MessageUtil;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;
import com.brivovex.standin.StandInServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The remaining screens against the stand-in server: scores, settings, notification settings,
 * the in-app web pages, the Twitter intents, sharing and the live share link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class ScreensTest {

    @Before
    public void setUp() {
        ListsTestSupport.freshStart();
        // Runs the extras load task directly on the test thread, so the extras that later
        // assertions compare against are in place before any activity is built.
        ExtrasHelper.LOAD_EXTRAS_TASK.run();
    }

    /**
     * Scans only the fragment's direct children for a WebView and returns the URL its shadow last
     * loaded, or null when no direct child is a WebView, so a nested one is not found. The
     * fragment must already have a view and that view must be a ViewGroup, or the cast throws.
     */
    private static String loadedUrl(Fragment fragment) {
        ViewGroup frame = (ViewGroup) fragment.getView();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof WebView) {
                return shadowOf((WebView) frame.getChildAt(i)).getLastLoadedUrl();
            }
        }
        return null;
    }

    /**
     * Waits until the list has an adapter and at least one laid-out child, so callers can index
     * getChildAt right away; only laid-out rows are children, not every adapter item.
     */
    private static ListView loaded(View root, int listId) throws Exception {
        ListView list = (ListView) root.findViewById(listId);
        ListsTestSupport.pumpUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /**
     * The drawer's last group targets the topics screen itself. The trending list holds two topics
     * with Baseball second, and tapping the first starts ScoresActivity, whose WebView loads the
     * server's scores page for topic premier.
     */
    @Test
    public void scoresRowListsTheExtrasTopicsAndATopicOpensItsScoresPage() throws Exception {
        ScoreTopicsActivity topics = Robolectric.buildActivity(ScoreTopicsActivity.class).setup().get();
        ExpandableListView drawer = (ExpandableListView) topics.findViewById(R.id.drawer_list_view);
        // getGroupCount() - 1 picks the last group; an empty drawer would ask for group -1.
        NavigationDrawerItem last = (NavigationDrawerItem) drawer.getExpandableListAdapter()
                .getGroup(drawer.getExpandableListAdapter().getGroupCount() - 1);
        assertEquals(ScoreTopicsActivity.class, last.getTarget());

        ListView list = loaded(topics.getWindow().getDecorView(), R.id.lv_trending);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Baseball", ((TextView) list.getChildAt(1).findViewById(R.id.tv_keyword)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);

        // The intent recorded by the topics screen is fed to a fresh ScoresActivity, so the title
        // and URL come from that intent's extras.
        ScoresActivity scores = Robolectric.buildActivity(ScoresActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        assertEquals("Premier League", scores.getSupportActionBar().getTitle());
        String url = loadedUrl(scores.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        // start() is called here to read the port the server listens on, since the expected URL
        // must use it.
        assertEquals("http://localhost:" + StandInServer.start().port() + "/web/scores.html?topic=premier", url);
    }

    @Test
    public void settingsRowsSwitchAutoLoadOpenLinksInAppAndShowThePushId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // registered off the main thread, as the splash's first subscription does
        Thread register = new Thread(() -> {
            try {
                PushMessagingFactory.createPushMessagingFlow().getRegistrationId();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // join holds the test until registration has stored its ID, which the Push ID row and the
        // dialog below read.
        register.start();
        register.join();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = loaded(settings.getWindow().getDecorView(), R.id.lv_settings);
        // Reads only the rows laid out as children, so all five expected rows must be visible at
        // once for the list comparison to pass.
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getChildAt(i).findViewById(R.id.tv_option)).getText().toString();
        }
        assertEquals(Arrays.asList("Play live video on start", "Notifications", "Privacy Policy", "Version 1.0", "Push ID"),
                Arrays.asList(rows));

        ((Switch) list.getChildAt(0).findViewById(R.id.switchView)).performClick();
        // Exactly one next intent from createNextIntents is the observable effect checked after
        // toggling the first row's switch.
        assertEquals(1, SplashActivity.createNextIntents(app, true).length);

        // Row 2 is Privacy Policy: the started intent is replayed into a WebViewActivity, whose
        // page must be the first settings link from the extras.
        list.performItemClick(list.getChildAt(2), 2, 2);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Privacy Policy", page.getSupportActionBar().getTitle());
        assertEquals(ExtrasHelper.getSettingsLinks(app).get(0).getUrl(),
                loadedUrl(page.getSupportFragmentManager().findFragmentById(android.R.id.content)));

        // Row 4 opens the Push ID dialog; its text must equal the ID stored under
        // GCM_REGISTER_ID_KEY by the registration at the top of this test.
        list.performItemClick(list.getChildAt(4), 4, 4);
        String pushId = PreferenceManager.getDefaultSharedPreferences(app).getString(PushRegistration.GCM_REGISTER_ID_KEY, null);
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(pushId, ((TextView) dialog.findViewById(R.id.tv_pushId)).getText().toString());
    }

    /**
     * One followed topic is shown with its switch on after the screen is stopped and restarted and
     * after a recreate. Turning that switch off and leaving then sends a subscription whose topics
     * hold only breaking.
     */
    @Test
    public void notificationSwitchesSurviveAReturnWithOneTopicAndAreSentOnLeaving() throws Exception {
        // Following HARBOR gives the notifications list its single topic.
        ListsTestSupport.follow(ListsTestSupport.HARBOR);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        ListView rows = loaded(settings.getWindow().getDecorView(), R.id.lv_settings);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // The fragment is found by its title tag, which appears only after the row click's
        // transaction runs, so the test pumps until the lookup succeeds.
        ListsTestSupport.pumpUntil(() -> settings.getSupportFragmentManager()
                .findFragmentByTag(NotificationsFragment.getFragmentTitle()) != null);
        View screen = settings.getSupportFragmentManager().findFragmentByTag(NotificationsFragment.getFragmentTitle()).getView();
        ListView list = loaded(screen, R.id.lv_following);
        assertTrue(((Switch) screen.findViewById(R.id.s_breakingNews)).isChecked());

        // leaving and coming back fetches the one topic again
        controller.pause().stop();
        // Runs the follow service's work by hand, because Robolectric only records started
        // services; restart and resume then fetch the topic list again.
        ListsTestSupport.runFollowService();
        controller.restart().resume();
        ListsTestSupport.pumpUntil(() -> list.getChildCount() > 0);
        assertTrue(((Switch) list.getChildAt(0).findViewById(R.id.s_item)).isChecked());

        // a rotation keeps this screen on top of the settings list
        controller.recreate();
        ListsTestSupport.runFollowService();
        SettingsActivity rotated = controller.get();
        // After recreate the fragment is looked up by container id rather than tag, which shows it
        // is the one currently in fragmentContainer.
        Fragment top = rotated.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(top instanceof NotificationsFragment);
        ListView again = loaded(top.getView(), R.id.lv_following);
        ((Switch) again.getChildAt(0).findViewById(R.id.s_item)).performClick();
        // Leaving the notifications screen is what sends the switches; the follow service run next
        // delivers them, and the server records them per device ID.
        rotated.onBackPressed();
        ListsTestSupport.runFollowService();
        String deviceId = PreferenceManager.getDefaultSharedPreferences(rotated)
                .getString(PushRegistration.GCM_REGISTER_ID_KEY, null);
        String sent = StandInServer.pushSubscription(deviceId);
        // Only breaking remains in topics because the single topic switch, checked before the
        // recreate, was just clicked off.
        assertTrue(sent, sent.contains("\"topics\":[\"breaking\"]"));
        assertTrue(FollowTopic.isBreakingNewsnotificationsOn());
    }

    /**
     * Binds a subscribed topic to a row, then reuses that row for an unsubscribed topic. The
     * second bind shows the switch unchecked but must not write that state back into the first
     * topic.
     */
    @Test
    public void aRecycledNotificationRowLeavesItsFormerTopicAlone() {
        FollowTopic on = new FollowTopic("HCF", "Harbor City FC", "team");
        on.setSubscribed(true);
        FollowTopic off = new FollowTopic("Theo_Park", "Theo Park", "player");
        FollowingNotificationsListAdapter adapter = new FollowingNotificationsListAdapter(
                RuntimeEnvironment.getApplication(), Arrays.asList(on, off), true);
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        assertTrue(on.isSubscribed());
        assertFalse(((Switch) row.findViewById(R.id.s_item)).isChecked());
    }

    /**
     * Binds one inflated row first to key first, then to key second, which is stored as false. The
     * rebind must leave key first unwritten and show the switch off.
     */
    @Test
    public void aRecycledSwitchRowLeavesTheFormerRowsKeyAlone() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the false value is already stored when the second
        // bindView reads it.
        app.getSharedPreferences("followPref", Context.MODE_PRIVATE).edit().putBoolean("second", false).commit();
        View row = LayoutInflater.from(app).inflate(R.layout.item_settings_checkbox, null);
        new SwitchItemLink("First", "first", null).bindView(row);
        new SwitchItemLink("Second", "second", null).bindView(row);
        assertFalse(app.getSharedPreferences("followPref", Context.MODE_PRIVATE).contains("first"));
        assertFalse(((Switch) row.findViewById(R.id.switchView)).isChecked());
    }

    /**
     * The retweet intent carries tweet id 42, and the tweet-with-text intent form-encodes its text
     * and hashtag into the intent URL the WebView loads.
     */
    @Test
    public void twitterIntentsCarryTheTweetAndEncodedText() {
        Context app = RuntimeEnvironment.getApplication();
        TwitterActivity retweet = Robolectric.buildActivity(TwitterActivity.class,
                TwitterActivity.createIntent(app, TwitterActivity.ACTION_RETWEET, 42L)).setup().get();
        assertEquals("https://twitter.com/intent/retweet?tweet_id=42",
                loadedUrl(retweet.getSupportFragmentManager().findFragmentByTag(TwitterActivity.FRAGMENT_TAG)));

        TwitterActivity tweet = Robolectric.buildActivity(TwitterActivity.class, TwitterActivity.createIntent(app,
                TwitterActivity.ACTION_TWEET_WITH_TEXT, "Goals & saves #1", "#120 Talk")).setup().get();
        // Form encoding turns spaces into +, & into %26 and # into %23, so "Goals & saves #1"
        // becomes Goals+%26+saves+%231. The hashtag's leading # is dropped, so "#120 Talk" becomes
        // 120+Talk.
        assertEquals("https://twitter.com/intent/tweet?text=Goals+%26+saves+%231&hashtags=120+Talk",
                loadedUrl(tweet.getSupportFragmentManager().findFragmentByTag(TwitterActivity.FRAGMENT_TAG)));
    }

    /**
     * The share text combines the fetched message with the segment's headline and its vod page
     * link.
     */
    @Test
    public void sharingAClipSendsTheServerTextWithItsLink() throws Exception {
        // the start-up schedule's message fetch
        MessageUtil.fetchMessagesRunnable.run();
        Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.EXTRA_SEGMENT_ID, "120000102");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // The share item is clicked again on every pump step until the player records a
        // start-for-result, since the data it needs arrives asynchronously.
        ListsTestSupport.pumpUntil(() -> {
            player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
            return shadowOf(player).peekNextStartedActivityForResult() != null;
        });
        // The recorded intent is a chooser; the actual send intent is its EXTRA_INTENT.
        Intent share = shadowOf(player).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out \"Quinn's late goal seals the derby\" on Sports 120: http://localhost:"
                + StandInServer.start().port() + "/web/vod.html?segment=120000102", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The live share URL from the extras must resolve, through the manifest, to
     * LiveShareResolverActivity, which starts VideoPlayerActivity with the live flag set and
     * finishes itself.
     */
    @Test
    public void theLiveShareLinkOpensTheLivePlayerAndFinishes() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(ExtrasHelper.getVideoShareLiveUrl()))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the manifest's intent filters, so the VIEW action, the URL and
        // the BROWSABLE category must all match the resolver's filter.
        assertEquals(LiveShareResolverActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        LiveShareResolverActivity resolver = Robolectric.buildActivity(LiveShareResolverActivity.class, link).setup().get();
        Intent live = shadowOf(resolver).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra(VideoPlayerActivity.EXTRA_IS_VIDEO_LIVE, false));
        assertTrue(resolver.isFinishing());
    }
}
