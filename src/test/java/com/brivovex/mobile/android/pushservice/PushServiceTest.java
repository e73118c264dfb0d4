/*
 * Tests both generations of the push client against the local server's push endpoints: the v2
 * PushMessagingFlow with its receiver and intent service, the older CloudNotificationService and
 * DC2NotificationService that register through GCMPushService, and the query strings built by the
 * request types. Results are checked by reading the server's stored subscription record for a
 * device id. Blocking flow calls run through offMain, and callback-style service calls go through
 * answer, which waits on the main looper for onSuccess or onError. Older registrations are
 * finished by hand: finishRegistration delivers the started result intent to the app's declared
 * GCMPushService subclass and waits for its registration id.
 */
package com.brivovex.mobile.android.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;

import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.identity.IdentityManager;
import com.brivovex.mobile.android.lib.bamnet_services.util.HttpCookieHelper;
import com.brivovex.mobile.android.pushservice.model.ChannelEventModel;
import com.brivovex.mobile.android.pushservice.model.SubscriberModel;
import com.brivovex.mobile.android.pushservice.requesttype.DeactivatePushIdRequestType;
import com.brivovex.mobile.android.pushservice.requesttype.RequestType;
import com.brivovex.mobile.android.pushservice.requesttype.SubscriptionRequestType;
import com.brivovex.mobile.android.pushservice.service.CloudNotificationService;
import com.brivovex.mobile.android.pushservice.service.DC2NotificationService;
import com.brivovex.mobile.android.pushservice.service.GCMPushService;
import com.brivovex.mobile.android.pushservice.service.MLBNotificationServices;
import com.brivovex.mobile.android.pushservice.util.PushServiceUtil;
import com.brivovex.mobile.android.pushservice.util.RegistrationUtil;
import com.brivovex.mobile.android.pushservice.v2.Info;
import com.brivovex.mobile.android.pushservice.v2.PushIntentService;
import com.brivovex.mobile.android.pushservice.v2.PushMessagingFlow;
import com.brivovex.mobile.android.pushservice.v2.PushMessagingReceiver;
import com.brivovex.mobile.android.pushservice.v2.PushRegistration;
import com.brivovex.mobile.android.sports120.follow.ListsTestSupport;
import com.brivovex.mobile.android.sports120.follow.ShadowGooglePlayServicesUtil;
import com.brivovex.standin.StandInServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The push library's flows, services, tasks and request types against the stand-in server's push
 * services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class PushServiceTest {

    private static final String SENDER = "120120120120";
    private static final String API_KEY = "sports120-push-key";
    /**
     * The server stores channel keys prefixed with this code and a dot, as the v2 test's lookup of
     * "sports120.scores" shows.
     */
    private static final String CAMPAIGN = "sports120";
    /**
     * The broadcast action the v2 receiver is registered for.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private Application app;

    @Before
    public void setUp() {
        ListsTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a new set on every call; comparisons with it rely on ChannelEventModel equality, with
     * two channels of one event each.
     */
    private static Set<ChannelEventModel> channels() {
        return new HashSet<>(Arrays.asList(new ChannelEventModel("scores").withEvent("final"),
                new ChannelEventModel("news").withEvent("breaking")));
    }

    /**
     * The server's stored subscription for a device id; the tests read its pushId, channels and
     * canceled fields.
     */
    private static JSONObject record(String deviceId) throws Exception {
        return new JSONObject(StandInServer.pushSubscription(deviceId));
    }

    /** The flow's calls block, so the app makes them off the main thread; so does the test. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // A fresh single-thread executor per call, shut down in finally; get() rethrows any
        // failure as ExecutionException, which fails the test.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdown();
        }
    }

    private interface Request {
        boolean send(OnResponse onResponse) throws Exception;
    }

    /** Sends the request and waits for the task's answer on the main looper (an error is the answer). */
    private static Object answer(Request request) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        OnResponse onResponse = new OnResponse() {
            @Override
            public void onSuccess(Object obj, Map<?, ?> params) {
                // A null success is stored as "null" so that the non-null wait still ends; errors
                // are returned rather than thrown, so a caller casting to JSONObject fails on
                // them.
                answer.set(obj == null ? "null" : obj);
            }

            @Override
            public void onError(Exception error, Map<?, ?> params) {
                answer.set(error);
            }
        };
        // send returns false when no request went out, such as a subscribe before any registration
        // id, and then no callback would ever come.
        assertTrue("nothing was sent", request.send(onResponse));
        ListsTestSupport.pumpUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** The app's GCM service, as a user of the library declares it. */
    public static class AppGcmService extends GCMPushService {
        /**
         * Volatile because the service writes it during startCommand while pumpUntil reads it in
         * the wait loop.
         */
        static volatile String registrationId;

        public AppGcmService() {
            // The sender id is set in the constructor, so every instance the framework builds
            // carries it.
            senderId = SENDER;
        }

        @Override
        protected MLBNotificationServices createNotificationServices() {
            // Built with the same keys the test uses, so records made through this service match
            // what the tests look up.
            return new CloudNotificationService(this, SENDER, API_KEY, CAMPAIGN);
        }

        @Override
        protected void onMessage(Context context, Intent intent) {
        }

        @Override
        protected void onRegistered(Context context, String id) {
            registrationId = id;
        }

        @Override
        protected void onUnregistered(Context context, String id) {
            registrationId = null;
        }

        @Override
        protected void onError(Context context, String errorId) {
        }
    }

    /** A receiver and service of the v2 library, as a user of the library writes them. */
    public static class AppPushReceiver extends PushMessagingReceiver {
        @Override
        public String getServiceClassName(Context context) {
            // Tells the receiver which intent service to start with the incoming message.
            return AppPushService.class.getName();
        }
    }

    public static class AppPushService extends PushIntentService {
        /**
         * Volatile because it is written when the service handles the message and read by the test
         * thread afterwards.
         */
        static volatile String handled;

        public AppPushService() {
            super("AppPushService");
        }

        @Override
        protected void handleMessage(Context context, Intent intent) {
            // Keeps the "aps" extra so the test can check the broadcast's payload reached the
            // service.
            handled = intent.getStringExtra("aps");
        }

        @Override
        protected void handleError(Context context, String errorMessage) {
        }
    }

    /** Declares the app's GCM service, as the legacy client needs. */
    private void declareAppGcmService() {
        ServiceInfo declared = new ServiceInfo();
        declared.name = AppGcmService.class.getName();
        declared.packageName = app.getPackageName();
        // Robolectric's package manager must list the service for the registration answer to be
        // addressed to it; the id is reset so the next wait sees a new one.
        shadowOf(app.getPackageManager()).addOrUpdateService(declared);
        AppGcmService.registrationId = null;
    }

    /** Lets a started legacy registration finish: its answer reaches the declared service. */
    private String finishRegistration() throws Exception {
        // Idling runs the queued main-looper work that starts the result intent, and
        // getNextStartedService takes the first intent queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(app).getNextStartedService();
        assertEquals(AppGcmService.class.getName(), result.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built and given
        // the intent with flags 0 and start id 1.
        Robolectric.buildService(AppGcmService.class, result).create().startCommand(0, 1);
        ListsTestSupport.pumpUntil(() -> AppGcmService.registrationId != null);
        // The id the service heard must also be the one RegistrationUtil stored.
        assertEquals(AppGcmService.registrationId, RegistrationUtil.getRegistrationId(app));
        return AppGcmService.registrationId;
    }

    @Test
    public void v2FlowSubscribesDeactivatesReactivatesAndReadsTheSubscription() throws Exception {
        PushMessagingFlow flow = new PushMessagingFlow(app, SENDER, API_KEY, CAMPAIGN);
        assertTrue(new Info(offMain(() -> flow.subscribe(PushMessagingFlow.ACTION_CREATE, channels()))).isSuccessful());

        PushRegistration registration = new PushRegistration(app);
        // The device id under which the server keeps this installation's record.
        String deviceId = registration.getOrCreateDeviceId();
        JSONObject stored = record(deviceId);
        assertEquals(registration.getRegistrationId(), stored.getString("pushId"));
        assertEquals("[\"final\"]", stored.getJSONObject("channels").getJSONObject("sports120.scores").getJSONArray("events").toString());

        // unsubscribe marks the record canceled, reactivate clears the mark, and getInfo then
        // shows both channels still kept.
        offMain(flow::unsubscribe);
        assertTrue(record(deviceId).getBoolean("canceled"));
        offMain(flow::reactivate);
        Info info = new Info(offMain(flow::getInfo));
        assertFalse(info.getCanceled());
        assertEquals(2, info.getChannels().size());
    }

    @Test
    public void v2ReceiverHandsADataMessageToItsServiceUnderAWakeLockThatIsReleased() throws Exception {
        // Not exported, with the broadcast limited to the app's package by setPackage, so it still
        // reaches this receiver.
        app.registerReceiver(new AppPushReceiver(), new IntentFilter(RECEIVE), Context.RECEIVER_NOT_EXPORTED);
        app.sendOrderedBroadcast(new Intent(RECEIVE).setPackage(app.getPackageName()).putExtra("aps", "{}"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppPushService.class.getName(), started.getComponent().getClassName());
        // The receiver holds a wake lock from the moment it starts the service.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        AppPushService.handled = null;
        Robolectric.buildService(AppPushService.class, started).create().startCommand(0, 1);
        // The lock is released only after the service has run, so waiting for release also waits
        // for handleMessage.
        ListsTestSupport.pumpUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("{}", AppPushService.handled);
    }

    @Test
    public void cloudServiceRegistersThroughTheLegacyClientThenSubscribesReadsAndCancels() throws Exception {
        declareAppGcmService();
        CloudNotificationService service = new CloudNotificationService(app, SENDER, API_KEY, CAMPAIGN);
        // With no registration id yet, the request is not sent and false is returned.
        assertFalse(service.getSubscriberInfo(null));
        // no registration id yet: the service starts registering and sends nothing
        assertFalse(service.subscribe(MLBNotificationServices.ACTION_CREATE, null, channels()));
        String regId = finishRegistration();

        JSONObject reply = (JSONObject) answer(r -> service.subscribe(MLBNotificationServices.ACTION_CREATE, r, channels()));
        assertTrue(reply.getBoolean("success"));
        // The subscribe stored its device id, which is the key of the server record whose pushId
        // must equal the registration id.
        String deviceId = PushServiceUtil.getStoredDeviceId(app);
        assertEquals(regId, record(deviceId).getString("pushId"));

        SubscriberModel subscriber = PushServiceUtil.parseSubscriber((JSONObject) answer(r -> service.getSubscriberInfo(r)));
        // Channels come back without the campaign prefix, so they equal the set that was sent.
        assertEquals(channels(), subscriber.getChannelEventModels());

        // manualUnsubscribe sets canceled on the record and activate clears it again.
        answer(r -> service.manualUnsubscribe(r));
        assertTrue(record(deviceId).getBoolean("canceled"));
        answer(r -> service.activate(r));
        assertFalse(record(deviceId).getBoolean("canceled"));
    }

    @Test
    public void dc2ServiceSubscribesReadsAndClearsWithTheSignedInIdentityCookies() throws Exception {
        declareAppGcmService();
        // Null means registration has started and the id will arrive later through the declared
        // service.
        assertNull(RegistrationUtil.register(app, SENDER));
        String regId = finishRegistration();
        DC2NotificationService service = new DC2NotificationService(app, SENDER, API_KEY, CAMPAIGN);
        // without the identity's cookies the service refuses
        HttpCookieHelper.getInstance().clearCookies();
        Object refused = answer(r -> service.subscribe(MLBNotificationServices.ACTION_UPDATE, r, channels(), regId));
        // The refusal arrives through onSuccess as a reply whose success is false, not as an
        // error.
        assertFalse(((JSONObject) refused).getBoolean("success"));

        HttpCookieHelper.getInstance().addFilter("ipid");
        HttpCookieHelper.getInstance().addFilter("fprt");
        // With the helper filtering the ipid and fprt cookies, registering a device identity off
        // the main thread sets them, and the same subscribe then succeeds.
        offMain(() -> IdentityManager.getInstance().registerDeviceIdentity("dc2-device"));
        JSONObject reply = (JSONObject) answer(r -> service.subscribe(MLBNotificationServices.ACTION_UPDATE, r, channels(), regId));
        assertTrue(reply.getBoolean("success"));

        SubscriberModel subscriber = PushServiceUtil.parseSubscriber((JSONObject) answer(r -> service.getSubscriberInfo(r)));
        assertEquals(channels(), subscriber.getChannelEventModels());
        // The subscription's pushId is the registration id passed to subscribe.
        assertEquals(regId, subscriber.getPushId());

        answer(r -> service.unsubscribe(r, regId));
        // Unsubscribing here empties the record's channels object instead of marking it canceled.
        assertEquals(0, record(PushServiceUtil.getStoredDeviceId(app)).getJSONObject("channels").length());
    }

    @Test
    public void requestBodiesCarryTheOperationTheIdsAndTheEncodedSettings() throws Exception {
        SubscriptionRequestType create = new SubscriptionRequestType("k", "c", "d", "p", RequestType.Request.CREATE);
        create.addChannelEventModel(new ChannelEventModel("scores").withEvent("final"));
        String body = create.buildQueryString();
        // The operation flag comes first, followed by apiKey, campaignCode and deviceId in that
        // order, and the encoded settings last.
        assertTrue(body, body.startsWith("create=true&apiKey=k&campaignCode=c&deviceId=d&pushSettings="));
        // "pushSettings=" is 13 characters long, so the substring starts at the value, and
        // Uri.decode undoes its URL encoding.
        JSONObject settings = new JSONObject(Uri.decode(body.substring(body.indexOf("pushSettings=") + 13)));
        assertEquals("p", settings.getString("pushId"));
        assertEquals("Android", settings.getString("os"));
        // Channels in the request body carry no campaign prefix, unlike the keys in the server's
        // stored record.
        assertEquals("{\"scores\":{\"events\":[\"final\"]}}", settings.getJSONObject("channels").toString());

        // ACTIVATE writes switchon=true, and the deactivate type adds the push id after the device
        // id.
        assertEquals("switchon=true&apiKey=k&campaignCode=c&deviceId=d", new RequestType("k", "c", "d", RequestType.Request.ACTIVATE).buildQueryString());
        assertEquals("deactivate_pushid=true&apiKey=k&campaignCode=c&deviceId=d&pushId=p", new DeactivatePushIdRequestType("k", "c", "d", "p").buildQueryString());

        SubscriberModel subscriber = PushServiceUtil.parseSubscriber(new JSONObject(
                "{\"canceled\":true,\"pushId\":\"p\",\"campaignCode\":\"c\",\"channels\":{\"c.scores\":{\"events\":[\"final\"]}}}"));
        assertTrue(subscriber.isCancelled());
        // With campaignCode "c", the stored key "c.scores" parses back to the channel "scores",
        // and canceled maps to isCancelled.
        assertEquals(new HashSet<>(Arrays.asList(new ChannelEventModel("scores").withEvent("final"))), subscriber.getChannelEventModels());
        // a device with no subscriptions: no "channels" object, no channels
        assertTrue(PushServiceUtil.parseSubscriber(new JSONObject("{\"pushId\":\"p\"}")).getChannelEventModels().isEmpty());
    }
}
