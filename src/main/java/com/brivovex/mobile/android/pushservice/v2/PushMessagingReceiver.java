/*
 * Receives GCM broadcasts and forwards data messages, under a wake lock, to the service class the
 * subclass names. Every other message type is ignored.
 */
package com.brivovex.mobile.android.pushservice.v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public abstract class PushMessagingReceiver extends BroadcastReceiver {

    private static final String TAG = "PushMessagingReceiver";
    GoogleCloudMessaging gcm;

    public PushMessagingReceiver() {
        // The GCM instance comes from the library's shared context at construction, not from the
        // context passed to onReceive.
        this.gcm = GoogleCloudMessaging.getInstance(ContextProvider.getContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.debug(TAG, "inside onReceive...");
        String messageType = gcm.getMessageType(intent);

        LogHelper.debug(TAG, "messageType:" + messageType);
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // Hand the message to the subclass's service while holding a wake lock.
            PushIntentService.startWithWakeLock(context, intent, getServiceClassName(context));
            // Marks the ordered broadcast as handled with RESULT_OK.
            setResult(Activity.RESULT_OK, null, null);
        }
    }

    public abstract String getServiceClassName(Context context);

}
