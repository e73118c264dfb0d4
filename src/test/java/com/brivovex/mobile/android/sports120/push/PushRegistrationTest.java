/*
 * Checks push registration against the device's Play services. A registration id, obtained off the
 * main thread, is saved in the default preferences together with the app version. isRegistered
 * holds only while the stored version equals the current one, so a lower stored version forces a
 * new registration that overwrites both values. Without the Play services shadow, register fails
 * with GooglePlayServiceUnavailableException and stores nothing. SettingsActivity's push id dialog
 * shows the stored id.
 */
package com.brivovex.mobile.android.sports120.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brivovex.mobile.android.pushservice.v2.PushRegistration;
import com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.follow.ListsTestSupport;
import com.brivovex.mobile.android.sports120.follow.ShadowGooglePlayServicesUtil;
import com.brivovex.mobile.android.sports120.settings.SettingsActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Obtaining, storing and renewing the push registration id, and showing it in Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private SharedPreferences prefs;
    private int appVersion;

    @Before
    public void setUp() {
        ListsTestSupport.freshStart();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // This is the current version, and tests write appVersion - 1 to make a stored id look
        // like it came from an older install.
        appVersion = Sports120Application.getInstance().getAppVersion();
    }

    /** Registration blocks, so the app runs it off the main thread; so does the test. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // Each call gets its own thread, shut down in finally. Future.get blocks until the work
        // ends and wraps any exception in an ExecutionException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = worker.submit(work);
            return result.get();
        } finally {
            worker.shutdown();
        }
    }

    @Test
    @Config(shadows = ShadowGooglePlayServicesUtil.class)
    public void registrationIdIsStoredWithTheAppVersionAndRenewedAfterAnUpgrade() throws Exception {
        String id = offMain(() -> new GooglePushMessagingFlow().getRegistrationId());
        assertNotNull(id);
        assertEquals(id, prefs.getString(PushRegistration.GCM_REGISTER_ID_KEY, null));
        assertEquals(appVersion, prefs.getInt(Sports120PushRegistration.REGISTER_ID_VERSION_KEY, -1));
        // The registration counts as current because the stored version equals appVersion.
        assertTrue(new GooglePushMessagingFlow().isRegistered());

        // an id registered under an older version of the app is replaced by a new registration
        prefs.edit().putString(PushRegistration.GCM_REGISTER_ID_KEY, "id-of-the-old-version")
                .putInt(Sports120PushRegistration.REGISTER_ID_VERSION_KEY, appVersion - 1).commit();
        assertFalse(new GooglePushMessagingFlow().isRegistered());
        assertEquals(id, offMain(() -> new GooglePushMessagingFlow().getRegistrationId()));
        // The old id is gone from preferences, replaced by the new registration's id and the
        // current version.
        assertEquals(id, prefs.getString(PushRegistration.GCM_REGISTER_ID_KEY, null));
        assertEquals(appVersion, prefs.getInt(Sports120PushRegistration.REGISTER_ID_VERSION_KEY, -1));
    }

    @Test
    public void withoutPlayServicesRegistrationFailsWithTheirCodeAndStoresNothing() throws Exception {
        try {
            offMain(() -> new Sports120PushRegistration(RuntimeEnvironment.getApplication())
                    .register(Sports120PushMessagingFlow.gcmSenderId, appVersion));
            // This AssertionError is not an ExecutionException, so the catch below does not absorb
            // it.
            throw new AssertionError("registered without Play services");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof GooglePlayServiceUnavailableException);
            // 9 is the code the real check gives on this host, carried by the exception.
            assertEquals(9, ((GooglePlayServiceUnavailableException) e.getCause()).getErrorCode());
        }
        // Both defaults come back, showing that neither the id nor the version was written.
        assertNull(prefs.getString(PushRegistration.GCM_REGISTER_ID_KEY, null));
        assertEquals(-1, prefs.getInt(Sports120PushRegistration.REGISTER_ID_VERSION_KEY, -1));
    }

    @Test
    public void settingsPushIdDialogShowsTheStoredRegistrationId() {
        // The id is seeded with the current version, so the dialog has an id to read.
        prefs.edit().putString(PushRegistration.GCM_REGISTER_ID_KEY, "stored-registration-id")
                .putInt(Sports120PushRegistration.REGISTER_ID_VERSION_KEY, appVersion).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.openAppIdDialog();

        // Dialog shown by openAppIdDialog, found through the shadow's most recent dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("stored-registration-id", ((TextView) dialog.findViewById(R.id.tv_pushId)).getText().toString());
    }
}
