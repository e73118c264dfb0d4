package com.brivovex.mobile.android.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

/**
 * Main purpose is to consolidate multiple receivers that simply received / acted as drawbridges to their respective
 * update service. This approach simply delegates it through this superclass. It allows for all subclass receivers to
 * simply implement getServiceClassName and return the appropriate subclass of BamnetUpdateIntentService.
 * 
 */
public abstract class BamnetUpdateReceiver extends BroadcastReceiver {

    private static final String logTag = "BamnetUpdateReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogHelper.debug(logTag, "inside onReceive...");
        // acquires the shared wakelock and starts the given subclass of BamnetUpdateIntentService, so the worker
        // code runs with a valid wakelock.
        BamnetUpdateIntentService.startUpdateService(context, intent, getServiceClassName(context));
    }

    /**
     * Returns the fully qualified class name of the BamnetUpdateIntentService subclass to start.
     * It is passed to Intent.setClassName, so an unknown name means no service is started.
     */
    public abstract String getServiceClassName(final Context context);
}
