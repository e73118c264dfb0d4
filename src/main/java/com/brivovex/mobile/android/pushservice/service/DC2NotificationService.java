/*
 * Sends push subscription changes as hand-formatted post bodies whose m parameter names the
 * operation: subscribe and unsubscribe both use the update operation, with unsubscribe sending an
 * empty event list for the campaign's channel, and getSubscriberInfo uses the get operation. Each
 * body goes with the label "DC2PushService" and the cookie names from getCookiesNeeded to an
 * asynchronous task that reports to the given OnResponse. A method returns false and sends nothing
 * when a needed id is missing or the JSON cannot be built, and true once its task is started.
 */
package com.brivovex.mobile.android.pushservice.service;

import android.content.Context;

import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.model.ChannelEventModel;
import com.brivovex.mobile.android.pushservice.task.GetSubscriberInfoTask;
import com.brivovex.mobile.android.pushservice.task.SubscribeTask;
import com.brivovex.mobile.android.pushservice.util.PushServiceUtil;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DC2NotificationService extends MLBNotificationServices {

    public static final String SERVICE_NAME = "DC2NotificationService";
    /**
     * Values of the m parameter that select the update and get operations.
     */
    public static final String ACTION_NOTIF_UPDATE = "fntsy.push_notif.update";
    public static final String ACTION_NOTIF_GET = "fntsy.push_notif.get";

    public DC2NotificationService(final Context context, final String senderId, final String apiKey, final String campaignCode) {
    	this.context = context;
    	this.senderId = senderId;
    	this.apiKey = apiKey;
    	this.campaignCode = campaignCode;
    }

	@Override
	public boolean subscribe(final int action, final OnResponse onResponse, final Set<ChannelEventModel> channelEventmodels, final String regId) {
		
        // A missing device id is created through PushServiceUtil; if that also yields null, no
        // request is sent.
        String deviceId = PushServiceUtil.getStoredDeviceId(context);
		if (deviceId == null) {
			
			LogHelper.info(SERVICE_NAME, "Device ID is null. Creating a new one");
			deviceId = PushServiceUtil.createDeviceId(context);
			
			if (deviceId == null) {
				return false;
			}
		}
		
		LogHelper.info(SERVICE_NAME, "Creating pushSettings");
		
		String pushSettings;
		
		try {
			JSONObject jsonPushSettings = new JSONObject();
			JSONObject jsonChannels = new JSONObject();
			// Builds one entry per model, so channel "ch" with event "a" gives
			// {"channels":{"ch":{"events":["a"]}}}. A repeated channel name replaces the earlier
			// entry, because JSONObject.put overwrites a key.
			for (ChannelEventModel channelEvent : channelEventmodels) {
				JSONArray jsonEvents = new JSONArray();
				String channel = channelEvent.getChannel();
				Set<String> events = channelEvent.getEvents();
				for (String event : events) {
					jsonEvents.put(event);
				}
				JSONObject jsonChannelEventDetails = new JSONObject();
				jsonChannelEventDetails.put("events", jsonEvents);
				jsonChannels.put(channel, jsonChannelEventDetails);
			}
			jsonPushSettings.put("channels", jsonChannels);
			pushSettings = jsonPushSettings.toString();
		} catch (Exception e) {
			LogHelper.error(SERVICE_NAME, "Error creating push settings " + e.getMessage());
			return false;
		}
		
		// Values are inserted by String.format without URL encoding, in the order m, apiKey,
		// campaignCode, deviceId, pushId, pushSettings, os.
		String formatString = "m=%s&apiKey=%s&campaignCode=%s&deviceId=%s&pushId=%s&pushSettings=%s&os=%s";
		String postContent = String.format(formatString, ACTION_NOTIF_UPDATE, apiKey, campaignCode, deviceId,
		        regId, pushSettings, OS_ANDROID);
		// the api key is masked in the log
		LogHelper.info(SERVICE_NAME, "PostContent = " + String.format(formatString, ACTION_NOTIF_UPDATE, "***",
		        campaignCode, deviceId, regId, pushSettings, OS_ANDROID));

		SubscribeTask subscribeTask = new SubscribeTask(onResponse, getCookiesNeeded());
		String[] params = { "DC2PushService", postContent };
		subscribeTask.execute(params);
		
		return true;
	}

	@Override
	public boolean unsubscribe(final OnResponse onResponse, final String regId) {
		
		LogHelper.info(SERVICE_NAME, "Unsubscribe Request");
		
		// Checks regId itself because this public method can be called directly with any value;
		// null or empty ends the call with false.
		if (regId == null || regId.length() <= 0) {
			LogHelper.error(SERVICE_NAME, "Trying to unsubscribe without a registration id");
			return false;
		}
		
		// Unlike subscribe, no device id is created here; without a stored one the call ends with
		// false.
		final String deviceId = PushServiceUtil.getStoredDeviceId(context);
		if (deviceId == null) {
			LogHelper.error(SERVICE_NAME, "Trying to unsubscribe without a device id");
			return false;
		}
		
		String pushSettings;
		
		try {
			JSONObject jsonPushSettings = new JSONObject();
			JSONArray jsonEvents = new JSONArray();
			JSONObject jsonChannelEventDetails = new JSONObject();
			JSONObject jsonChannels = new JSONObject();
			jsonChannelEventDetails.put("events", jsonEvents);
			// For campaign code "abc" this gives {"channels":{"channel.abc":{"events":[]}}}, an
			// update listing no events for that channel.
			jsonChannels.put("channel." + campaignCode, jsonChannelEventDetails);
			jsonPushSettings.put("channels", jsonChannels);
			pushSettings = jsonPushSettings.toString();
		} catch (Exception e) {
			LogHelper.error(SERVICE_NAME, "Error creating push settings " + e.getMessage());
			return false;
		}
		
		String formatString = "m=%s&apiKey=%s&campaignCode=%s&deviceId=%s&pushId=%s&pushSettings=%s&os=%s";
		String postContent = String.format(formatString, ACTION_NOTIF_UPDATE, apiKey, campaignCode, deviceId,
		        regId, pushSettings, OS_ANDROID);
		// the api key is masked in the log
		LogHelper.info(SERVICE_NAME, "PostContent = " + String.format(formatString, ACTION_NOTIF_UPDATE, "***",
		        campaignCode, deviceId, regId, pushSettings, OS_ANDROID));
		
		SubscribeTask subscribeTask = new SubscribeTask(onResponse, getCookiesNeeded());
		String[] params = { "DC2PushService", postContent };
		subscribeTask.execute(params);
		
		return true;
	}

	@Override
	public boolean getSubscriberInfo(final OnResponse onResponse) {
		
		LogHelper.info(SERVICE_NAME, "GetInfo Request");
		
		// Reads the id straight from the "PushService" preferences under "deviceId" rather than
		// through PushServiceUtil, and creates none when it is missing.
		String deviceId = context.getSharedPreferences("PushService", Context.MODE_PRIVATE).getString("deviceId", null);
		if (deviceId == null) {
			LogHelper.error(SERVICE_NAME, "Trying to getInfo without a device id");
			return false;
		}
		// Only four parameters: the get operation sends no push id, settings or os.
		String formatString = "m=%s&apiKey=%s&campaignCode=%s&deviceId=%s";
		String postContent = String.format(formatString, ACTION_NOTIF_GET, apiKey, campaignCode, deviceId);
		// the api key is masked in the log
		LogHelper.info(SERVICE_NAME, "PostContent = " + String.format(formatString, ACTION_NOTIF_GET, "***",
		        campaignCode, deviceId));
		
		String[] params = { "DC2PushService", postContent };
		GetSubscriberInfoTask infoTask = new GetSubscriberInfoTask(onResponse, getCookiesNeeded());
		infoTask.execute(params);
		
		return true;
	}
	
	/**
	 * Returns a new list on each call, so a task may change its list without affecting later
	 * requests.
	 */
	public ArrayList<String> getCookiesNeeded() {
		ArrayList<String> cookiesNeeded = new ArrayList<String>();
		cookiesNeeded.add("ipid");
		cookiesNeeded.add("fprt");
		return cookiesNeeded;
	}
}
