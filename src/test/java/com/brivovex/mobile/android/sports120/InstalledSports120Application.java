package com.brivovex.mobile.android.sports120;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The app as a device installs it: the normal permissions its manifest asks for are granted before
 * it starts (Robolectric grants none by itself).
 */
public class InstalledSports120Application extends Sports120Application {

    @Override
    public void onCreate() {
        // Granted before super.onCreate() so anything the app checks while starting already has
        // these permissions.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK);
        super.onCreate();
    }
}
