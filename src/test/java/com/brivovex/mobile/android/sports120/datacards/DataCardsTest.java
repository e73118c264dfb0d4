package com.brivovex.mobile.android.sports120.datacards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.ArticleCard;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.PhotoCard;
import com.brivovex.mobile.android.sports120.model.QuoteCard;
import com.brivovex.mobile.android.sports120.twitter.TwitterActivity;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;
import com.brivovex.standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The data cards beside the player, against the stand-in server: the list of the playing segment
 * (J15), a card opened in the detail pager (J16) and the panel shown and hidden (J17).
 */
@RunWith(RobolectricTestRunner.class)
public class DataCardsTest {

    @Before
    public void freshStart() {
        // start is called again later to get the port the app was pointed at, so it must return
        // the server that is already running.
        StandInServer.start();
        // A clean cache keeps a test from seeing responses left by another test.
        DataCacher.getInstance().clearCache();
    }

    /**
     * The wait runs up to 200 rounds. Each round advances the main looper by 100 ms and sleeps 30
     * ms so that network threads can finish. That is about 6 s of real time before the final check
     * fails with "timed out".
     */
    private static void pumpUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue("timed out", done.call());
    }

    private static VideoPlayerActivity player(String segmentId) {
        Intent intent = VideoPlayerActivity.newSegmentIntent(RuntimeEnvironment.getApplication(), segmentId);
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static DataCardsListFragment cards(VideoPlayerActivity activity) {
        return (DataCardsListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DataCardsListFragment.getScreenName());
    }

    /** The card list once it shows the cards of a segment whose first card is of the given kind. */
    private static ListView loadedCards(final VideoPlayerActivity activity, final Class<?> first) throws Exception {
        pumpUntil(() -> {
            DataCardsListFragment fragment = cards(activity);
            ListView list = fragment == null || fragment.getView() == null ? null
                    : (ListView) fragment.getView().findViewById(R.id.dataCardsList);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2
                    && first.isInstance(list.getItemAtPosition(1));
        });
        return (ListView) cards(activity).getView().findViewById(R.id.dataCardsList);
    }

    private static String kinds(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The instanceof check skips the header and any row that is not a card.
            if (list.getItemAtPosition(i) instanceof DataCard) {
                sb.append(list.getItemAtPosition(i).getClass().getSimpleName()).append(' ');
            }
        }
        return sb.toString().trim();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardsOfThePlayingSegmentShowAndFollowTheLiveSegment() throws Exception {
        ExtrasHelper.setExtrasJson("{}"); // no ad settings yet
        VideoPlayerActivity activity = player("120000101");
        ListView list = loadedCards(activity, ArticleCard.class);

        // the poll has no card class and is left out; the sponsor's ad and the tweet-to card go in
        assertEquals("ArticleCard AdCard TweetTo120Card TweetCard PhotoCard QuoteCard InfoCard", kinds(list));
        // The rows are header, article, ad, tweet-to, tweet, photo, quote and info, which puts the
        // ad at 2, the tweet at 4 and the quote at 6.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Live: Harbor City vs. Lakeside", text(header, R.id.tvDesc));
        assertEquals(3, ((ViewGroup) header.findViewById(R.id.ll_tags_container)).getChildCount());
        View tweet = list.getAdapter().getView(4, null, list);
        assertEquals("@HarborCityFC", text(tweet, R.id.tv_social_user_handle));
        assertEquals("Coach Ada Reyes", text(list.getAdapter().getView(6, null, list), R.id.tv_user_name));
        // without the DFP settings the ad card keeps its placeholder
        View ad = list.getAdapter().getView(2, null, list);
        assertNotNull(ad.findViewById(R.id.holderview));
        assertNull(ad.findViewById(R.id.adView));

        // the list's view built again loads the segment again, with its header
        DataCardsListFragment fragment = cards(activity);
        // Detach and then attach rebuild the fragment's view without removing the fragment. The
        // detach is run to completion first so that the attach really recreates the view.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        list = loadedCards(activity, ArticleCard.class);
        // Rebuilding the view must not add a second header.
        assertEquals(1, list.getHeaderViewsCount());

        // the live stream moves on to another segment: its cards and header replace the old ones
        Intent next = new Intent(VideoPlayerActivity.SEGMENT_ACTION).putExtra("SegmentId", "120000104");
        // The receiver reads the new segment from the "SegmentId" extra.
        activity.sendBroadcast(next);
        // The new segment starts with a photo card, which is how its list is told apart from the
        // old list, which starts with an article.
        list = loadedCards(activity, PhotoCard.class);
        assertEquals("PhotoCard TweetTo120Card", kinds(list));
        header = list.getAdapter().getView(0, null, list);
        assertEquals("Weekend preview: the title race heats up", text(header, R.id.tvDesc));
        assertEquals(2, ((ViewGroup) header.findViewById(R.id.ll_tags_container)).getChildCount());
    }

    /**
     * "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its pages.
     * Only pages the pager has created can be found this way; for the others the result is null.
     */
    private static Fragment page(Fragment detail, int position) {
        return detail.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_datacards + ":" + position);
    }

    @Test
    public void aTappedCardOpensInTheDetailPagerAndItsActionsLeaveTheApp() throws Exception {
        // The extras are loaded synchronously, so the ad settings are in place before the player
        // builds the list.
        ExtrasHelper.LOAD_EXTRAS_TASK.run();
        final VideoPlayerActivity activity = player("120000101");
        ListView list = loadedCards(activity, ArticleCard.class);
        // with the DFP settings the ad card holds the DFP library's ad view
        assertNotNull(list.getAdapter().getView(2, null, list).findViewById(R.id.adView));

        // cards open once the video plays, after its pre-roll
        pumpUntil(activity::getDatacardsEnabled);
        // Row 4 is the tweet: header, article, ad, tweet-to, tweet.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        pumpUntil(() -> {
            Fragment detail = activity.getSupportFragmentManager().findFragmentByTag(DataCardsDetailFragment.TAG);
            return detail != null && page(detail, 1) != null && page(detail, 1).getView() != null;
        });
        final Fragment detail = activity.getSupportFragmentManager().findFragmentByTag(DataCardsDetailFragment.TAG);
        ViewPager pager = (ViewPager) detail.getView().findViewById(R.id.pager_datacards);
        // the ad and tweet-to cards have no page; the tapped tweet is the current one
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // the position handed on is the tweet's index in the card list, not counting the header
        assertEquals(3, detail.getArguments().getInt(DataCardsDetailFragment.KEY_DATACARD_POSITION));

        View tweet = page(detail, 1).getView();
        assertEquals("@HarborCityFC", text(tweet, R.id.tv_social_user_handle));
        tweet.findViewById(R.id.iv_retweet).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next call sees the next
        // start.
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals(TwitterActivity.ACTION_RETWEET, twitter.getIntExtra(TwitterActivity.EXTRA_TWEET_ACTION, 0));
        assertEquals(512000000000000101L, twitter.getLongExtra(TwitterActivity.EXTRA_TWEET_ID, 0));

        // the article page links to the article
        pager.setCurrentItem(0);
        pumpUntil(() -> page(detail, 0) != null && page(detail, 0).getView() != null);
        page(detail, 0).getView().findViewById(R.id.tv_article_click_place_holder).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The article link comes from the server, so the expected URL uses the port the server is
        // running on.
        assertEquals("http://localhost:" + StandInServer.start().port() + "/web/news.html", web.getDataString());
        // with no app for the link, the tap does nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page(detail, 0).getView().findViewById(R.id.tv_article_click_place_holder).performClick();
        // Selecting a card with a null list must not throw either.
        activity.onDataCardSelected(null, (ArticleCard) list.getItemAtPosition(1), 0);

        // a list of one card opens as a pager of one page
        final DataCard quote = (DataCard) list.getItemAtPosition(6);
        activity.onDataCardSelected(new ArrayList<DataCard>(Arrays.asList(quote)), quote, 0);
        pumpUntil(() -> {
            Fragment one = activity.getSupportFragmentManager().findFragmentByTag(DataCardsDetailFragment.TAG);
            // one != detail makes sure a new detail fragment replaced the old one, rather than
            // matching the old pager.
            return one != null && one != detail && one.getView() != null
                    && ((ViewPager) one.getView().findViewById(R.id.pager_datacards)).getAdapter().getCount() == 1;
        });
    }

    @Test
    @Config(qualifiers = "land")
    public void theCardPanelShowsFromTheMenuAndASwipeOnItHidesIt() throws Exception {
        ExtrasHelper.setExtrasJson("{}");
        final VideoPlayerActivity activity = player("120000102");
        pumpUntil(() -> cards(activity) != null && cards(activity).isAdded());
        assertTrue(cards(activity).isHidden());

        shadowOf(activity).clickMenuItem(R.id.menu_data_cards);
        final ListView list = loadedCards(activity, QuoteCard.class);
        // The touch listener is only set once the list is shown, so the swipe has to wait for it.
        pumpUntil(() -> cards(activity).isVisible() && shadowOf(list).getOnTouchListener() != null);

        // a fling across the list goes through the fragment to the player, which hides the panel
        View.OnTouchListener swipe = shadowOf(list).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // The swipe is a horizontal fling from x=400 to x=100 with y fixed at 100, a move of 300
        // px in 40 ms, or 7500 px/s.
        swipe.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        swipe.onTouch(list, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        swipe.onTouch(list, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        pumpUntil(() -> cards(activity).isHidden());
    }
}
