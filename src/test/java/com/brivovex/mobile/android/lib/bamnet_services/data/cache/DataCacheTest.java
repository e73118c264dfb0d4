/*
 * Tests that the data fetcher's cache holds at most a set number of entries per source and drops
 * the one read least recently, and that an expiry of zero never serves a stored entry. setUp
 * points the request factory at the local server through an overridden config whose two sources
 * share one URL template, and it clears both caches so each test starts empty. fetch builds a
 * request from a segment id and fails on null. A cache hit is told apart from a fresh fetch by
 * object identity: assertSame means the stored object came back, and assertNotSame means the data
 * was fetched again.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data.cache;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequest;
import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestFactory;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fetcher's cache: per source, at most cacheMaxElements, least recently read out first; expiry 0 caches nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCacheTest {

    @Before
    public void setUp() throws Exception {
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start();
        // Both the factory's cache and the cacher's cache are cleared, because entries from an
        // earlier test for the same source and id would otherwise make the sameness checks pass or
        // fail by chance.
        DataRequestFactory.clearCache();
        DataCacher.getInstance().clearCache();
        // The server port is read at run time, and the three placeholders are filled from the
        // params that request() adds.
        String url = "\"url\":\"http://localhost:" + server.port() + "/segments/$[segment_id_pre]/$[segment_id_post]/$[segment_id].json\",\"method\":\"GET\",\"type\":\"string\"";
        // Both sources use the same URL and differ only in expiry and capacity; "uncached" has
        // room for 5, so a miss there can only come from expiry.
        DataRequestFactory.overrideConfig(new JSONObject("{\"two\":{" + url + ",\"cacheExpires\":60,\"cacheMaxElements\":2},"
                + "\"uncached\":{" + url + ",\"cacheExpires\":0,\"cacheMaxElements\":5}}"));
    }

    @Test
    public void leastRecentlyReadSegmentLeavesAFullCache() {
        Object a = fetch("two", "120000101");
        Object b = fetch("two", "120000102");
        // Re-reading 101 makes 102 the least recently read of the two cached entries.
        assertSame(a, fetch("two", "120000101"));
        // A third id with capacity 2 must evict one entry, and by the read order that is 102.
        fetch("two", "120000103");
        assertSame(a, fetch("two", "120000101"));
        // 102 was evicted, so it is fetched again as a new object, while 101 survived at the check
        // above.
        assertNotSame(b, fetch("two", "120000102"));
    }

    @Test
    public void zeroExpiryIsStaleOnceItsMillisecondHasPassed() throws InterruptedException {
        Object first = fetch("uncached", "120000101");
        // The 5 ms sleep makes sure at least one millisecond has passed since the zero-expiry
        // entry was made.
        Thread.sleep(5);
        assertNotSame(first, fetch("uncached", "120000101"));
    }

    @Test
    public void zeroExpiryIsNotKeptForARequestThatTakesExpiredData() {
        Object first = fetch("uncached", "120000101");
        DataRequest again = request("uncached", "120000101");
        // Even when a request accepts expired data, it still gets a new object, so the zero-expiry
        // entry was never kept.
        again.setIgnoreExpired(true);
        assertNotSame(first, again.execute());
    }

    private static DataRequest request(String source, String id) {
        // For id "120000101", substring(3, 6) gives "000" and substring(6) gives "101", which fill
        // the pre and post path segments.
        return DataRequestBuilder.build(source).addParam("segment_id", id)
                .addParam("segment_id_pre", id.substring(3, 6)).addParam("segment_id_post", id.substring(6));
    }

    private static Object fetch(String source, String id) {
        Object data = request(source, id).execute();
        // Null is turned into a failure, because assertNotSame(first, null) would otherwise pass
        // without any data.
        if (data == null) {
            throw new AssertionError("no data for " + id);
        }
        return data;
    }
}
