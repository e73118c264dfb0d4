package com.brivovex.mobile.android.sports120.push;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.LiveShareResolverActivity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.SplashActivity;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.util.MessageUtil;
import com.brivovex.mobile.android.sports120.videoplayer.VideoNotificationActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * NOTE: This will be run in its own thread, apart from the main application's UI thread.
 * It handles the GCM messages passed on by the wakeful receiver and releases its wake lock when done.
 */
public class Sports120PushIntentService extends IntentService {
	/**
	 * Tag passed to LogHelper for every message logged by this service.
	 */
	private static final String LOG_TAG = "PushIntentService";
	/**
	 * All push notifications share this group key, so the system can bundle them together.
	 */
	private static final String GROUP_KEY = "GroupPush";
	private static final String CHANNEL_SILENT = "push";
	private static final String CHANNEL_SOUND = "push_sound";

	public Sports120PushIntentService(String name) {
		super(name);

	}

	/**
	 * IntentService needs a no-argument constructor so the system can create it from the manifest
	 * entry; the name only labels the worker thread.
	 */
	public Sports120PushIntentService() {
		super("Sports120PushIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogHelper.debug(LOG_TAG, "inside handleIntent()");
		// Messages with an empty extras bundle are skipped, but the wake lock is still released
		// below.
		Bundle extras = intent.getExtras();
		Context context = getApplicationContext();

		// Set up the Google Cloud Messaging client that will be used to parse
		// the intent
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Only MESSAGE_TYPE_MESSAGE leads to a notification; every other type is just logged.
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) {
			// handle each type of message that might be sent via GCM
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Show the user a Notification in the notification bar
				try {
					LogHelper.debug(LOG_TAG, "inside try()");
					showNotificationIfEnabled(context, intent);
				} catch (Exception e) {
					// Error showing notification
					LogHelper.error(LOG_TAG, "error:", e);
					// A failure while building the notification shows a toast instead of stopping
					// the service, so the wake lock release below still runs.
					showErrorToast(context, e.getMessage());
				}
			} else {
				// Error: An unknown message type was sent
				LogHelper.error(LOG_TAG,
						"unhandled message type:" + messageType);
			}
		}
		// Release the wake lock held by the Receiver
		Sports120WakefulPushMessagingReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Shows a notification for this message unless notifications are
	 * globally turned off
	 * 
	 * @param context
	 * @param intent
	 */
	private void showNotificationIfEnabled(Context context, Intent intent) {
		// Global notification switch: when it is off, the message is dropped without any
		// notification.
		if (!FollowTopic.isGlobalnotificationsOn()) {
			// don't show notification at all
			LogHelper.debug(LOG_TAG, "Suppressing notification..");
		} else {
			NotificationMessage message = new NotificationMessage(intent);
			showNotification(message);
		}
	}

	/**
	 * 
	 * @param context
	 * @param errorId
	 */
	private void showErrorToast(Context context, String errorId) {
		Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a Notification for a posted push notification
	 * 
	 * @param message
	 */

	private void showNotification(NotificationMessage message) {
		// One random int is used both as the PendingIntent request code and as the notification
		// id. Each push therefore gets its own notification and its own PendingIntent, instead of
		// replacing the previous one.
		Random myRandom = new Random();
		int randint = myRandom.nextInt();
		TaskStackBuilder resultPendingIntentTSB;

		// Auto-cancel removes the notification from the tray once the user taps it.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setTicker(message.getBody()).setGroup(GROUP_KEY)
				.setAutoCancel(true);

		mBuilder.setSmallIcon(R.drawable.icon_notification);

		/*
		 * Set up the notification handler task stack. If segment id is empty,
		 * then the notification opens the splash screen. If segment id is
		 * "live", then the notification opens the live share resolver,
		 * otherwise the notification opens a segment
		 */
		int segmentLogo = R.drawable.icon_notification;
		
		// An empty or null segment id opens the splash screen, "live" opens the live share
		// resolver, and any other value is passed to the video player as the segment id.
		if (TextUtils.isEmpty(message.getSegmentId())) {
			LogHelper.debug(LOG_TAG, "no segment id found in message");
			resultPendingIntentTSB = buildSplashTaskStack(message);
		} else if ("live".equals(message.getSegmentId())) {
			resultPendingIntentTSB = buildLiveTaskStack(message);
		} else {
			resultPendingIntentTSB = buildVideoTaskStack(message);
		}
				
		// FLAG_UPDATE_CURRENT replaces the extras only when the request code matches an existing
		// PendingIntent; with a random code that match is unlikely.
		PendingIntent pi = resultPendingIntentTSB.getPendingIntent(
				randint, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(pi);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message.getBody());
		mBuilder.setStyle(bigTextStyle);

		// The cast assumes segmentLogo resolves to a bitmap drawable; a vector or XML drawable
		// here would throw ClassCastException.
		Drawable drawable = getResources().getDrawable(segmentLogo);
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		mBuilder.setLargeIcon(bitmap);

		// The title follows the same split as the tap target: the generic title when there is no
		// segment id, the video title otherwise.
		if (TextUtils.isEmpty(message.getSegmentId())) {
			mBuilder.setContentTitle(MessageUtil
					.getMessage("push_notification_title"));
		} else
		{
			mBuilder.setContentTitle(MessageUtil
					.getMessage("push_notification_title_video"));
		}
		mBuilder.setContentText(message.getBody());

		Notification n = mBuilder.build();
		// set right preference on sound
		boolean isSoundEnabled = Sports120Application.getInstance().getSharedPreferences(FollowTopic.PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(FollowTopic.PREF_NOTIFICATIONS_SOUND, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a notification shows only on a channel, which holds its sound and light.
			n = Notification.Builder.recoverBuilder(this, n).setChannelId(createChannel(isSoundEnabled)).build();
		}

		// Set after build() so the LED settings below take effect.
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Blue LED, 300 ms on and 3000 ms off.
		n.ledARGB = Color.BLUE;
		n.ledOnMS = 300;
		n.ledOffMS = 3000;
		
		// Sound is off unless the user opted in; the preference defaults to false.
		if (isSoundEnabled) {
			n.defaults |= Notification.DEFAULT_SOUND;
		}


		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// the random id is also used as the notification id
		mNotificationManager.notify(randint, n);
	}

	/**
	 * Creates (or keeps) the channel for pushes with or without sound, with the blue light.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private String createChannel(boolean withSound) {
		String id = withSound ? CHANNEL_SOUND : CHANNEL_SILENT;
		NotificationChannel channel = new NotificationChannel(id, getString(withSound ? R.string.label_notification_sound
				: R.string.notification_settings), NotificationManager.IMPORTANCE_DEFAULT);
		if (!withSound) {
			channel.setSound(null, null);
		}
		channel.enableLights(true);
		channel.setLightColor(Color.BLUE);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		return id;
	}

	/**
	 * Create task stack with the parent stack of the video notification
	 * activity, followed by that activity.
	 * 
	 * @param message
	 *            The notification message from the push service.
	 * @return TaskStackBuilder The task stack builder for the notification.
	 */
	private TaskStackBuilder buildVideoTaskStack(NotificationMessage message) {
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
		Intent intent = VideoNotificationActivity.createIntent(this, message.getSegmentId());
		
		taskStackBuilder.addParentStack(VideoNotificationActivity.class);
		taskStackBuilder.addNextIntent(intent);

		return taskStackBuilder;
	}

	/**
	 * Create task stack that returns to splash.
	 * 
	 * @param message
	 *            The notification message from the push service.
	 * @return TaskStackBuilder The task stack builder for the notification.
	 */
	private TaskStackBuilder buildSplashTaskStack(NotificationMessage message) {
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
		Intent resultIntent = new Intent(this, SplashActivity.class);
		taskStackBuilder.addNextIntent(resultIntent);
		return taskStackBuilder;
	}

	/**
	 * Create task stack that opens the live share resolver.
	 * 
	 * @param message
	 *            The notification message from the push service.
	 * @return TaskStackBuilder The task stack builder for the notification.
	 */
	private TaskStackBuilder buildLiveTaskStack(NotificationMessage message) {
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
		Intent resultIntent = new Intent(this, LiveShareResolverActivity.class);
		taskStackBuilder.addNextIntent(resultIntent);
		return taskStackBuilder;
	}

	/**
	 * Returns the current time as 12-hour text, for example "03:45 PM".
	 */
	private String getCurrentTimeText() {
		// Current time
		final Calendar c = Calendar.getInstance(Locale.US);
		Date d = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a"); // format hh =
																// 12 hour
		           
		return sdf.format(d);
	}
}
