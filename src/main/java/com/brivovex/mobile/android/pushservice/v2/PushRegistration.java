/*
 * Keeps the GCM registration id and a hashed device id in the app's default shared preferences and
 * caches both in fields. The constructor loads the stored values once; setRegistrationId,
 * saveDeviceId and register write through to preferences and update the cached fields, so
 * instances created earlier keep their old copies. register returns the cached id when one exists
 * and contacts GCM only otherwise.
 */
package com.brivovex.mobile.android.pushservice.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brivovex.mobile.android.lib.bamnet_services.util.DeviceHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.v2.exception.GoogleCloudRegistrationException;
import com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class PushRegistration {

    public static final String GCM_REGISTER_ID_KEY = "GCMRegisterId";
    public static final String GCM_DEVICE_ID_KEY = "GCMDeviceId";
    private static final String TAG = "PushRegistration";
    Context context;
    protected String registrationId;
    String deviceId;

    public PushRegistration(Context context) {
        this.context = context;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        registrationId = preferences.getString(GCM_REGISTER_ID_KEY, null);
        deviceId = preferences.getString(GCM_DEVICE_ID_KEY, null);
    }


    /**
     * If GCM replies with a registration Id then it should be set to preferences using this method
     *
     * @param regId
     */
    public void setRegistrationId(String regId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the id is stored before the cached field changes.
        preferences.edit().putString(GCM_REGISTER_ID_KEY, regId).commit();
        registrationId = regId;
    }

    public String getRegistrationId() {
        return registrationId;
    }


    public String getOrCreateDeviceId() {
        String hashedId = deviceId;
        // Empty counts as missing, so an empty stored id is replaced by a new hash.
        if (TextUtils.isEmpty(deviceId)) {//if id is not found (hasn't been hashed yet)
            hashedId = DeviceHelper.getHashedDeviceId();
        }
        // Saved on every call, even when the id was already stored, which rewrites the same value.
        saveDeviceId(hashedId);
        return hashedId;
    }

    private void saveDeviceId(String hashedDeviceId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(GCM_DEVICE_ID_KEY, hashedDeviceId).commit();
        deviceId = hashedDeviceId;
    }

    public String register(String senderId) throws GooglePlayServiceUnavailableException, GoogleCloudRegistrationException {
        String registrationIdResult = null;
        if (!TextUtils.isEmpty(getRegistrationId())) {//if user is already set as registered
            LogHelper.debug(TAG, "user is alreay registered");
            registrationIdResult = getRegistrationId();
        } else {
            // Throws GooglePlayServiceUnavailableException before any GCM call when Play services
            // are missing or unusable.
            BamnetGooglePlayServicesUtil.checkAvailable(context);
            // 2) register with GCM (Google Cloud Messaging)
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

            try {
                // Blocking network call, so register must run off the main thread; an IOException
                // becomes GoogleCloudRegistrationException, with the cause only logged.
                registrationIdResult = gcm.register(senderId);
            } catch (IOException e) {
                LogHelper.error(TAG, "error:", e);
                throw new GoogleCloudRegistrationException("Unable to register");
            }

            // Persisting here lets later PushRegistration instances skip the GCM call.
            setRegistrationId(registrationIdResult);
        }

        return registrationIdResult;
    }
}
