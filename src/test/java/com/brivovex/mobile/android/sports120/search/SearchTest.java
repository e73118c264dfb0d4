/*
 * Registers SearchSuggestionProvider, loads the six search terms from the server with
 * ScheduleWorkerLoadSearchTerms, then queries the provider through the content resolver as the
 * search box would. The suggestion rows are checked for which names match the typed text. One row
 * is then turned into an ACTION_SEARCH_RESULT intent and given to TrendingActivity, which starts
 * FollowActivity with a FollowTopic built from that row. Setup depends on the server returning
 * exactly six terms, or the wait in setUp times out.
 */
package com.brivovex.mobile.android.sports120.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.brivovex.mobile.android.sports120.BaseDevice120Activity;
import com.brivovex.mobile.android.sports120.follow.FollowActivity;
import com.brivovex.mobile.android.sports120.follow.ListsTestSupport;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.schedule.ScheduleWorkerLoadSearchTerms;
import com.brivovex.mobile.android.sports120.trending.TrendingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Search suggestions over the search terms, and a suggestion opening its topic's list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        ListsTestSupport.freshStart();
        // Creating the provider under its authority lets the content resolver's query reach it.
        Robolectric.buildContentProvider(SearchSuggestionProvider.class).create(SearchSuggestionProvider.authority);
        // The terms are loaded directly instead of waiting for the Application's alarm.
        new ScheduleWorkerLoadSearchTerms().execute(null);
        ListsTestSupport.pumpUntil(() -> ScheduleWorkerLoadSearchTerms.getSearchTerms().size() == 6);
    }

    /** The rows the search box would show for this typed text: name, data id, data, extra. */
    private static List<String[]> suggest(String typed) {
        Uri uri = Uri.parse("content://" + SearchSuggestionProvider.authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY
                + "/" + Uri.encode(typed) + "?limit=50");
        List<String[]> rows = new ArrayList<>();
        // The cursor is closed by try-with-resources. Each row keeps four columns in the order
        // that the tests index them.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(new String[] {
                        cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                        cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)),
                        cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)),
                        cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)) });
            }
        }
        return rows;
    }

    private static String names(List<String[]> rows) {
        // Each name is followed by ';', so no rows give "" and one row gives "Name;".
        StringBuilder names = new StringBuilder();
        for (String[] row : rows) {
            names.append(row[0]).append(';');
        }
        return names.toString();
    }

    @Test
    public void suggestionsMatchANamesStartOrFromTwoLettersOnAWordInside() {
        // A typed prefix matches the start of a name. "p" alone finds only Premier League, while
        // "pa" also matches the word Park inside Theo Park and not Premier League.
        assertEquals("Harbor City FC;", names(suggest("Ha")));
        assertEquals("Premier League;", names(suggest("p")));
        assertEquals("Theo Park;", names(suggest("pa")));
        assertEquals("", names(suggest("x")));
    }

    @Test
    public void aSuggestionOpensItsTopicThroughTheSearchIntent() {
        String[] row = suggest("mara").get(0);
        // The data id carries the topic's keyword and type, which reach FollowActivity as the
        // topic's fields below.
        assertEquals("Mara_Quinn$$%player", row[1]);
        // as the search box builds it: data plus the encoded data id, and the extra data
        Intent suggestion = new Intent(BaseDevice120Activity.ACTION_SEARCH_RESULT);
        // The data id is encoded before being appended to the data URI.
        suggestion.setData(Uri.parse(row[2] + "/" + Uri.encode(row[1])));
        suggestion.putExtra(SearchManager.EXTRA_DATA_KEY, row[3]);

        // TrendingActivity handles the search-result intent during setup and starts FollowActivity
        // with the topic.
        TrendingActivity searchable = Robolectric.buildActivity(TrendingActivity.class, suggestion).setup().get();
        Intent results = shadowOf(searchable).getNextStartedActivity();
        assertEquals(FollowActivity.class.getName(), results.getComponent().getClassName());
        FollowTopic topic = results.getParcelableExtra(FollowActivity.FOLLOW_TOPIC_EXTRA);
        assertEquals("Mara_Quinn", topic.getKeyword());
        assertEquals("Mara Quinn", topic.getName());
        assertEquals("player", topic.getType());
    }
}
