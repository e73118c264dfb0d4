/*
 * Base service that handles a received push message on a worker thread while the device is kept
 * awake. startWithWakeLock acquires one wake lock shared by all instances and then starts the
 * named service; onHandleIntent passes the intent to the subclass's handleMessage, routes any
 * exception to handleError, and releases the lock in finally. Each start therefore expects one
 * matching handled intent.
 */
package com.brivovex.mobile.android.pushservice.v2;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

public abstract class PushIntentService extends IntentService {

    /**
     * Static so the lock acquired by the static starter is the same one the service instance
     * releases; it is created once, on first use.
     */
    private static PowerManager.WakeLock wakeLock;
    private static final String TAG = "PushIntentService";
    private static final String WAKE_LOCK_TAG = "BRIVOVEX_GCM";

    public PushIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogHelper.debug(TAG, "inside handleIntent()");
        Context context = getApplicationContext();
        try {
            LogHelper.debug(TAG, "inside try()");
            handleMessage(context, intent);
        } catch (Exception e) {
            LogHelper.error(TAG, "error:", e);
            handleError(context, e.getMessage());
        } finally {
            // Releasing in finally keeps acquire and release paired even when handleMessage
            // throws; wake locks count references by default, so a missed release would keep the
            // CPU awake.
            if (wakeLock != null) {
                // Release the wake lock acquired in startWithWakeLock.
                Log.v(TAG, "Releasing wakelock");
                wakeLock.release();
            } else {
                Log.e(TAG, "Wakelock reference is null");
            }
        }
    }

    public static void startWithWakeLock(Context context, Intent intent, String serviceName) {
        if (wakeLock == null) {
            //lazy loading the wake lock
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        }

        Log.v(TAG, "Acquiring wakelock");
        wakeLock.acquire();

        // serviceName must be a full class name; setClassName takes the package from context.
        intent.setClassName(context, serviceName);
        context.startService(intent);
    }

    protected abstract void handleMessage(Context context, Intent intent);

    protected abstract void handleError(Context context, String errorMessage);
}
