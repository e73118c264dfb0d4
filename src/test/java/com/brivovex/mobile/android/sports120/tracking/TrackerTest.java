/*
 * Checks that opening the timeline screen makes the analytics library queue a hit carrying the
 * timeline page name. With the library's debug logging on, the test polls ShadowLog for a line
 * containing both "Request Queued" and the encoded pageName. Between checks it advances the main
 * looper by 500 ms and sleeps 100 ms, and fails after 20 seconds of real time.
 */
package com.brivovex.mobile.android.sports120.tracking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.mobile.Config;
import com.brivovex.mobile.android.sports120.timeline.TimelineActivity;
import com.brivovex.standin.StandInServer;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void aScreenTracksItsPageNameWithTheAnalyticsLibrary() throws Exception {
        StandInServer.start();
        Config.setDebugLogging(true);
        Robolectric.buildActivity(TimelineActivity.class).setup();

        // URLEncoder writes spaces as +, so they are replaced with %20 to match the encoding in
        // the logged request.
        String pageName = "pageName=" + URLEncoder.encode(Tracker.TIMELINE_PAGE_NAME, "UTF-8").replace("+", "%20");
        long end = System.currentTimeMillis() + 20000;
        while (!queued(pageName)) {
            assertTrue("no hit queued for " + pageName, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
    }

    private static boolean queued(String pageName) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("Request Queued") && item.msg.contains(pageName)) {
                return true;
            }
        }
        return false;
    }
}
