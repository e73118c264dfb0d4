package com.brivovex.mobile.android.sports120;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adobe.mobile.Config;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.schedule.Sports120Scheduler;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

/**
 * The app's Application: a process-wide singleton that hands the library its context and version
 * (and the analytics libraries their set-up) before anything logs, fetches or tracks, and starts the
 * background refresh alarms.
 */
public class Sports120Application extends Application {

    private static final String TAG = "Sports120Application";

    private static Sports120Application instance;

    private int versionCode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first. getInstance, getAppContext and getContext return null until onCreate has run.
        instance = this;

        String versionName = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info, the version code is 0 and the version name stays "".
            versionCode = 0;
        }
        // This must come before any library use: BamnetCryption20 reads its preferences through
        // ContextProvider, and DataFetcherX falls back to it.
        ContextProvider.setContext(this);
        ContextProvider.setAppVersion(versionName);
        Config.setContext(this);
        Adjust.onCreate(new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_SANDBOX));
        LogHelper.debug(TAG, "started, version " + versionName + " (" + versionCode + ")");

        // Called last, after the context and the analytics libraries are set up.
        Sports120Scheduler.rescheduleAll();
    }

    public static Sports120Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The cast manager, never null; it reports no connected device when there is none.
     */
    public static VideoCastManager getCastManager(Context context) {
        return VideoCastManager.getInstance(context);
    }

    /**
     * The package version code, used to version the push registration and server messages.
     */
    public int getAppVersion() {
        return versionCode;
    }

    /**
     * Returns the same value as getAppVersion.
     */
    public int getVersionCode() {
        return versionCode;
    }
}
