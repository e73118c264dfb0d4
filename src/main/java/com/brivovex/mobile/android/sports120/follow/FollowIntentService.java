/*
 * An IntentService that makes push-subscription requests on its worker thread, with the request
 * type taken from the EXTRA_SERVICE_OPTION string that the static start helpers set.
 * onHandleIntent first handles reactivate, deactivate, subscribe-all and unsubscribe-all. Then,
 * for subscribe or unsubscribe, it builds a FollowTopic from the keyword extras, or for the
 * initial subscribe it runs that call. A built topic is sent to the push flow and mirrored in the
 * stored followings. Results go through reportSuccess or reportFailure, which broadcast
 * ACTION_FOLLOW with a comment and a result code; failures also post a notification.
 */
package com.brivovex.mobile.android.sports120.follow;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.v2.exception.BamnetDataConnectionException;
import com.brivovex.mobile.android.pushservice.v2.exception.PushException;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.push.PushMessagingFactory;
import com.brivovex.mobile.android.sports120.timeline.TimelineActivity;
import com.brivovex.mobile.android.sports120.util.MessageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

public class FollowIntentService extends IntentService {

    /**
     * Action of the result broadcast; FollowActivity registers its toast receiver with this
     * action.
     */
    public static final String ACTION_FOLLOW = "com.brivovex.mobile.android.sports120.follow";

    public static final String SERVICE_NAME = "FollowIntentService";
    
    /**
     * Option values are matched with equalsIgnoreCase, so "subscribe" and "Subscribe" select the
     * same branch.
     */
    public static final String ACTION_SUBSCRIBE = "Subscribe";
    public static final String ACTION_SUBSCRIBE_ALL = "SubscribeAll";
    public static final String ACTION_UNSUBSCRIBE_ALL = "UnsubscribeAll";
    public static final String ACTION_UNSUBSCRIBE = "UnSubscribe";
    public static final String ACTION_REACTIVATE_USER = "ReactivateUser";
    public static final String ACTION_DEACTIVATE_USER = "DeactivateUser";
    public static final String ACTION_INITIAL_SUBSCRIBE = "UserInitialSubScribe";
    
    public static final String EXTRA_SERVICE_OPTION = "ServiceOption";
    public static final String EXTRA_KEYWORD_TYPE = "FollowkeywordType";
    public static final String EXTRA_KEYWORD_DESC = "FollowkeywordDesc";
    public static final String EXTRA_KEYWORD = "FollowTopickeyword";
    public static final String EXTRA_TOPICS = "FollowTopics";
    public static final String EXTRA_BREAKING_NEWS = "SubscribedTobreakingNews";
    public static final String EXTRA_IS_SUBSCRIBED = "FollowTopicIsSubscribed";
    public static final String EXTRA_DELETE_TOPIC = "DeleteTopic";
    public static final String EXTRA_COMMENTS = "NotificationCommnets";

    public static final String NOTIFICATION_GROUP = "GroupFollow";

    public static final String EXTRA_RESULT = "result";

    private static final String TAG = FollowIntentService.class.getSimpleName();
    /**
     * Instance fields shared by all requests this service handles; each branch sets both before it
     * reports, so no earlier value is reported.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private String resultMessage = "";


    public FollowIntentService() {
        super(SERVICE_NAME);
    }

   @Override
    protected void onHandleIntent(Intent intent) {
        // Gets data from the incoming Intent
        String service_option = intent.getStringExtra(EXTRA_SERVICE_OPTION);
        // A missing option is null, which no constant matches, so such an intent does nothing.
        if(ACTION_REACTIVATE_USER.equalsIgnoreCase(service_option)) {
            try {
                PushMessagingFactory.createPushMessagingFlow().reactivateUser();
                // The global notification pref is written only after the remote call returns
                // without an exception.
                FollowTopic.updateGlobalNotificationsPrefs(true);
                resultCode = Activity.RESULT_OK;
                resultMessage = getString(R.string.label_re_activate_user);
                reportSuccess(resultMessage, resultCode);
            } catch (BamnetDataConnectionException e) {
                LogHelper.error(TAG, getString(R.string.label_error_re_activate_user));
                resultCode = Activity.RESULT_CANCELED;
                resultMessage = getString(R.string.label_error_re_activate_user);
                reportFailure(resultMessage, resultCode);
            }
        } else if(ACTION_DEACTIVATE_USER.equalsIgnoreCase(service_option)) {
            try {
                PushMessagingFactory.createPushMessagingFlow().deactivateUser();
                FollowTopic.updateGlobalNotificationsPrefs(false);
                resultCode = Activity.RESULT_OK;
                resultMessage = getString(R.string.label_de_activing_user);
                reportSuccess(resultMessage, resultCode);
            } catch (BamnetDataConnectionException e) {
                LogHelper.error(TAG, getString(R.string.label_error_de_activing_user));
                resultCode = Activity.RESULT_CANCELED;
                resultMessage = getString(R.string.label_error_de_activing_user);
                reportFailure(resultMessage, resultCode);
            }
        } else if (ACTION_SUBSCRIBE_ALL.equalsIgnoreCase(service_option)) {
            List<FollowTopic> topics = intent.getParcelableArrayListExtra(EXTRA_TOPICS);
            // When the extra is absent, breaking news defaults to subscribed.
            boolean isSubscribedTobreakingNews = intent.getBooleanExtra(EXTRA_BREAKING_NEWS, true);
            try {
                PushMessagingFactory.createPushMessagingFlow().subscribeAll(topics, isSubscribedTobreakingNews);
                // Prefs are written only after the remote subscribe succeeds; on an exception they
                // stay unchanged and a failure is reported.
                FollowTopic.updateFollowingsPref(getApplicationContext(), topics, isSubscribedTobreakingNews);
            } catch (Exception e) {
                LogHelper.error(TAG, getString(R.string.label_error_subscribing_the_user));
                resultCode = Activity.RESULT_CANCELED;
                resultMessage = getString(R.string.label_error_subscribing_the_user);
                reportFailure(resultMessage, resultCode);
            }
        } else if (ACTION_UNSUBSCRIBE_ALL.equalsIgnoreCase(service_option)) {
            List<FollowTopic> topics = intent.getParcelableArrayListExtra(EXTRA_TOPICS);
            try {
                PushMessagingFactory.createPushMessagingFlow().unsubscribeAll(topics);
                // Topics are removed from the stored followings only after the remote unsubscribe
                // returns.
                FollowTopic.removeFollowingsFromPref(Sports120Application.getInstance(), topics);
                resultCode = Activity.RESULT_OK;
                resultMessage = getString(R.string.label_unsubscribed_topic);
                reportSuccess(resultMessage, resultCode);
            } catch (Exception e) {
                LogHelper.error(TAG, getString(R.string.label_error_unfollowing_topics));
                resultCode = Activity.RESULT_CANCELED;
                resultMessage = getString(R.string.label_error_unfollowing_topics);
                reportFailure(resultMessage, resultCode);
            }
        } 
        
        // Defaults used when the option is neither subscribe nor unsubscribe; followTopic stays
        // null, so the last block is skipped.
        FollowTopic followTopic = null;
        boolean isSubscribed = true;
        boolean deleteTopic = true;
        if (null != service_option &&  (ACTION_SUBSCRIBE.equalsIgnoreCase(service_option) || ACTION_UNSUBSCRIBE.equalsIgnoreCase(service_option))  ) {
            String type = intent.getStringExtra(EXTRA_KEYWORD_TYPE);
            String name = intent.getStringExtra(EXTRA_KEYWORD_DESC);
            String keyword = intent.getStringExtra(EXTRA_KEYWORD);
            // Both flags default to true: an unsubscribe without EXTRA_DELETE_TOPIC removes the
            // stored topic.
            isSubscribed = intent.getBooleanExtra(EXTRA_IS_SUBSCRIBED, true);
            deleteTopic = intent.getBooleanExtra(EXTRA_DELETE_TOPIC, true);
            // Type and name are required and keyword may be null. Without type or name no topic is
            // built, and the request ends with no broadcast.
            if (null != type && null != name) {
                followTopic = new FollowTopic(keyword, name, type);
                followTopic.setSubscribed(isSubscribed);
            }
        } else if (ACTION_INITIAL_SUBSCRIBE.equalsIgnoreCase(service_option)){
            // done in background thread
            try {
                // Notifications are enabled and success reported only once the remote call
                // returns; a failure leaves the prefs unset.
                PushMessagingFactory.createPushMessagingFlow().initialSubscribe();
                // Runs only after initialSubscribe returns, so a failure leaves both prefs
                // unchanged.
                enableNotifications();
                resultCode = Activity.RESULT_OK;
                resultMessage = getString(R.string.label_subscribe_breakingnews);
                reportSuccess(resultMessage, resultCode);
            } catch (Exception e) {
                resultCode = Activity.RESULT_CANCELED;
                resultMessage = getString(R.string.label_failed_to_subscribe_breakingnews);
                reportFailure(resultMessage, resultCode);
            }
        } 

        // Reached only for subscribe or unsubscribe requests that had both a type and a name.
        if(null != followTopic) {
            try {
                if (ACTION_SUBSCRIBE.equalsIgnoreCase(service_option)) {

                    PushMessagingFactory.createPushMessagingFlow().subscribe(followTopic);

                    // May throw JSONException, which leads to the generic failure message below.
                    saveTopicSubscription(followTopic, isSubscribed);

                    resultCode = Activity.RESULT_OK;
                    // The message is the label, a space and the topic name; for a topic named
                    // "Hockey" it ends in " Hockey".
                    resultMessage = getString(R.string.label_subscribed_to_topic) + " " + followTopic.getName();
                } else if (ACTION_UNSUBSCRIBE.equalsIgnoreCase(service_option)) {
                    PushMessagingFactory.createPushMessagingFlow().unsubscribe(followTopic, deleteTopic);

                    if (null != followTopic) {
                        followTopic.setSubscribed(false);
                        // When deleteTopic is true the stored topic is removed; when false it
                        // stays stored, marked as not subscribed.
                        if (deleteTopic) {
                            FollowTopic.removeFollowingsFromPref(Sports120Application.getInstance(), followTopic);
                        } else {
                            FollowTopic.updateFollowingsFromPref(Sports120Application.getInstance(), followTopic);
                        }
                    }

                    resultCode = Activity.RESULT_OK;
                    resultMessage = getString(R.string.label_unsubscribed_topic) + " " + followTopic.getName();
                }
                // A single success broadcast covers both subscribe and unsubscribe.
                reportSuccess(resultMessage, resultCode);
            } catch (PushException pe) {
                // Push and JSON failures both give the same generic message and result code.
                LogHelper.error(TAG, "something went wrong.", pe);
                resultMessage = getString(R.string.label_unable_to_process_request);
                resultCode = Activity.RESULT_CANCELED;
                reportFailure(resultMessage, resultCode);
            } catch (JSONException jse) {
                LogHelper.error(TAG, "something went wrong.", jse);
                resultMessage = getString(R.string.label_unable_to_process_request);
                resultCode = Activity.RESULT_CANCELED;
                reportFailure(resultMessage, resultCode);
            }
        }
    }

    /**
     * Turns on both the global notification pref and the breaking-news pref.
     */
    private void enableNotifications() {
        // enables global notifications and breaking news
        FollowTopic.updateGlobalNotificationsPrefs(true);
        FollowTopic.updateBreakingNewsPrefs(true);
    }

    /**
     * Saves the topic to SharedPreference, or updates the breaking news
     * preference when it is the breaking news topic.
     * 
     * @param followTopic
     * @param isSubscribed
     * @throws JSONException 
     */
    private void saveTopicSubscription(FollowTopic followTopic,
            boolean isSubscribed) throws JSONException {

        // The breaking-news topic is never added to the stored followings; it only changes the
        // breaking-news pref.
        if(null != followTopic && !(FollowTopic.isBreakingNewsTopic(followTopic)) ) {
            followTopic.setSubscribed(isSubscribed);
            FollowTopic.storeFollowingsToPref(Sports120Application.getInstance(), followTopic);
        }
        if(FollowTopic.isBreakingNewsTopic(followTopic)) {
            FollowTopic.updateBreakingNewsPrefs(isSubscribed);
        }
    }

    private void broadcastResult(String comments, int result) {
        // EXTRA_COMMENTS is the text FollowActivity toasts; EXTRA_RESULT holds RESULT_OK or
        // RESULT_CANCELED.
        Intent intent = new Intent(ACTION_FOLLOW);
        intent.putExtra(EXTRA_COMMENTS, comments);
        intent.putExtra(EXTRA_RESULT, result);
        sendBroadcast(intent);
    }
    
    private void reportSuccess(String comments, int result) {
        broadcastResult(comments, result);
    }

    private void reportFailure(String comments, int result) {
        broadcastResult(comments, result);
        // Failures also post a system notification, so the user sees them even when no activity is
        // listening.
        showPushFailureNotification();
    }

    public static void startInitialSubscribe(Activity activity) {
        // A null activity starts nothing; the other start helpers do the same.
        if(null != activity) {
            Intent intentF = new Intent(activity, FollowIntentService.class);
            intentF.putExtra(EXTRA_SERVICE_OPTION, FollowIntentService.ACTION_INITIAL_SUBSCRIBE);
            activity.startService(intentF);
        }
        
    }

    public static void startReactivateUser(Activity activity) {
        if(null != activity) {
            Intent intent = new Intent(activity, FollowIntentService.class);
            intent.putExtra(EXTRA_SERVICE_OPTION, FollowIntentService.ACTION_REACTIVATE_USER);
            activity.startService(intent);
        }

    }

    public static void startDeactivateUser(Activity activity) {
        if(null != activity) {
            Intent intent = new Intent(activity, FollowIntentService.class);
            intent.putExtra(EXTRA_SERVICE_OPTION, FollowIntentService.ACTION_DEACTIVATE_USER);
            activity.startService(intent);
        }

    }
    public static void startSubscribeAll(Activity activity, List<FollowTopic> topics, boolean isSubscribed) {
        if(null != activity) {
            Intent intentF = new Intent(activity, FollowIntentService.class);
            intentF.putExtra(EXTRA_SERVICE_OPTION, FollowIntentService.ACTION_SUBSCRIBE_ALL);
            // The cast requires an ArrayList; any other List implementation throws
            // ClassCastException.
            intentF.putParcelableArrayListExtra(EXTRA_TOPICS, (ArrayList<? extends Parcelable>) topics);
            intentF.putExtra(EXTRA_BREAKING_NEWS, isSubscribed);
            activity.startService(intentF);
        }

    }
    public static void startUnsubscribeAll(Activity activity, List<FollowTopic> topics) {
        if(null != activity) {
            Intent intentF = new Intent(activity, FollowIntentService.class);
            intentF.putExtra(EXTRA_SERVICE_OPTION, FollowIntentService.ACTION_UNSUBSCRIBE_ALL);
            intentF.putParcelableArrayListExtra(EXTRA_TOPICS, (ArrayList<? extends Parcelable>) topics);
            activity.startService(intentF);
        }

    }

    /**
     * Shows push notification for error
     */
    private void showPushFailureNotification() {
        // When the message lookup returns null, no notification is shown.
        String message = MessageUtil.getMessage("push_sub_failed");

        if (null != message) {
            // A random id keeps each failure as its own notification, grouped under
            // NOTIFICATION_GROUP, instead of replacing the last one.
            int notificationId = new Random().nextInt();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).
                    setTicker(message).setGroup(FollowIntentService.NOTIFICATION_GROUP).setAutoCancel(true);

            mBuilder.setSmallIcon(R.drawable.icon_notification);
            // use Big text so multi line entries are not trimmed
            NotificationCompat.BigTextStyle  notificationStyle = new NotificationCompat.BigTextStyle();
            notificationStyle.bigText(message);
            mBuilder.setStyle(notificationStyle);

            // Requires icon_notification to be a BitmapDrawable, or the cast fails.
            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_notification)).getBitmap();

            mBuilder.setLargeIcon(icon);
            mBuilder.setContentTitle(getString(R.string.push_notification_error_header));
            mBuilder.setContentText(message);

            Notification mNotification = mBuilder.build();

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, mNotification);            
        }
    }

    /**
     * Creates a new {@link TaskStackBuilder} together with its Intent stack by adding its 'parent intent' and all the intent's parents. 
     * 
     * @return TaskStackBuilder
     */
    private TaskStackBuilder buildParentStack() {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent intent = TimelineActivity.createNewTaskIntent(this);
        stackBuilder.addParentStack(TimelineActivity.class);
        stackBuilder.addNextIntent(intent);
        return stackBuilder;
    }

    /**
     * 
     * @return String representing the current time as "hh:mm a"
     */
    private String formatCurrentTime(){
        Calendar c = Calendar.getInstance(Locale.US);
        java.util.Date date = c.getTime();
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("hh:mm a");
        return sdf.format(date);
    }

}
