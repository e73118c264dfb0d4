/*
 * Sends push subscription requests identified by a random device id stored under "deviceId" in the
 * private "PushService" preferences. subscribe creates and saves that id when none exists, then
 * sends a create or update request with the given channels; activate, unsubscribe and
 * getSubscriberInfo only read the id and, when it is absent, send nothing and return false. Each
 * request is a query string from a RequestType, passed with the label "PushService" to an
 * asynchronous task that reports to the given OnResponse.
 */
package com.brivovex.mobile.android.pushservice.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.model.ChannelEventModel;
import com.brivovex.mobile.android.pushservice.requesttype.RequestType;
import com.brivovex.mobile.android.pushservice.requesttype.SubscriptionRequestType;
import com.brivovex.mobile.android.pushservice.task.GetSubscriberInfoTask;
import com.brivovex.mobile.android.pushservice.task.SubscribeTask;

import java.util.Set;
import java.util.UUID;

/**
 * Notification service whose requests are keyed by a device id kept in the "PushService" preferences.
 * 
 */
public class CloudNotificationService extends MLBNotificationServices {

    public static final String SERVICE_NAME = "CloudNotificationService";
   
    /**
     * Fills the fields inherited from MLBNotificationServices; context must be non-null, since
     * every request reads preferences through it.
     */
    public CloudNotificationService(final Context context, final String senderId, final String apiKey, final String campaignCode) {
    	this.context = context;
    	this.senderId = senderId;
    	this.apiKey = apiKey;
    	this.campaignCode = campaignCode;
    }

    @Override
    public boolean subscribe(int action, OnResponse onResponse, Set<ChannelEventModel> channelEventModels, String regId) {

        SubscribeTask subscribeTask = new SubscribeTask(onResponse);
        
        SharedPreferences pref = context.getSharedPreferences("PushService", Context.MODE_PRIVATE);
        String deviceId = pref.getString("deviceId", null);
        if (deviceId == null) {
        	LogHelper.info("SubscribeTask", "Creating new device id");
        	// The new random UUID is saved with commit, which writes synchronously, so the id is
        	// stored before the request using it is sent and later calls reuse it.
        	deviceId = UUID.randomUUID().toString();
        	pref.edit().putString("deviceId", deviceId).commit();
        }
        
        LogHelper.info("SubscribeTask", "DeviceId = " + deviceId);
        
        SubscriptionRequestType subscribeRequest;
        // Only ACTION_CREATE (1) sends a create request; ACTION_UPDATE (0) and any other value
        // send an update.
        if (action == ACTION_CREATE) {
        	subscribeRequest = new SubscriptionRequestType(apiKey, campaignCode, deviceId, regId, RequestType.Request.CREATE);
        } else {
        	subscribeRequest = new SubscriptionRequestType(apiKey, campaignCode, deviceId, regId, RequestType.Request.UPDATE);
        }

        for (ChannelEventModel channelEvent : channelEventModels) {
            subscribeRequest.addChannelEventModel(channelEvent);
        }

        // Null when the push settings JSON or its encoding fails; the task is still started with
        // that value and the method still returns true.
        String postContent = subscribeRequest.buildQueryString();

        String[] params = { "PushService", postContent };
        subscribeTask.execute(params);

        return true;
    }
    
    public boolean activate(OnResponse onResponse) {
    	
    	boolean result = false;
    	
        String deviceId = context.getSharedPreferences("PushService", Context.MODE_PRIVATE).getString("deviceId", null);
        
        if (deviceId != null) {
        	 SubscribeTask subscribeTask = new SubscribeTask(onResponse);
        	 // Reactivation sends only the base fields, as in
        	 // "switchon=true&apiKey=...&campaignCode=...&deviceId=...".
        	 RequestType reactivateRequest = new RequestType(apiKey, campaignCode, deviceId, RequestType.Request.ACTIVATE); 
        	 String postContent = reactivateRequest.buildQueryString();
        	 String[] params = { "PushService", postContent };
             subscribeTask.execute(params);
        	 result = true;
        }
    	
    	return result; 
    }

    @Override
    public boolean unsubscribe(OnResponse onResponse, String regId) {

        boolean result = false;
        
        String deviceId = context.getSharedPreferences("PushService", Context.MODE_PRIVATE).getString("deviceId", null);
        if (deviceId != null) {
	        SubscribeTask subscribeTask = new SubscribeTask(onResponse);
	        
	        // The request identifies the device by its stored device id; the query begins
	        // "deactivate=true&".
	        RequestType unsubscribeRequest = new RequestType(apiKey, campaignCode, deviceId, RequestType.Request.DEACTIVATE); 
	        String postContent = unsubscribeRequest.buildQueryString();
	        String []params = { "PushService", postContent };
	        subscribeTask.execute(params);
	        result = true;
        }
        
        return result;
    }

	@Override
    public boolean getSubscriberInfo(OnResponse onResponse) {
		
		boolean result = false;
		
		String deviceId = context.getSharedPreferences("PushService", Context.MODE_PRIVATE).getString("deviceId", null);
       
		if (deviceId != null) {

			// Uses GetSubscriberInfoTask rather than SubscribeTask, so the response is handled by
			// the info task.
			RequestType requestType = new RequestType(apiKey, campaignCode, deviceId, RequestType.Request.INFO);
			String postContent = requestType.buildQueryString();
			String[] params = { "PushService", postContent };

			GetSubscriberInfoTask infoTask = new GetSubscriberInfoTask(onResponse);
			infoTask.execute(params);
			
			result = true;
		}
        
        return result;
    }
}
