/*
 * Delivers push bundles through GoogleCloudMessaging.deliverMessage and follows them as the system
 * would. The receiver starts Sports120PushIntentService while holding a wake lock, the service
 * runs on its own thread and posts a notification, and the notification's content intent is
 * inspected and sent. A numeric segment id routes through TimelineActivity to
 * VideoNotificationActivity, "live" routes to LiveShareResolverActivity, and no segment id routes
 * to SplashActivity. With notifications turned off in preferences, the service still runs and
 * releases the lock but posts nothing.
 */
package com.brivovex.mobile.android.sports120.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.sports120.LiveShareResolverActivity;
import com.brivovex.mobile.android.sports120.SplashActivity;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.SegmentCarrier;
import com.brivovex.mobile.android.sports120.timeline.TimelineActivity;
import com.brivovex.mobile.android.sports120.util.MessageUtil;
import com.brivovex.mobile.android.sports120.videoplayer.VideoNotificationActivity;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;
import com.brivovex.standin.StandInServer;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * A push reaches the app as the broadcast its receiver declares, the service posts the
 * notification, and a tap opens the screen the segment id names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        StandInServer.start();
        // The cache is cleared so that segment lookups reach the server instead of reusing results
        // from an earlier test.
        DataCacher.getInstance().clearCache();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * body is spliced into the JSON text as is, so it must not contain quotes or backslashes. A
     * null segmentId leaves the key out entirely.
     */
    private static Bundle push(String body, String segmentId) {
        Bundle data = new Bundle();
        data.putString(NotificationMessage.APS_KEY, "{\"alert\":{\"body\":\"" + body + "\"}}");
        if (segmentId != null) {
            data.putString(NotificationMessage.SEGMENT_ID_EXTRA, segmentId);
        }
        return data;
    }

    /** Delivers the push and lets the service the receiver starts run, as the system would. */
    private Notification deliver(Bundle data) throws Exception {
        // A snapshot is taken first so that removeAll leaves only what this delivery posted, and
        // the method returns the first new notification, or null when there is none.
        List<Notification> before = shadowOf(notifications).getAllNotifications();
        GoogleCloudMessaging.getInstance(app).deliverMessage(data);
        // Idling runs the receiver that the delivered broadcast reaches.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Sports120PushIntentService.class.getName(), started.getComponent().getClassName());
        // The lock must already be held when the service is started, which shows the receiver
        // acquired it.
        assertTrue(wakeLockHeld());
        run(started);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        posted.removeAll(before);
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** Starts the service with the intent; it works on its own thread and must release the wake lock. */
    private static void run(Intent intent) throws Exception {
        // The service finishes on its own thread, so its end is observed through the wake lock:
        // polling for up to 200 × 25 ms, or 5 s, until the lock is released.
        Robolectric.buildService(Sports120PushIntentService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 200 && wakeLockHeld(); i++) {
            Thread.sleep(25);
        }
        assertFalse("the wake lock is still held", wakeLockHeld());
    }

    private static boolean wakeLockHeld() {
        // Only the most recently created lock is checked, and it is null when none has been
        // created.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld();
    }

    private static List<String> targets(Notification n) {
        List<String> names = new ArrayList<>();
        // These are the intents saved in the PendingIntent, in order, and the last one is the
        // screen a tap opens.
        for (Intent intent : shadowOf(n.contentIntent).getSavedIntents()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void pushIsPostedGroupedOnAChannelAndOpensTheVideoThroughTheTimeline() throws Exception {
        Notification n = deliver(push("Quinn scores late", "120000102"));

        assertEquals("Quinn scores late", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MessageUtil.getMessage("push_notification_title_video"), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("GroupPush", n.getGroup());
        assertNotNull(notifications.getNotificationChannel(n.getChannelId()));
        // TimelineActivity comes first and VideoNotificationActivity last, so the tap opens the
        // video screen with the timeline underneath.
        assertEquals(Arrays.asList(TimelineActivity.class.getName(), VideoNotificationActivity.class.getName()), targets(n));

        n.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoNotificationActivity.class.getName(), open.getComponent().getClassName());
        // The screen looks up the segment before starting the player, so the loop polls for up to
        // 100 rounds of looper time and real sleep.
        VideoNotificationActivity screen = Robolectric.buildActivity(VideoNotificationActivity.class, open).setup().get();
        Intent play = null;
        for (int i = 0; i < 100 && (play = shadowOf(screen).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        List<SegmentCarrier> playlist = play.getParcelableArrayListExtra(VideoPlayerActivity.EXTRA_SEGMENT_LIST);
        // EXTRA_SEGMENT_POS indexes the playlist, and its -1 default would make get throw if the
        // position were missing.
        assertEquals("120000102", playlist.get(play.getIntExtra(VideoPlayerActivity.EXTRA_SEGMENT_POS, -1)).getSegment_id());
    }

    @Test
    public void notificationRoutesByOneSegmentIdAndEveryPathReleasesTheWakeLock() throws Exception {
        assertEquals(Arrays.asList(LiveShareResolverActivity.class.getName()), targets(deliver(push("On air", "live"))));
        // With no segment id, the push opens SplashActivity and gets the general title instead of
        // the video title.
        Notification general = deliver(push("Big news", null));
        assertEquals(Arrays.asList(SplashActivity.class.getName()), targets(general));
        assertEquals(MessageUtil.getMessage("push_notification_title"), general.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // commit writes the preference before the next delivery reads it.
        app.getSharedPreferences(FollowTopic.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(FollowTopic.PREF_NOTIFICATIONS, false).commit();
        // deliver still asserts that the service started and the wake lock was released, so this
        // path is checked as well.
        assertNull(deliver(push("Muted", "120000102")));
    }
}
