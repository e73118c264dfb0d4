/*
 * Exercises the identity manager, the background tasks, the profile manager and the request
 * singleton against the local server. The tests cover device registration and cookies, sign-in,
 * encrypted credential storage, feature lookups and their error codes, purchase fulfilment,
 * identity merging, password reset, profiles and opt-in. setUp resets the server and clears every
 * singleton's stored state (factory and data caches, cookies, stored identity and profile), so no
 * session carries over between tests. Tasks are AsyncTasks: run executes one and pumps the main
 * looper until the Recorder it was built with hears onSuccess or onError after onStart. expect
 * runs a blocking call and checks the type of the BamnetException it throws.
 */
package com.brivovex.mobile.android.lib.bamnet_services.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brivovex.mobile.android.lib.bamnet_services.R;
import com.brivovex.mobile.android.lib.bamnet_services.data.BamnetRequest;
import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestFactory;
import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.data.cache.DataCacher;
import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.InvalidCredentialsException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.InvalidFingerprintException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.SingleSignonException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.InvalidIdentityFulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.InvalidReceiptFulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.identity.IdentityNotFoundException;
import com.brivovex.mobile.android.lib.bamnet_services.tasks.MlbLoginTask;
import com.brivovex.mobile.android.lib.bamnet_services.tasks.MlbPasswordResetTask;
import com.brivovex.mobile.android.lib.bamnet_services.tasks.RefreshIdentityFeaturesTask;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.DeviceHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.HttpCookieHelper;
import com.brivovex.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The library's identity, entitlement, purchase, linking and account calls against the stand-in sign-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdentityServicesTest {

    /**
     * The server accepts this account with the password "secret" and rejects "wrong", as the login
     * test shows.
     */
    private static final String EMAIL = "fan@example.test";
    /**
     * The feature context passed both to getFeatures and to the server's grant and payment setup,
     * so the two must match.
     */
    private static final String CONTEXT = "MLBTV";

    private Application app;
    private IdentityManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The context is installed before any singleton is touched, so every clear below runs with
        // the Robolectric application available.
        ContextProvider.setContext(app);
        StandInServer.start();
        StandInServer.reset();
        DataRequestFactory.clearCache();
        DataCacher.getInstance().clearCache();
        HttpCookieHelper.getInstance().clearCookies();
        manager = IdentityManager.getInstance();
        manager.clearIdentity();
        ProfileManager.getInstance().clearProfile();
    }

    @Test
    public void deviceIdentityIsRegisteredOnceStoredAndItsCookiesKept() throws Exception {
        // With no stored identity, getDeviceIdentity registers one; the assertions check its id,
        // its uuid credential, the stored preference and the two cookies it leaves behind.
        DeviceIdentity device = manager.getDeviceIdentity();
        assertNotNull(device.getId());
        assertEquals(DeviceHelper.getOrCreateUuid(), device.getCredentials().get(DeviceIdentity.DEVICE_ID_KEY));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("identity_device_key", "").contains(device.getId()));
        // The cookie helper returns each cookie as "name=value", so the expected strings join the
        // name with the identity's value.
        assertEquals("ipid=" + device.getId(), HttpCookieHelper.getInstance().getCookie("ipid"));
        assertEquals("fprt=" + device.getFingerprint(), HttpCookieHelper.getInstance().getCookie("fprt"));

        // a second registration of the same device logs in to the same identity point
        DeviceIdentity again = manager.registerDeviceIdentity(DeviceHelper.getOrCreateUuid());
        assertEquals(device.getId(), again.getId());
        // Registering again replaces the manager's device identity with the new object, although
        // the id stays the same.
        assertSame(again, manager.getDeviceIdentity());
    }

    @Test
    public void savedCarrierNameIsKeptInAirplaneMode() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Robolectric's shadow telephony manager lets the test set the operator name that
        // DeviceHelper reads.
        phone.setNetworkOperatorName("Carrier");
        // This first call must happen while the name is live, because the value kept for airplane
        // mode is the one read here.
        assertEquals("Carrier", DeviceHelper.getNetworkOperatorName());
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        phone.setNetworkOperatorName("");
        // With airplane mode on and the live name empty, the name read earlier is returned.
        assertEquals("Carrier", DeviceHelper.getNetworkOperatorName());
    }

    @Test
    public void loginTaskSignsInAndReportsWrongCredentials() throws Exception {
        // run hands back the task's Recorder; a successful sign-in gives TRUE and leaves a user
        // identity with an id.
        Recorder ok = run(new MlbLoginTask(new Recorder()), new UserCredentials(EMAIL, "secret"));
        assertEquals(Boolean.TRUE, ok.result);
        assertNotNull(manager.getUserIdentity(null).getId());

        Recorder wrong = run(new MlbLoginTask(new Recorder()), new UserCredentials(EMAIL, "wrong"));
        assertTrue(String.valueOf(wrong.error), wrong.error instanceof InvalidCredentialsException);
        // The failed sign-in also clears the user kept by the earlier successful one, whether the
        // lookup passes null or credentials with an empty password.
        assertNull(manager.getUserIdentity(null));
        assertNull(manager.getUserIdentity(new UserCredentials(EMAIL, "")));
    }

    @Test
    public void credentialsAreStoredEncryptedAndReadBack() throws Exception {
        manager.authenticateUser(new UserCredentials(EMAIL, "secret"));
        // authenticateUser writes the user under this preference key, and neither the address nor
        // the password may appear in readable form.
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("identity_user_key", "");
        assertFalse(stored, stored.contains(EMAIL) || stored.contains("secret"));

        // Rebuilding the identity from the stored JSON gives back the original address and
        // password, so the stored form can be read back.
        UserIdentity read = new UserIdentity(new JSONObject(stored));
        assertEquals(EMAIL, read.getUserCredentials().getEmailAddress());
        assertEquals("secret", read.getUserCredentials().getPassword());
        // credentials handed back by the link service in plain text are read as they are
        UserCredentials plain = new UserCredentials(new JSONObject("{\"email\":\"a@b.test\",\"password\":\"p\",\"version\":\"plain\"}"));
        assertEquals("a@b.test", plain.getEmailAddress());
    }

    @Test
    public void featuresTaskFetchesOnlyGrantedFeatures() throws Exception {
        UserIdentity user = manager.authenticateUser(new UserCredentials(EMAIL, "secret"));
        // A fresh account has no features in this context until the server grants some.
        assertTrue(manager.getFeatures(user, CONTEXT).isEmpty());
        assertFalse(manager.hasFeature(new Feature("HD")));

        // The grant exists only on the server; the manager learns of it only through the task
        // below.
        StandInServer.grantFeatures(EMAIL, CONTEXT, "HD");
        Map<String, Object> params = new HashMap<>();
        // The task reads its identity and context from a params map under the task's own key
        // constants.
        params.put(RefreshIdentityFeaturesTask.FEATURE_IDENTITY_KEY, user);
        params.put(RefreshIdentityFeaturesTask.FEATURE_CONTEXT_KEY, CONTEXT);
        Recorder done = run(new RefreshIdentityFeaturesTask(new Recorder()), params);
        assertNull(done.error);
        assertTrue(((Identity) done.result).hasFeature(new Feature("HD")));
        assertTrue(manager.hasFeature(new Feature("HD")));
        // After the refresh, the manager reports the feature and lists exactly this user as its
        // holder.
        assertEquals(Arrays.asList(user), manager.getIdentitiesWithFeature(new Feature("HD")));
    }

    @Test
    public void featureStatusCodesBecomeExceptionsAndAnUnknownIdentityIsRenewed() throws Exception {
        UserIdentity user = manager.authenticateUser(new UserCredentials(EMAIL, "secret"));
        manager.getFeatures(user, CONTEXT);
        // The key from the first session is kept so it can be put back after a second session
        // makes it stale.
        String key = user.getSessionKey();
        // the same account signs in to the feature service elsewhere: this session key is stale
        UserIdentity elsewhere = new UserIdentity(user.getId(), user.getFingerprint(), user.getUserCredentials());
        // A second identity with the same id, fingerprint and credentials opens a new session for
        // the account.
        manager.getFeatures(elsewhere, CONTEXT);
        user.setSessionKey(key);
        expect(SingleSignonException.class, () -> manager.getFeatures(user, CONTEXT));

        user.setSessionKey("");
        String fingerprint = user.getFingerprint();
        // With the session key cleared and a wrong fingerprint, the service's answer becomes
        // InvalidFingerprintException.
        user.setFingerprint("forged");
        expect(InvalidFingerprintException.class, () -> manager.getFeatures(user, CONTEXT));

        // after the service forgot the identity point (-1000), the user is identified again and the call retried
        user.setFingerprint(fingerprint);
        // Resetting the server makes it forget the identity point, and the grant is made
        // afterwards so that it is present when the call is retried.
        StandInServer.reset();
        String oldId = user.getId();
        StandInServer.grantFeatures(EMAIL, CONTEXT, "HD");
        assertEquals("HD", manager.getFeatures(user, CONTEXT).get(0).getName());
        // The call succeeds and the user's id changes, so the manager identified the user again in
        // place and then retried the call.
        assertFalse(oldId.equals(user.getId()));

        // a device the service does not know is not found
        DeviceIdentity device = new DeviceIdentity("IP1", "FP1", "ANDROID_unknown");
        expect(IdentityNotFoundException.class, () -> manager.getFeatures(device, CONTEXT));
    }

    @Test
    public void fulfilmentIsRefusedUntilTheStoreReportsThePurchasePaid() throws Exception {
        UserIdentity user = manager.authenticateUser(new UserCredentials(EMAIL, "secret"));
        String deviceId = DeviceHelper.getOrCreateUuid();
        // Before the purchase is marked paid, fulfilment fails with a receipt error and leaves the
        // user unauthenticated and without features.
        expect(InvalidReceiptFulfillmentException.class, () -> manager.fulfillIdentity(user, "sku.season", deviceId));
        assertFalse(user.isAuthenticated());
        assertTrue(manager.getFeatures(user, CONTEXT).isEmpty());

        UserIdentity forged = new UserIdentity(user.getId(), "forged", user.getUserCredentials());
        // Even while the purchase is unpaid, a wrong fingerprint yields the identity error rather
        // than the receipt error.
        expect(InvalidIdentityFulfillmentException.class, () -> manager.fulfillIdentity(forged, "sku.season", deviceId));

        // Marking the sku paid in this context with feature "HD" is what lets the next fulfilment
        // succeed and grant the feature.
        StandInServer.setPaid("sku.season", CONTEXT, "HD");
        manager.fulfillIdentity(user, "sku.season", deviceId);
        assertTrue(user.isAuthenticated());
        assertEquals("HD", manager.getFeatures(user, CONTEXT).get(0).getName());
    }

    @Test
    public void linkingMakesTheSignedInUserThePrimaryIdentity() throws Exception {
        DeviceIdentity device = manager.getDeviceIdentity();
        manager.mergeIdentity(device);
        // With no other identity merged, the device becomes primary.
        assertSame(device, manager.getPrimaryIdentity());

        UserIdentity user = manager.authenticateUser(new UserCredentials(EMAIL, "secret"));
        // Merging a signed-in user afterwards replaces the device as primary, with type USER.
        manager.mergeIdentity(user);
        assertSame(user, manager.getPrimaryIdentity());
        assertEquals(BasicIdentityType.USER, manager.getPrimaryIdentityType());

        List<Identity> both = new ArrayList<Identity>(Arrays.asList(device));
        // Merging a list that holds only the device leaves the user as primary.
        manager.mergeIdentities(both);
        assertSame(user, manager.getPrimaryIdentity());
    }

    @Test
    public void passwordResetProfileAndOptIn() throws Exception {
        // A known address gives TRUE, an unknown one is reported with the connection-error string,
        // and a blank one with the invalid-email string.
        assertEquals(Boolean.TRUE, run(new MlbPasswordResetTask(new Recorder()), EMAIL).result);
        assertEquals(app.getString(R.string.passwordResetTask_ConnectionError),
                run(new MlbPasswordResetTask(new Recorder()), "nobody@example.test").error.getMessage());
        assertEquals(app.getString(R.string.passwordResetTask_InvalidEmail),
                run(new MlbPasswordResetTask(new Recorder()), " ").error.getMessage());

        UserIdentity user = manager.authenticateUser(new UserCredentials(EMAIL, "secret"));
        // a stored profile that cannot be read gives way to the service's
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("profile_key", "[]").commit();
        UserProfile profile = ProfileManager.getInstance().getProfile(user);
        assertEquals("annie", profile.getNickName());
        // The avatar URL is the class's base URL followed by the nickname-based file name.
        assertEquals(UserProfile.avatarBaseUrl + "annie.png", profile.getAvatarUrl());
        // a profile read from the service can be serialized, as an intent extra is
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(ProfileManager.getInstance().fetchProfileFromService(user));
        profile.setFirstName("Bea");
        BamnetRequest.getInstance().saveUserProfile(profile, user);
        // Fetching again from the service after the save shows the change was stored there, not
        // just in the local object.
        assertEquals("Bea", ProfileManager.getInstance().fetchProfileFromService(user).getFirstName());

        user.setOptIn(true);
        // With opt-in set, the subscribe call returns 1.
        assertEquals(1, BamnetRequest.getInstance().subscribeOptIn(user));
    }

    /**
     * Like Runnable but able to throw checked exceptions, so manager calls that declare them can
     * be written as lambdas.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * The AssertionError from fail() is not a BamnetException, so it escapes the catch; a
     * BamnetException of the wrong type fails isInstance; any other exception leaves the test.
     */
    private static void expect(Class<? extends BamnetException> type, Call call) throws Exception {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (BamnetException e) {
            assertTrue(e.toString(), type.isInstance(e));
        }
    }

    /** Runs a task as a caller would and pumps the main looper until its listener hears the end. */
    @SafeVarargs
    private static <P> Recorder run(AsyncTask<P, ?, ?> task, P... params) throws Exception {
        // Recorder.last is read before execute, so the task must be built with new Recorder() just
        // before run is called, as every caller here does.
        Recorder recorder = Recorder.last;
        task.execute(params);
        // Up to 400 rounds, each idling the main looper's clock by 25 ms and sleeping 25 ms of
        // real time for the background thread, which is about 10 s of waiting at most.
        for (int i = 0; i < 400 && !recorder.finished; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // Fails if no callback arrived in time, or if one arrived without onStart before it.
        assertTrue("task never reported", recorder.finished);
        return recorder;
    }

    /** The listener a task is made with (the last one created). */
    static class Recorder extends OnResponse {
        /**
         * Set by each constructor so that run can find the listener of the task just built.
         */
        static Recorder last;
        boolean started;
        boolean finished;
        Object result;
        Exception error;

        Recorder() {
            last = this;
        }

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onSuccess(Object obj, Map<?, ?> params) {
            result = obj;
            // finished copies started, so a success that is not preceded by onStart leaves
            // finished false.
            finished = started;
        }

        @Override
        public void onError(Exception e, Map<?, ?> params) {
            error = e;
            // As with success, an error counts as the end only after onStart.
            finished = started;
        }
    }
}
