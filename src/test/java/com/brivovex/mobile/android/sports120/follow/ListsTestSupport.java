/*
 * Helpers shared by the list-screen tests. freshStart restores the server, the data cache and the
 * Play services answer, which all outlive a single test, and it runs before each test. follow
 * writes subscribed topics straight into preferences, so a screen built afterwards starts with
 * those followings. pumpUntil advances the main looper in steps while giving background threads
 * real time. runFollowService drains the started-service queue and runs each FollowIntentService
 * request on a worker thread, waiting through pumpUntil so that main-thread posts still run during
 * the wait.
 */
package com.brivovex.mobile.android.sports120.follow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.standin.StandInServer;
import com.google.android.gms.common.ConnectionResult;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the list-screen tests share: a fresh start against the stand-in server, pumping the main
 * looper, and running the follow service the way the system would, off the main thread.
 */
public final class ListsTestSupport {

    public static final FollowTopic HARBOR = new FollowTopic("HCF", "Harbor City FC", "team");
    public static final FollowTopic PARK = new FollowTopic("Theo_Park", "Theo Park", "player");

    private ListsTestSupport() {
    }

    public static void freshStart() {
        StandInServer.start();
        // Resetting after start keeps server state changed by an earlier test in the same run from
        // reaching this one.
        StandInServer.reset();
        DataCacher.getInstance().clearCache();
        // answer is static, so a value set by one test would persist into later ones unless it is
        // restored here.
        ShadowGooglePlayServicesUtil.answer = ConnectionResult.SUCCESS;
    }

    public static void follow(FollowTopic... topics) throws JSONException {
        for (FollowTopic topic : topics) {
            // Each topic is copied so that setSubscribed(true) does not change the shared HARBOR
            // and PARK constants that tests compare against.
            FollowTopic stored = new FollowTopic(topic.getKeyword(), topic.getName(), topic.getType());
            stored.setSubscribed(true);
            FollowTopic.storeFollowingsToPref(RuntimeEnvironment.getApplication(), stored);
        }
    }

    public static void pumpUntil(Callable<Boolean> done) throws Exception {
        // Allows up to 100 rounds of 100 ms looper time plus a 30 ms real sleep, about 10 s of
        // looper time. The sleep gives worker threads time to progress, because idleFor only runs
        // main-looper tasks. done is checked before each round and once more in the assert.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Runs each FollowIntentService request started so far on a worker thread, as IntentService
     * does, and delivers what it broadcasts. Answers the last request run.
     */
    public static Intent runFollowService() throws Exception {
        Intent last = null;
        Intent intent;
        // getNextStartedService consumes each intent it returns, so every request runs once, and
        // intents for other services are dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!FollowIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            final Intent request = intent;
            // create() runs the service's onCreate, then onHandleIntent is called directly on the
            // worker instead of going through onStartCommand.
            final FollowIntentService service = Robolectric.buildService(FollowIntentService.class, request).create().get();
            final AtomicReference<Throwable> failure = new AtomicReference<>();
            // Any Throwable is caught and kept so that a failure on the worker thread fails the
            // test on this thread instead of being lost.
            Thread worker = new Thread(() -> {
                try {
                    service.onHandleIntent(request);
                } catch (Throwable t) {
                    failure.set(t);
                }
            });
            worker.start();
            // The main looper is pumped while waiting, so work the service hands to the main
            // thread can run before the worker ends.
            pumpUntil(() -> !worker.isAlive());
            if (failure.get() != null) {
                throw new AssertionError(failure.get());
            }
            // One more idle delivers what the service broadcast just before it finished.
            shadowOf(Looper.getMainLooper()).idle();
            last = request;
        }
        // The result is null when no FollowIntentService request was queued.
        return last;
    }
}
