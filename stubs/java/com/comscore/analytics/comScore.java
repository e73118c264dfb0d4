// Stand-in for comScore's analytics library (com.comscore.analytics.comScore), written from its
// callers (BaseDevice120Activity, TwitterActivity): it counts the app's visible screens and logs
// when the app comes to and leaves the foreground; nothing is sent anywhere.
package com.comscore.analytics;

import android.util.Log;

public class comScore {

    private static final String TAG = "comScore";

    private static int foregroundCount;

    private comScore() {
    }

    public static synchronized void onEnterForeground() {
        foregroundCount++;
        Log.i(TAG, "enter foreground (" + foregroundCount + " in foreground)");
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
        Log.i(TAG, "exit foreground (" + foregroundCount + " in foreground)");
    }
}
