package com.brivovex.mobile.android.pushservice.util;

import android.content.Context;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.google.android.gcm.GCMRegistrar;

/**
 * Utility for registering and unregistering for GCM
 *
 */
public class RegistrationUtil {
    private static String TAG = "RegistrationUtil";
    /**
     * Registers with GCM (google cloud messaging) using senderId
     *
     * @param applicationContext
     * @param senderId           Your application's sender id
     * @return registrationId. null with a null registrationId, then sender id is passed to GCM and in the future a registrationId will be available. Your application
     * (via a BroadcastReceiver) will pick up the GCMMessage
     */
    public static String register(Context applicationContext, String senderId) {
        // Returns null while registration is pending; the id arrives later through the GCM
        // broadcast.
        String result = null;
        // These two checks run first on every path, before any registrar lookup.
        GCMRegistrar.checkDevice(applicationContext);
        GCMRegistrar.checkManifest(applicationContext);

        final String regId = GCMRegistrar.getRegistrationId(applicationContext);
        // A blank or whitespace-only id counts as not registered.
        if (regId != null && regId.trim().length() > 0) {
            result = regId;
        } else {
            LogHelper.warn(TAG, "Registration id does not exist. Registering to GCM");
            LogHelper.debug(TAG, senderId);
            // Only starts an asynchronous registration; the result is not available on this call.
            GCMRegistrar.register(applicationContext, new String[]{senderId});
        }

        return result;
    }

    /**
     * Returns the GCM Registration Id if it is found, otherwise returns null. You must call register before calling this method.
     *
     * @param applicationContext
     * @return the registration Id found, otherwise null.
     */
    public static String getRegistrationId(Context applicationContext) {
        // Never registers. It only reads an id that already exists.
        String result = null;

        GCMRegistrar.checkDevice(applicationContext);
        GCMRegistrar.checkManifest(applicationContext);

        final String regId = GCMRegistrar.getRegistrationId(applicationContext);
        if (regId != null && regId.trim().length() > 0) {
            result = regId;
        }

        return result;
    }

    /**
     * Unregisters from GCM
     *
     * @param applicationContext
     */
    public static void unregister(Context applicationContext) {
        GCMRegistrar.checkDevice(applicationContext);
        GCMRegistrar.checkManifest(applicationContext);
        GCMRegistrar.unregister(applicationContext);
    }

}
