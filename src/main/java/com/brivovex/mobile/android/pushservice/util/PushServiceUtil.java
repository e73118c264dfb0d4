package com.brivovex.mobile.android.pushservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovex.mobile.android.lib.bamnet_services.util.DeviceHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.model.ChannelEventModel;
import com.brivovex.mobile.android.pushservice.model.SubscriberModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility methods for the Push Notification Service
 *
 */
public class PushServiceUtil {

    /**
     * Checks if deviceId already exists
     * @param context
     * @return previously stored deviceId, null if it doesn't exists
     */
    public static String getStoredDeviceId(Context context) {
        // Reads from the "PushService" preferences file, which differs from the default
        // preferences used by PushRegistration in v2.
        String result = null;
        SharedPreferences pref = context.getSharedPreferences("PushService", Context.MODE_PRIVATE);
        result = pref.getString("deviceId", null);

        return result;
    }

    /**
     * Creates a new deviceId and stores in in SharedPreferences
     * @param context
     * @return newly created deviceId
     */
    public static String createDeviceId(Context context) {
        String result = null;
        SharedPreferences pref = context.getSharedPreferences("PushService", Context.MODE_PRIVATE);
        LogHelper.info("SubscribeTask", "Creating new device id");
        // A null hashed id is returned without being stored, so a later call tries again.
        result = DeviceHelper.getHashedDeviceId();
        if (result == null) {
            return result;
        }

        // commit() writes synchronously, so the id is on disk before it is returned.
        pref.edit().putString("deviceId", result).commit();
        return result;
    }

    /**
     * Parses a subscriber from the server response
     * @param userInfo server response
     * @return SubscriberModel object parsed from the server response
     */
    public static SubscriberModel parseSubscriber(JSONObject userInfo) {
        SubscriberModel subscriber = new SubscriberModel();
        // Missing keys default to false or an empty string; a missing "channels" object gives no
        // channels.
        boolean isCancelled = userInfo.optBoolean("canceled");
        String pushId = userInfo.optString("pushId");
        String deviceId = userInfo.optString("deviceId");
        String campaignCode = userInfo.optString("campaignCode");
        JSONObject channels = userInfo.optJSONObject("channels");
        Set<ChannelEventModel> channelEventModelSet = new HashSet<>();
        Iterator<String> iter = channels != null ? channels.keys() : Collections.<String>emptyIterator();

        while (iter.hasNext()) {
            String channel = iter.next();
            // A channel whose value is not an object gives null here and throws. A missing
            // "events" array just yields a channel with no events.
            JSONArray eventArray = channels.optJSONObject(channel).optJSONArray("events");
            // Strips the campaign prefix, e.g. "abc.scores" with campaign "abc" becomes "scores".
            // The argument is a regex, so "." matches any character. With an empty campaign code,
            // the first character of the name is removed.
            ChannelEventModel channelEventModel = new ChannelEventModel(channel.replaceFirst(campaignCode + ".", ""));

            for (int i = 0; eventArray != null && i < eventArray.length(); i++) {
                channelEventModel.withEvent(eventArray.optString(i));
            }

            channelEventModelSet.add(channelEventModel);
        }

        subscriber.setCancelled(isCancelled);
        subscriber.setCampaignCode(campaignCode);
        subscriber.setDeviceId(deviceId);
        subscriber.setPushId(pushId);
        subscriber.setOs("android");
        subscriber.setChannelEventModels(channelEventModelSet);
        return subscriber;
    }
}
