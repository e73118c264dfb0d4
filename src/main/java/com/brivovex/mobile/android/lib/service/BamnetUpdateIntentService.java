package com.brivovex.mobile.android.lib.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

/**
 * Services that extend this service will benefit from the WakeLock implementation contained herein. For practical
 * purposes, think of it as a draw bridge. Updating content and refreshing the UI is the goal of background services,
 * but the device may go to sleep before things are complete. BamnetUpdateIntentService.startUpdateService() gains a
 * partial wakelock before starting the service. Once the worker's data / UI update is complete, the wakelock is
 * released, allowing the device to go to sleep if it so chooses. onHandleIntent() is called AFTER a valid wakelock is
 * acquired.
 * 
 */
public abstract class BamnetUpdateIntentService extends IntentService {

    private static final String logTag = "AtBatUpdateService";

    /**
     * One wakelock object is shared by every subclass and every caller, so each startUpdateService
     * call acquires it once and each handled intent releases it once.
     */
    private static PowerManager.WakeLock wakeLock = null;

    private static final String wakeLockTag = "BRIVOVEX_UPDATE_SERVICE";

    public BamnetUpdateIntentService() {
        super("BamnetUpdateService");
    }

    public BamnetUpdateIntentService(final String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        LogHelper.debug(logTag, "inside handleIntent()");
        final Context context = getApplicationContext();
        try {
            LogHelper.debug(logTag, "inside try()");
            performUpdate(context, intent);
        }
        catch (final Exception e) {
            LogHelper.error(logTag, "error:", e);
            onUpdateError(context, intent, e.getMessage());
        }
        finally {
            // Always runs, even after performUpdate or onUpdateError throws, so an acquire is
            // never left without its release. If no wakelock is held, only an error is logged.
            if (wakeLock != null && wakeLock.isHeld()) {
                Log.v(logTag, "Releasing wakelock");
                wakeLock.release();
            }
            else {
                Log.e(logTag, "Wakelock reference is null");
            }
        }
    }

    /**
     * Acquires the wakelock before startService, so the CPU stays awake until onHandleIntent
     * releases it. classname must name a subclass declared as a service in this package's context.
     */
    public static void startUpdateService(final Context context, final Intent intent, final String classname) {
        // The wakelock is created lazily on the first call and reused after that.
        if (wakeLock == null) {
            final PowerManager pwr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pwr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        }
        // now that the wakelock is valid, lets acquire it so the cpu doesn't sleep on us..
        Log.v(logTag, "Acquiring wakelock");
        wakeLock.acquire();
        intent.setClassName(context, classname);
        // When the service cannot be started, onHandleIntent never runs, so the acquire is
        // released here.
        ComponentName started = null;
        try {
            started = context.startService(intent);
        } finally {
            if (started == null) {
                wakeLock.release();
            }
        }
    }

    protected abstract void performUpdate(Context context, final Intent intent);

    protected abstract void onUpdateError(Context context, final Intent intent, final String exceptionMessage);
}
