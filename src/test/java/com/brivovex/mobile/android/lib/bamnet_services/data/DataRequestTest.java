/*
 * Robolectric tests of DataRequestBuilder requests against a local test server: caching with
 * expiry and forced refresh, string, JSON and XML responses, URL parameters, cookie capture and
 * sending with a POST, local reads from a persisted file or raw resource, callbacks that run
 * asynchronously, and failure handling. setUp resets the server and clears the request factory,
 * the data cache and the cookies, so each test starts with nothing cached. Config overrides add
 * sources at run time, and callbacks write into a shared one-slot array that tests read after the
 * returned Future completes.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.lib.bamnet_services.data.json.EZJSONObject;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.HttpCookieHelper;
import com.brivovex.standin.StandInServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRequestTest {

    /**
     * POST body for the push service; its deviceId "dev-1" is the id the subscription check looks
     * up at the end.
     */
    private static final String DC2_POST = "m=fntsy.push_notif.update&apiKey=sports120-push-key&campaignCode=sports120"
            + "&deviceId=dev-1&pushId=push-1&pushSettings={\"channels\":{\"news\":{\"events\":[\"goal\"]}}}&os=Android";

    private Application app;
    private StandInServer server;
    /**
     * A one-slot final array so the anonymous callbacks can store their result for the test to
     * read.
     */
    private final Object[] outcome = new Object[1];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextProvider.setContext(app);
        // Started once and left running (start() returns the running server).
        server = StandInServer.start();
        // Server state is reset per test even though the server itself keeps running.
        StandInServer.reset();
        // Caches and cookies are cleared so responses and cookies from one test cannot satisfy the
        // next.
        DataRequestFactory.clearCache();
        DataCacher.getInstance().clearCache();
        HttpCookieHelper.getInstance().clearCookies();
    }

    @Test
    public void jsonFeedIsCachedUntilItExpires() throws Exception {
        JSONObject timeline = (JSONObject) DataRequestBuilder.build("timeline").execute();
        assertTrue(timeline.getJSONArray("segment").length() > 0);

        // Adds an "expiring" source whose cacheExpires of 1 is outlasted by the 1100 ms sleep
        // below, with room for one cached element.
        DataRequestFactory.overrideConfig(new JSONObject("{\"expiring\":{\"url\":\"http://localhost:" + server.port()
                + "/feeds/catchup.json\",\"method\":\"GET\",\"type\":\"json\",\"cacheExpires\":1,\"cacheMaxElements\":1}}"));
        Object first = DataRequestBuilder.build("expiring").execute();
        // While fresh, the cache returns the very same object.
        assertSame(first, DataRequestBuilder.build("expiring").execute());
        Thread.sleep(1100);
        Object refetched = DataRequestBuilder.build("expiring").execute();
        // After expiry a new object is fetched; forceRefresh then skips even the fresh entry.
        assertNotSame(first, refetched);
        assertNotSame(refetched, DataRequestBuilder.build("expiring").forceRefresh().execute());
    }

    @Test
    public void stringResponseFillsTheUrlParameters() {
        // The three parameters fill the segment URL, and the "string" response type returns the
        // body text instead of a parsed object.
        String segment = (String) DataRequestBuilder.build("segment").addParam("segment_id", "120000101")
                .addParam("segment_id_pre", "000").addParam("segment_id_post", "101").setResponseType("string").execute();
        // The body is the failure message, so a bad response shows itself.
        assertTrue(segment, segment.trim().startsWith("{") && segment.contains("\"120000101\""));
        // Only the space is encoded: "a?x=&y=b c" becomes "a?x=&y=b%20c", leaving ?, = and & and
        // the empty value as they are.
        assertEquals("a?x=&y=b%20c", BamnetRequest.encodeQueryParams("a?x=&y=b c"));
    }

    @Test
    public void xmlResponseGivesNamedTreeAndItsCookiesGoWithAPost() throws Exception {
        DataRequest dc2 = DataRequestBuilder.build("DC2PushService").withPostContent(DC2_POST).asPost();
        // Without cookies the push POST answers success false.
        assertFalse(((JSONObject) dc2.execute()).getBoolean("success"));

        // The filters name the cookies to capture from this response; its XML arrives as a tree
        // whose element text sits under "__text__".
        EZJSONObject created = (EZJSONObject) DataRequestBuilder.build("identity_device_registration")
                .addFilter("ipid").addFilter("fprt").addParam("deviceId", "ANDROID_test").createRequest().execute();
        assertEquals("1", created.getStringAt("Envelope.Body.identityPoint_create_response.status.code.__text__"));
        String ipid = created.getStringAt("Envelope.Body.identityPoint_create_response.identification.id.__text__");
        // The captured cookie is stored as "name=value".
        assertEquals("ipid=" + ipid, HttpCookieHelper.getInstance().getCookie("ipid"));
        // a cookie's attributes after its value are not kept
        HttpCookieHelper.getInstance().addFilter("ipid");
        // The filter is added only for this capture; the expires and path attributes are dropped,
        // leaving the same "name=value".
        HttpCookieHelper.getInstance().captureCookies("ipid=" + ipid + "; expires=Sat, 24-Dec-2039 20:29:57 GMT; path=/");
        HttpCookieHelper.getInstance().removeFilter("ipid");
        assertEquals("ipid=" + ipid, HttpCookieHelper.getInstance().getCookie("ipid"));

        // The captured ipid and fprt cookies go with this POST, which now succeeds.
        JSONObject subscribed = (JSONObject) DataRequestBuilder.build("DC2PushService")
                .withCookies(new ArrayList<>(Arrays.asList("ipid", "fprt"))).withPostContent(DC2_POST).asPost().execute();
        assertTrue(subscribed.getBoolean("success"));
        // The server recorded the "goal" event for device "dev-1".
        assertTrue(StandInServer.pushSubscription("dev-1").contains("goal"));
    }

    @Test
    public void localFetchReadsThePersistedFileElseTheRawResource() throws Exception {
        // With nothing persisted yet, the local read falls back to the raw resource.
        JSONObject fromRaw = (JSONObject) DataRequestBuilder.build("servermessage").getData(app, false);
        JSONObject fromServer = (JSONObject) DataRequestBuilder.build("servermessage").param("version", "1").execute();
        // After the server fetch, the local read returns the persisted file, which differs from
        // the raw copy.
        JSONObject fromFile = (JSONObject) DataRequestBuilder.build("servermessage").getData(app, false);
        assertEquals(fromServer.toString(), fromFile.toString());
        assertNotEquals(fromRaw.toString(), fromFile.toString());
        // The raw file name is the source key itself.
        assertEquals("servermessage", DataRequestBuilder.build("servermessage").getRawFileName());
    }

    @Test
    public void callbackRequestRunsAsyncAndPersists() throws Exception {
        // With a callback, execute returns a Future instead of data; persist writes the response
        // to the named local file.
        Future<?> done = (Future<?>) DataRequestBuilder.build("videosearchkeywords").localFile("searchTerms.json")
                .cacheKey("searchTerms").callback(callback()).persist().execute();
        done.get(10, TimeUnit.SECONDS);
        assertTrue(outcome[0] instanceof JSONObject);
        assertTrue(new File(app.getFilesDir(), "searchTerms.json").isFile());
        // The memory cache is cleared so load has to read the persisted file.
        DataCacher.getInstance().clearCache();
        JSONObject loaded = (JSONObject) DataRequestBuilder.build("videosearchkeywords").localFile("searchTerms.json")
                .cacheKey("searchTerms").load(app, true);
        assertEquals(outcome[0].toString(), loaded.toString());
    }

    @Test
    public void errorsGiveNullOrReachTheCallback() throws Exception {
        // An unknown source key builds no request at all.
        assertNull(DataRequestBuilder.build("no_such_source"));

        DataRequest missing = DataRequestBuilder.build("segment").addParam("segment_id", "999999999")
                .addParam("segment_id_pre", "999").addParam("segment_id_post", "999");
        // Synchronously, a missing segment gives null; the same request with a callback reports an
        // AtBatException instead.
        assertNull(missing.execute());
        ((Future<?>) missing.callback(callback()).execute()).get(10, TimeUnit.SECONDS);
        assertEquals(AtBatException.ERROR_CODE.SERVICE_CONNECTION_ERROR, ((AtBatException) outcome[0]).getErrorCode());

        int closedPort;
        // Binding and closing a socket yields a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // One retry and a 2000 ms connect timeout keep the failing request short; it still returns
        // null.
        DataRequestFactory.overrideConfig(new JSONObject("{\"unreachable\":{\"url\":\"http://localhost:" + closedPort
                + "/feeds/state.json\",\"method\":\"GET\",\"type\":\"json\",\"connectRetries\":1,\"connectTimeout\":2000}}"));
        assertNull(DataRequestBuilder.build("unreachable").execute());
    }

    /**
     * Success stores the data and error stores the exception, both into outcome[0].
     */
    private OnResponse callback() {
        return new OnResponse() {
            @Override
            public void onSuccess(Object obj, Map<?, ?> params) {
                outcome[0] = obj;
            }

            @Override
            public void onError(Exception error, Map<?, ?> params) {
                outcome[0] = error;
            }
        };
    }
}
