package com.brivovex.mobile.android.sports120.push;

import com.brivovex.mobile.android.pushservice.v2.exception.BamnetDataConnectionException;
import com.brivovex.mobile.android.pushservice.v2.exception.GoogleCloudRegistrationException;
import com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

import java.util.List;

import org.json.JSONException;

/**
 * Contract for registering the device with GCM and managing topic subscriptions on the push
 * service.
 */
public interface Sports120PushMessagingFlow {
	/**
	 * These constants are read from resources when the interface is first loaded, so the
	 * application instance must exist by then.
	 */
	static String gcmSenderId = Sports120Application.getInstance().getString(R.string.gcm_sender_id);
	static String gcmApiKey = Sports120Application.getInstance().getString(R.string.gcm_api_key);
	static String campaignCode = Sports120Application.getInstance().getString(R.string.campaign_code);


	/**
	 * Check to see if this device has ever been Registered with
	 * Google/GooglePlay/GCM
	 * 
	 * @return true if the device has been registered with Google, false
	 *         otherwise
	 */
	public boolean isRegistered();


	/**
	 * Get the registration id for this device
	 * 
	 * @return the registration id for this device
	 * @throws GooglePlayServiceUnavailableException
	 *             when Google Play Services isn't installed or is out of date
	 * @throws GoogleCloudRegistrationException
	 *             when Google reports an error we don't know how to handle
	 */

	public String getRegistrationId()
			throws GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException;


	/**
	 * Perform device registration with Google.
	 * 
	 * @throws GooglePlayServiceUnavailableException
	 *             if Google Play Services is unavailable
	 * @throws GoogleCloudRegistrationException
	 *             if there is a problem registering with Google Cloud Messaging
	 * @throws BamnetDataConnectionException
	 *             if there is a problem with the push service registration
	 * @throws JSONException
	 * @throws BamnetPushServiceException
	 */

	public void register() throws GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException, BamnetDataConnectionException,
			JSONException, BamnetPushServiceException;


	/**
	 * unregister with Google
	 * 
	 * @throws BamnetDataConnectionException
	 */
	public void unregister() throws BamnetDataConnectionException;


	/**
	 * Subscribe to the given topic
	 * 
	 * @param followTopic
	 * @throws GooglePlayServiceUnavailableException
	 * @throws GoogleCloudRegistrationException
	 * @throws BamnetDataConnectionException
	 * @throws JSONException
	 * @throws BamnetPushServiceException
	 */

	public void subscribe(FollowTopic followTopic)
			throws GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException, BamnetDataConnectionException,
			JSONException, BamnetPushServiceException;


	/**
	 * Drops the supplied topic from the subscription
	 * 
	 * @param topic
	 *            a FollowTopic object to drop
	 * @param deleteFollowing
	 *            whether the caller forgets the topic, as passed to unsubscribe
	 * @throws JSONException
	 * @throws BamnetDataConnectionException
	 * @throws GoogleCloudRegistrationException
	 * @throws GooglePlayServiceUnavailableException
	 * @throws BamnetPushServiceException
	 */
	public void updateTopic(FollowTopic topic, boolean deleteFollowing)
			throws JSONException, GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException, BamnetDataConnectionException,
			BamnetPushServiceException;

	/**
	 * Subscribes every topic in the list, with breaking news on or off; the exceptions match
	 * those of subscribe.
	 */
	public void subscribeAll(List<FollowTopic> topicList, boolean isBreakingNewsOn) throws JSONException,
			GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException, BamnetDataConnectionException,
			BamnetPushServiceException;

	/**
	 * Drops every topic in the list from the subscription; the exceptions match those of
	 * updateTopic.
	 */
	public void updateAllTopics(List<FollowTopic> topicList)
			throws JSONException, GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException, BamnetDataConnectionException,
			BamnetPushServiceException;


	/**
	 * Updates all subscriptions to be disabled
	 * 
	 * @throws BamnetDataConnectionException
	 */
	public void unsubscribeAll() throws BamnetDataConnectionException;

	/**
	 * Drops the given topics from the subscription.
	 */
	public void unsubscribeAll(List<FollowTopic> topicList) throws JSONException,
			GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException, BamnetDataConnectionException,
			BamnetPushServiceException;

	/**
	 * Drops one topic from the subscription; deleteTopic tells whether the caller forgets the
	 * topic or keeps it stored as unsubscribed.
	 */
	public void unsubscribe(FollowTopic topic, boolean deleteTopic)
			throws JSONException, GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException, BamnetDataConnectionException,
			BamnetPushServiceException;

	/**
	 * First subscription of a device: its followings and breaking news.
	 */
	public void initialSubscribe() throws JSONException,
			GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException, BamnetDataConnectionException,
			BamnetPushServiceException;

	/**
	 * Turns the user's push notifications back on.
	 */
	public void reactivateUser() throws BamnetDataConnectionException;

	/**
	 * Turns all of the user's push notifications off.
	 */
	public void deactivateUser() throws BamnetDataConnectionException;
}
