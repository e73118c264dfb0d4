/*
 * The Application schedules refresh alarms when it starts, and each alarm's worker fetches from
 * StandInServer on scheduler threads. The tests pump the main looper while sleeping in real time,
 * so those threads make progress, and then check each worker's result: the search-terms file, the
 * scores URL, the overridden state request and the server-side messages. The second test checks
 * the four-hour repeat interval by moving the looper's clock. The third builds its own MortalAlarm
 * with entitlement and login checks and counts its dispatches.
 */
package com.brivovex.mobile.android.sports120.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestFactory;
import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.lib.bamnet_services.schedule.MortalAlarm;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.brivovex.mobile.android.sports120.util.MessageUtil;
import com.brivovex.standin.StandInServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The refresh alarms that the Application starts, each worker's result, and the alarms' own rules. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private Context context;

    @Before
    public void setUp() {
        StandInServer.start();
        // Both caches are cleared so the workers fetch fresh data instead of reusing an earlier
        // test's results.
        DataRequestFactory.clearCache();
        DataCacher.getInstance().clearCache();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void alarmsStartedByTheAppRunEachWorker() {
        // before the first run, messages come from the app's own raw file
        assertEquals("Watch \"%s\" on Sports 120:", MessageUtil.getMessage("share_vod_text"));
        // An unknown key gives an empty string instead of null.
        assertEquals("", MessageUtil.getMessage("no_such_message"));

        // The test waits for all four results: the search-terms file, a scores URL, a state
        // request pointing at the override source, and messages replaced by the server's text.
        pumpUntil(() -> new File(context.getFilesDir(), "searchTerms.json").isFile()
                && ExtrasHelper.getScoresUrl() != null
                && stateUrl().contains("source=override")
                && MessageUtil.getMessage("share_vod_text").startsWith("Check out"));

        assertFalse(ScheduleWorkerLoadSearchTerms.getSearchTerms().isEmpty());
        // The $topic placeholder stays literal in the stored URL.
        assertEquals("http://localhost:8089/web/scores.html?topic=$topic", ExtrasHelper.getScoresUrl());
    }

    @Test
    public void alarmsRepeatEveryFourHoursAndNotBefore() {
        File terms = new File(context.getFilesDir(), "searchTerms.json");
        // The first run has to finish before the file is deleted, or its late write would look
        // like a second run.
        pumpUntil(terms::isFile);
        assertTrue(terms.delete());
        // the cache times out on the wall clock, which the looper's clock doesn't move
        DataCacher.getInstance().clearCache();

        // After 3 h 59 min of looper time the file must still be absent, and pumpUntil then moves
        // past the four-hour mark in 1 s steps.
        idle(Duration.ofHours(4).minusMinutes(1));
        assertFalse("ran before its interval", terms.isFile());
        pumpUntil(terms::isFile);
    }

    @Test
    public void alarmForEntitledAndLoggedInUsersSkipsAUserWhoIsOnlyLoggedIn() {
        // A one-element array serves as a counter that the anonymous class can change.
        int[] runs = new int[1];
        // The overrides make the user logged in but not entitled.
        MortalAlarm alarm = new MortalAlarm(9, 60) {
            public boolean isEntitled() {
                return false;
            }

            public boolean isLoggedIn() {
                return true;
            }

            @Override
            public void dispatchIntent(Intent intent) {
                runs[0]++;
            }
        };
        // With both flags set, a run after the first dispatches only if the user is both entitled
        // and logged in.
        alarm.setRunOnlyIfEntitled(true);
        alarm.setRunOnlyIfLoggedIn(true);
        alarm.start();
        // only the first run, which skips the checks, dispatches
        idle(Duration.ofSeconds(65));
        // The alarm is cancelled before the count is checked, so no further run can change it.
        alarm.cancel();
        assertEquals(1, runs[0]);
        // the app's own alarms ran too: their fetch ends here, not in the next test
        pumpUntil(new File(context.getFilesDir(), "searchTerms.json")::isFile);
    }

    private static String stateUrl() {
        try {
            // The checked exception is rethrown as an AssertionError so that stateUrl can be used
            // inside a BooleanSupplier.
            return DataRequestFactory.getRequest("state").getUrl();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper in steps, giving the scheduler's threads real time, until the condition holds. */
    private static void pumpUntil(BooleanSupplier condition) {
        // A 20 s wall-clock deadline applies, and each round adds 1 s of looper time and a 50 ms
        // real sleep.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(Duration.ofSeconds(1));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
