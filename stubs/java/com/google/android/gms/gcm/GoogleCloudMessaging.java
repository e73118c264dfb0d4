// Stand-in for Google Play services' push-messaging client
// (com.google.android.gms.gcm.GoogleCloudMessaging), written from its callers (PushRegistration,
// PushMessagingReceiver, Sports120WakefulPushMessagingReceiver, Sports120PushIntentService).
// register answers a registration id derived from the sender ids, the app's package and this
// install, stored so that it stays the same; deliverMessage hands a data message to the app as the
// ordered broadcast its push receiver declares (action com.google.android.c2dm.intent.RECEIVE). The
// app's own process can't hold the permission that receiver asks of the push service, so the
// stand-in registers each declared receiver with the app's process once and sends to it there.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** The type of a data message for the app. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /** The action of the broadcast that carries a message to the app's push receiver. */
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String PREFS = "gcm_standin";
    private static final String KEY_INSTALL_ID = "install_id";
    private static final String KEY_REGISTRATION_PREFIX = "registration_id:";

    private static GoogleCloudMessaging instance;

    private Context context;
    /** The declared receivers already registered, and the context they were registered with. */
    private final Set<String> listening = new HashSet<String>();
    private Context listeningContext;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        if (context != null) {
            Context application = context.getApplicationContext();
            instance.context = application != null ? application : context;
        }
        return instance;
    }

    /** The type of the push message that intent carries, or null if it carries none. */
    public String getMessageType(Intent intent) {
        // The message_type extra is ignored, so every RECEIVE intent is a data message here; the
        // library answers that extra when present.
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            return MESSAGE_TYPE_MESSAGE;
        }
        return null;
    }

    /**
     * Registers the app for messages from the sender ids and answers its registration id, the same
     * one on every call for the same senders. Blocks, so it refuses the main thread.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        for (String senderId : senderIds) {
            if (senderId == null || senderId.trim().length() == 0) {
                throw new IOException("blank sender id");
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("register blocks and must not run on the main thread");
        }
        if (context == null) {
            throw new IOException("no context to register");
        }
        String senders = TextUtils.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = KEY_REGISTRATION_PREFIX + senders;
        String registrationId = prefs.getString(key, null);
        if (registrationId == null) {
            String installId = prefs.getString(KEY_INSTALL_ID, null);
            if (installId == null) {
                installId = UUID.randomUUID().toString();
            }
            registrationId = derive(senders + "|" + context.getPackageName() + "|" + installId);
            prefs.edit().putString(KEY_INSTALL_ID, installId).putString(key, registrationId).commit();
        }
        return registrationId;
    }

    /** Hands a data message to the app, as the ordered broadcast its push receiver declares. */
    public synchronized void deliverMessage(Bundle data) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(packageName);
        intent.addCategory(packageName);
        if (data != null) {
            intent.putExtras(data);
        }
        if (listeningContext != context) {
            listening.clear();
            listeningContext = context;
        }
        for (ResolveInfo declared : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            String name = declared.activityInfo.name;
            if (listening.add(name)) {
                IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
                filter.addCategory(packageName);
                BroadcastReceiver receiver = newReceiver(name);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter);
                }
            }
        }
        context.sendOrderedBroadcast(intent, null);
    }

    private BroadcastReceiver newReceiver(String className) {
        try {
            return (BroadcastReceiver) Class.forName(className, true, context.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't make the declared receiver " + className, e);
        }
    }

    private static String derive(String seed) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("no digest", e);
        }
    }
}
