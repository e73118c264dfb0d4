// Stand-in for the legacy GCM client's service base (com.google.android.gcm.GCMBaseIntentService),
// written from its subclass GCMPushService: the registrar's results arrive here and go to
// onRegistered, onUnregistered or onError; any other intent is a message for onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMBaseIntentService");
    }

    /** The sender ids the app registers with; by default those of the current registration. */
    public String[] getSenderIds(Context context) {
        // Answers the stored senders here; the library's version throws unless the sender ids were
        // given to the constructor.
        return GCMRegistrar.senderIds(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
                onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
            } else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
                onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
            } else {
                onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
            }
        } else {
            onMessage(context, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    /** The app was registered with registrationId. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The app was unregistered; registrationId was its id. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Registering or unregistering failed with errorId. */
    protected abstract void onError(Context context, String errorId);
}
