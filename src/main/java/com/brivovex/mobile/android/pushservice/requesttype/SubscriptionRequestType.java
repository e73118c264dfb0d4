/*
 * Builds a create or update subscription request: the base query from RequestType plus a
 * pushSettings parameter holding a URL-encoded JSON object with the campaign code, device id, os,
 * push id and a channels object mapping each channel name to its events. Models are gathered with
 * addChannelEventModel before buildQueryString turns them into that JSON.
 */
package com.brivovex.mobile.android.pushservice.requesttype;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.model.ChannelEventModel;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionRequestType extends RequestType{

	private static final String logTag = "CreateSubscriptionRequestType";
	
	private static final String KEY_CAMPAIGN_CODE = "campaignCode";
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_OS = "os";
	private static final String KEY_PUSH_ID = "pushId";
	private static final String KEY_CHANNELS = "channels";
	private static final String KEY_EVENTS = "events";
	
	private static final String OS_ANDROID = "Android";
	
	private String os;
	private String pushId;
	/**
	 * Starts empty; as a HashSet it stores models that are equal by channel and events only once.
	 */
	private Set<ChannelEventModel> channelEventModels;
	
	public SubscriptionRequestType(String apiKey, String campaignCode,
	        String deviceId, String pushId, Request requestType) {
		super(apiKey, campaignCode, deviceId, requestType);
		
		this.pushId = pushId;
		channelEventModels = new HashSet<ChannelEventModel>();
	}
	
	public void addChannelEventModel(ChannelEventModel model) {
		
		channelEventModels.add(model);
	}
	
	public JSONObject buildPushSettingsJson() {
		
		JSONObject pushSettingJSON = new JSONObject();
		JSONObject channelJSON = new JSONObject();
		
		try {
			pushSettingJSON.put(KEY_CAMPAIGN_CODE, getCampaignCode());
			pushSettingJSON.put(KEY_DEVICE_ID, getDeviceId());
			pushSettingJSON.put(KEY_OS, OS_ANDROID);
			pushSettingJSON.put(KEY_PUSH_ID, getPushId());
			
			// Each model becomes an entry such as "ch":{"events":["a","b"]}, events in set order.
			// Two models with the same channel name overwrite each other, since JSONObject.put
			// replaces an existing key.
			for (ChannelEventModel channelEvent : channelEventModels) {

				JSONArray eventArrayJSON = new JSONArray();
				String channel = channelEvent.getChannel();
				Set<String> events = channelEvent.getEvents();
				for (String event : events) {
					eventArrayJSON.put(event);
				}
				JSONObject eventJSON = new JSONObject();
				eventJSON.put(KEY_EVENTS, eventArrayJSON);
				channelJSON.put(channel, eventJSON);
			}
			pushSettingJSON.put(KEY_CHANNELS, channelJSON);

		} catch (Exception e) {
			LogHelper.error(logTag,
			        "Exception occurred while trying to create push settings: "
			                + e.getMessage());
			pushSettingJSON = null;
		}
		
		return pushSettingJSON;
	}
	
	/**
	 * Returns null when the JSON could not be built or UTF-8 encoding fails; otherwise the base
	 * query plus "&pushSettings=" and the encoded JSON.
	 */
	@Override
    public String buildQueryString() {
		
		try {
			JSONObject pushSettingJSON = buildPushSettingsJson();
			if(pushSettingJSON != null) {
				
				String request = super.buildQueryString() + "&";
				request += PUSH_SETTINGS + "=" + URLEncoder.encode(pushSettingJSON.toString(), "UTF-8");
				return request;
			}
		}catch(Exception e) {
			LogHelper.error(logTag,
	                "Error occured while trying to build request string: " + e.getMessage());
		}
		return null;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

}
