package com.brivovex.mobile.android.sports120.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Receives GCM broadcasts and passes message-type intents to Sports120PushIntentService while
 * holding a wake lock.
 */
public class Sports120WakefulPushMessagingReceiver extends WakefulBroadcastReceiver {
	private static final String LOG_TAG = "PushMessagingReceiver";
	/**
	 * Created once per receiver instance, using the application context from ContextProvider.
	 */
	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ContextProvider.getContext());
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogHelper.debug(LOG_TAG, "inside onReceive...");
		String messageType = gcm.getMessageType(intent);
		LogHelper.debug(LOG_TAG, "messageType:" + messageType);
		
		// Other message types are ignored here, so the service only ever receives data messages.
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			// Explicitly specify that Sports120PushIntentService will handle the intent.
			ComponentName comp = new ComponentName(context.getPackageName(), Sports120PushIntentService.class.getName());

			// Start the service, keeping the device awake while it is launching.
			startWakefulService(context, (intent.setComponent(comp)));
			// Marks the ordered broadcast as handled.
			setResult(Activity.RESULT_OK, null, null);
		}
	}
	
	/**
	 * Start the service for the intent-service class
	 * @param context
	 * @param intent
	 * @param className
	 */
	public static void startServiceForClass(Context context, Intent intent, String className){
		
		// Sends the intent to the named class, with no wake lock.
		intent.setClassName(context, className);
		context.startService(intent);
	}


}
