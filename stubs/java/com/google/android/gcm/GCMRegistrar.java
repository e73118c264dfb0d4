// Stand-in for the legacy GCM client's registrar (com.google.android.gcm.GCMRegistrar), written
// from its caller RegistrationUtil: checkDevice and checkManifest check the device and the app's
// manifest, getRegistrationId answers the stored registration id, register registers and
// unregister unregisters. Registering and unregistering finish later on the main
// looper: the id (derived from the sender ids, the app's package and this install) is stored or
// cleared, and the result goes to each GCMBaseIntentService the app declares.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";

    /** The action of the intents that carry a registration result to the app's service. */
    static final String ACTION_REGISTRATION = "com.google.android.gcm.REGISTRATION_RESULT";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "gcm_registrar_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_SENDER_IDS = "sender_ids";
    private static final String KEY_INSTALL_ID = "install_id";

    private GCMRegistrar() {
    }

    /** Checks that the device can take push messages for this app. */
    public static void checkDevice(Context context) {
        try {
            // Looks up only the app's own package; the library also rejects devices without the
            // Google Services Framework.
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("the device does not know " + context.getPackageName());
        }
    }

    /** Checks that the app's manifest declares a service to take the registration results. */
    public static void checkManifest(Context context) {
        // Checks only for a result service; the library checks the manifest's permissions and
        // broadcast receiver instead.
        if (resultServices(context).isEmpty()) {
            throw new IllegalStateException("the manifest declares no GCMBaseIntentService");
        }
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        // The library also answers "" once the app's version has changed since registering; this
        // stub keeps the id.
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /** Starts registering for messages from the sender ids; the result comes later. */
    public static void register(Context context, final String... senderIds) {
        final Context app = application(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent(ACTION_REGISTRATION);
                // No or blank sender ids end in an error result here; the library throws
                // IllegalArgumentException at the call.
                if (senderIds == null || senderIds.length == 0 || TextUtils.join("", senderIds).trim().length() == 0) {
                    result.putExtra(EXTRA_ERROR, "no sender id");
                } else {
                    SharedPreferences prefs = prefs(app);
                    String senders = TextUtils.join(",", senderIds);
                    String installId = prefs.getString(KEY_INSTALL_ID, null);
                    if (installId == null) {
                        installId = UUID.randomUUID().toString();
                    }
                    String registrationId = derive(senders + "|" + app.getPackageName() + "|" + installId);
                    prefs.edit().putString(KEY_INSTALL_ID, installId).putString(KEY_SENDER_IDS, senders)
                            .putString(KEY_REGISTRATION_ID, registrationId).commit();
                    result.putExtra(EXTRA_REGISTRATION_ID, registrationId);
                }
                deliver(app, result);
            }
        });
    }

    /** Starts unregistering; the stored id is cleared and the result comes later. */
    public static void unregister(Context context) {
        final Context app = application(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = prefs(app);
                String registrationId = prefs.getString(KEY_REGISTRATION_ID, "");
                prefs.edit().remove(KEY_REGISTRATION_ID).remove(KEY_SENDER_IDS).commit();
                deliver(app, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, registrationId));
            }
        });
    }

    /** The sender ids of the current registration (none when unregistered). */
    static String[] senderIds(Context context) {
        String senders = prefs(context).getString(KEY_SENDER_IDS, "");
        return senders.length() == 0 ? new String[0] : senders.split(",");
    }

    private static void deliver(Context context, Intent result) {
        List<String> services = resultServices(context);
        if (services.isEmpty()) {
            Log.w(TAG, "no GCMBaseIntentService declared; result dropped: " + result.getExtras());
        }
        for (String service : services) {
            context.startService(new Intent(result).setClassName(context, service));
        }
    }

    private static List<String> resultServices(Context context) {
        List<String> names = new ArrayList<String>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    try {
                        Class<?> type = Class.forName(service.name, false, context.getClassLoader());
                        if (GCMBaseIntentService.class.isAssignableFrom(type)) {
                            names.add(service.name);
                        }
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "declared service not found: " + service.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "package not found: " + context.getPackageName());
        }
        return names;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Context application(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static String derive(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
