/*
 * Turns a push service JSON reply into fields for the cancel flag, push id, campaign code, device
 * id, a list of Channel objects and a success flag. Absent string keys become empty strings.
 */
package com.brivovex.mobile.android.pushservice.v2;

import com.brivovex.mobile.android.pushservice.model.Channel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Info {
	/**
	 * Left null when the reply has no "canceled" key, so callers can tell absent from false.
	 */
	Boolean canceled;
	String pushId;
	String campaignCode;
	String deviceId;
	List<Channel> channels;
	boolean successful;
	
	
	public Info(JSONObject json){
		if(json.has("canceled")){
			canceled = json.optBoolean("canceled");
		}
		pushId = json.optString("pushId");
		campaignCode = json.optString("campaignCode");
		deviceId = json.optString("deviceId");
		JSONObject channelsJson = json.optJSONObject("channels");
		if(channelsJson != null){
			Iterator<String> keys = channelsJson.keys();
			// channels stays null, not empty, when the reply has no "channels" object.
			channels = new ArrayList<Channel>();
			while (keys.hasNext()) {
				String next = keys.next();
				channels.add(new Channel(next, channelsJson.optJSONObject(next)));
			}
		}
		
		successful = json.optBoolean("successful");
		// A non-blank pushId overrides the reply's own flag: {"successful":false,"pushId":"abc"}
		// still gives true, while a blank pushId keeps what "successful" said, or false if that
		// key is missing.
		if(pushId != null && pushId.trim().length() > 0){
			successful = true;
		}
		
	}
	
	
	/**
	 * Returns true if the response reports success or carries a non-empty pushId
	 */
	public boolean isSuccessful(){
		return successful;
	}
	public Boolean getCanceled() {
		return canceled;
	}
	public String getPushId() {
		return pushId;
	}
	public String getCampaignCode() {
		return campaignCode;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public List<Channel> getChannels() {
		return channels;
	}
	
	

}
