/*
 * Drives the catch-up, trending and follow lists under Robolectric and checks what they show and
 * which screen a tap starts. Each test begins from ListsTestSupport.freshStart, builds an activity
 * through its whole start-up, then waits in loaded until the list has an adapter and laid-out rows
 * before reading items from the adapter and clicking rows by position. The ad test writes the DFP
 * configuration through ExtrasHelper.setExtrasJson twice, so the point at which each adapter or
 * screen is built decides which of the two configurations it runs under.
 */
package com.brivovex.mobile.android.sports120;

import static com.brivovex.mobile.android.sports120.follow.ListsTestSupport.HARBOR;
import static com.brivovex.mobile.android.sports120.follow.ListsTestSupport.PARK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brivovex.mobile.android.sports120.catchup.CatchUpActivity;
import com.brivovex.mobile.android.sports120.catchup.CatchUpAdapter;
import com.brivovex.mobile.android.sports120.follow.FollowActivity;
import com.brivovex.mobile.android.sports120.follow.FollowListAdapter;
import com.brivovex.mobile.android.sports120.follow.ListsTestSupport;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.model.SegmentCarrier;
import com.brivovex.mobile.android.sports120.segment.SegmentParser;
import com.brivovex.mobile.android.sports120.trending.TrendingActivity;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Catch-up and trending from the stand-in server, and the DFP ads in the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Runs before every test rather than once per class, so whatever freshStart resets is reset
     * for each test.
     */
    @Before
    public void setUp() {
        ListsTestSupport.freshStart();
    }

    /**
     * Item counts come from the adapter, but performItemClick needs getChildAt to return a
     * laid-out row, so the wait requires both an adapter and at least one child view.
     */
    private static ListView loaded(android.app.Activity activity, int listId) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        ListsTestSupport.pumpUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void catchUpListsTheClipsAndATapPlaysThatClipAndTheOnesAfter() throws Exception {
        // setup runs the activity through create, start, resume and visible, so the screen is live
        // before its list is awaited.
        CatchUpActivity activity = Robolectric.buildActivity(CatchUpActivity.class).setup().get();
        ListView list = loaded(activity, R.id.lv_catchup);
        assertEquals(3, list.getAdapter().getCount());
        // The first catch-up row is expected to be the featured video, and each of the three rows
        // is of type vod.
        assertTrue(((Segment) list.getAdapter().getItem(0)).isFeaturedVideo());
        for (int i = 0; i < 3; i++) {
            assertEquals("vod", ((Segment) list.getAdapter().getItem(i)).getType());
        }

        // Clicking position 1 of 3 is expected to give the player a playlist that starts at the
        // tapped clip and runs to the end: positions 1 and 2, so 2 entries, with position 0 left
        // out.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        List<SegmentCarrier> playlist = play.getParcelableArrayListExtra(VideoPlayerActivity.EXTRA_SEGMENT_LIST);
        assertEquals(2, playlist.size());
        assertEquals(((Segment) list.getAdapter().getItem(1)).getSegment_id(), playlist.get(0).getSegment_id());
        assertEquals(((Segment) list.getAdapter().getItem(2)).getSegment_id(), playlist.get(1).getSegment_id());
    }

    @Test
    public void trendingListsKeywordsAndATapOpensTheTopic() throws Exception {
        TrendingActivity activity = Robolectric.buildActivity(TrendingActivity.class).setup().get();
        ListView list = loaded(activity, R.id.lv_trending);
        // Four keyword rows; the tap on position 1 must open FollowActivity with a FollowTopic
        // whose keyword and type come from that row.
        assertEquals(4, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowActivity.class.getName(), topic.getComponent().getClassName());
        FollowTopic followTopic = topic.getParcelableExtra(FollowActivity.FOLLOW_TOPIC_EXTRA);
        assertEquals("Mara_Quinn", followTopic.getKeyword());
        assertEquals("player", followTopic.getType());
    }

    @Test
    public void adsRowsAndInterstitialRunWithTheServedLibraryAndKeepTheirPlaceholder() throws Exception {
        // an ad segment served in a catch-up feed gets an ad row
        ExtrasHelper.setExtrasJson("{\"dfpAdsConfig\":{\"adWidth\":320,\"adHeight\":50,\"adUnitId\":\"/6499/standin/sports120\","
                + "\"isCatchUpAdsEnabled\":true}}");
        // A one-entry feed whose only segment has type ads, so both adapters below get the same ad
        // item at position 0.
        Segment served = new SegmentParser().parseSegments("{\"segment\":[{\"segment_id\":\"9\",\"type\":\"ads\"}]}").get(0);
        // Built while the first configuration, with catch-up ads on, is in force; the row is
        // checked only after that configuration is replaced.
        View servedRow = new CatchUpAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(served)).getView(0, null, null);
        // Replaces the configuration: catch-up ads are no longer named, search-result and
        // interstitial ads are on and adSpacing is 2; everything built from here on runs under it.
        ExtrasHelper.setExtrasJson("{\"dfpAdsConfig\":{\"adWidth\":320,\"adHeight\":50,\"adUnitId\":\"/6499/standin/sports120\","
                + "\"adSpacing\":2,\"isSearchResultsAdsEnabled\":true,\"isInterstitialAdsEnabled\":true}}");
        assertNotNull(servedRow.findViewById(R.id.adView));
        // A FollowListAdapter given the same ads segment must also return a row holding an ad
        // view.
        assertNotNull(new FollowListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(served)).getView(0, null, null).findViewById(R.id.adView));

        TrendingActivity trending = Robolectric.buildActivity(TrendingActivity.class).setup().get();
        // Trending keeps its four rows with ads configured, so no ad rows are expected there.
        assertEquals(4, loaded(trending, R.id.lv_trending).getAdapter().getCount());

        // Follows two topics so the all-topics screen has results to load.
        ListsTestSupport.follow(HARBOR, PARK);
        FollowActivity all = Robolectric.buildActivity(FollowActivity.class,
                FollowActivity.createAllTopicsIntent(RuntimeEnvironment.getApplication())).setup().get();
        ListView list = loaded(all, R.id.lv_segment_list);
        // three results with an ad row after every segment but the last
        assertEquals(5, list.getAdapter().getCount());
        // With three results and ad rows between them the adapter holds 3 + 2 = 5 items, ordered
        // segment, ad, segment, ad, segment, so position 1 is the first ad row.
        assertEquals("ads", ((Segment) list.getAdapter().getItem(1)).getType());
        View adRow = list.getChildAt(1);
        // The ad view stays hidden and the holderview placeholder stays visible in the ad row.
        assertEquals(View.GONE, adRow.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, adRow.findViewById(R.id.holderview).getVisibility());
    }
}
