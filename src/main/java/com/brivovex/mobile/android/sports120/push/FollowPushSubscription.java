/*
 * Sends a device's push topic settings to the PushService endpoint through DataRequestBuilder.
 * Each public method builds a form-style query from the static api key, the campaign code and this
 * instance's subscriptionId. It may add an action flag or a URL-encoded pushSettings JSON, then
 * hands the query to postRequest, which returns the JSONObject reply. Instances hold only the id,
 * so creating one per call works.
 */
package com.brivovex.mobile.android.sports120.push;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.v2.exception.BamnetDataConnectionException;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowPushSubscription 
{
    private static final String CAMPAIGN_CODE_KEY = "campaignCode";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String OS_KEY = "os";
    private static final String PUSH_ID_KEY = "pushId";
    private static final String PLATFORM_ANDROID = "Android";
    private static final String TOPICS_KEY = "topics";
    private static final String SETTINGS_URL_FORMAT = "apiKey=%1$s&campaignCode=%2$s&deviceId=%3$s";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";
    private static final String PUSH_SETTINGS_KEY = "pushSettings";
    
    /**
     * Package-private so DummyFollowPushSubscription can read it. It fills deviceId in the query
     * and both deviceId and pushId in the settings JSON.
     */
    String subscriptionId ;
    public FollowPushSubscription(String subscriptionId)
    {
        this.subscriptionId = subscriptionId;
    }
    
    public JSONObject sendSubscribedTopics(List<FollowTopic> followings) throws JSONException, BamnetDataConnectionException
    {

        JSONArray topics = new JSONArray();
        for (FollowTopic followTopic : followings)
        {
            // Only topics flagged subscribed are sent, whereas updateTopics below sends every
            // topic it is given.
            if (followTopic.isSubscribed())
            {
                topics.put(followTopic.getTopicPushCode());
            }
        }
        String postContent = buildBaseQuery();

        postContent += "&" + PUSH_SETTINGS_KEY + "=" + buildUrlEncodedSettings(topics);
        
        return postRequest(postContent, METHOD_POST);
    }

    private String buildUrlEncodedSettings(JSONArray topics) throws JSONException
    {
        String json = buildSettingsJson(topics).toString();
        try
        {
            // Encoding keeps the JSON's braces, quotes and commas from breaking the
            // ampersand-separated query. Java always supports UTF-8, so the catch and its
            // unencoded fallback do not run in practice.
            json = URLEncoder.encode(json, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject updateTopics(List<FollowTopic> followings) throws JSONException, BamnetDataConnectionException
    {
        JSONArray topics = new JSONArray();
        for (FollowTopic followTopic : followings)
        {
            topics.put(followTopic.getTopicPushCode());
        }
        // Produces, for instance, apiKey=K&campaignCode=C&deviceId=D&update=true&pushSettings=
        // followed by the encoded JSON.
        String postContent = buildUpdateQuery();
        postContent += "&" + PUSH_SETTINGS_KEY + "=" +buildUrlEncodedSettings(topics);
        
        return postRequest(postContent, METHOD_POST);
    }

    public JSONObject deactivate() throws BamnetDataConnectionException
    {
        String postContent = buildDeactivateQuery();
        return postRequest(postContent, METHOD_POST);
    }

    public JSONObject switchOn() throws BamnetDataConnectionException
    {
        String postContent = buildSwitchOnQuery();
        return postRequest(postContent, METHOD_POST);
    }

    /**
     * Sends the bare base query as post content with method GET.
     */
    public JSONObject fetchSubscription() throws BamnetDataConnectionException
    {
        String postContent = buildBaseQuery();
        return postRequest(postContent, METHOD_GET);
    }

    private String buildBaseQuery()
    {
        return String.format(SETTINGS_URL_FORMAT, Sports120PushMessagingFlow.gcmApiKey, Sports120PushMessagingFlow.campaignCode, this.subscriptionId);
    }

    private String buildUpdateQuery()
    {
        return buildBaseQuery() + "&update=true";
    }

    private String buildDeactivateQuery()
    {
        return buildBaseQuery() + "&deactivate=true";
    }

    private String buildSwitchOnQuery()
    {
        return buildBaseQuery() + "&switchon=true";
    }

    private JSONObject buildSettingsJson(JSONArray topics) throws JSONException
    {
        JSONObject pushSettingJSON = new JSONObject();
        pushSettingJSON.put(CAMPAIGN_CODE_KEY, Sports120PushMessagingFlow.campaignCode);
        pushSettingJSON.put(DEVICE_ID_KEY, this.subscriptionId);
        pushSettingJSON.put(OS_KEY, PLATFORM_ANDROID);
        pushSettingJSON.put(PUSH_ID_KEY, this.subscriptionId);
        pushSettingJSON.put(TOPICS_KEY, topics);
        return pushSettingJSON;
    }


    private JSONObject postRequest(String postContent, String requestType) throws BamnetDataConnectionException
    {
        try
        {
            // The cast expects execute to return a JSONObject. A ClassCastException, or a null
            // reply that makes toString throw, is caught below like a network failure.
            JSONObject obj = (JSONObject) DataRequestBuilder.build("PushService").setRequestMethod(requestType).setPostContent(postContent).create().execute();
            LogHelper.debug("SplashActivity","return response:"+obj.toString());
            
            return obj;
        }
        catch (Exception e)
        {
            // Every failure becomes one BamnetDataConnectionException with a fixed message, and
            // the original exception is not attached.
            throw new BamnetDataConnectionException("error while data connection");
        }
    }

}
