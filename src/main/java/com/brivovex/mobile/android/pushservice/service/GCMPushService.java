/*
 * Base for a GCMBaseIntentService subclass: it holds the campaign code, api key and sender id for
 * subclasses to fill, and leaves message, registration and error handling plus creating the
 * MLBNotificationServices to them.
 */
package com.brivovex.mobile.android.pushservice.service;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

public abstract class GCMPushService extends GCMBaseIntentService {

    public static final String SERVICE_NAME = "GCMIntentService";

    protected String campaignCode;
    protected String apiKey;
    protected String senderId;
    
    protected MLBNotificationServices notificationServices;

    /**
     * Returns a one-element array with senderId as set at call time; a subclass must assign it
     * first, or the array holds null.
     */
    @Override
    public String[] getSenderIds(final Context context) {
        return new String[] { senderId };
    }
    
    protected abstract MLBNotificationServices createNotificationServices();

    @Override
    protected abstract void onMessage(final Context context, final Intent intent);

    @Override
    protected abstract void onRegistered(final Context context, final String registrationId);

    @Override
    protected abstract void onUnregistered(final Context context, final String registrationId);

    @Override
    protected abstract void onError(final Context context, final String errorId);
}
