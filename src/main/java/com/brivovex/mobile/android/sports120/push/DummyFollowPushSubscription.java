/*
 * Builds the same request strings as FollowPushSubscription but never sends them: postRequest only
 * logs the content and returns an empty JSONObject. It overrides every public method of the
 * parent, so no call reaches the parent's network code. It reads the parent's package-private
 * subscriptionId for the query and settings.
 */
package com.brivovex.mobile.android.sports120.push;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.v2.exception.BamnetDataConnectionException;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DummyFollowPushSubscription extends FollowPushSubscription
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

    public DummyFollowPushSubscription(String subscriptionId)
    {
        super(subscriptionId);
    }

    /**
     * Unlike the parent, adds every topic's push code without checking isSubscribed.
     */
    @Override
    public JSONObject sendSubscribedTopics(List<FollowTopic> followings) throws JSONException, BamnetDataConnectionException
    {

        JSONArray topics = new JSONArray();
        for (FollowTopic followTopic : followings)
        {
            topics.put(followTopic.getTopicPushCode());
        }
        String postContent = buildBaseQuery();

        // The settings JSONObject is concatenated through its toString without URL encoding, so
        // braces and quotes stay raw in the logged query.
        postContent += "&" + PUSH_SETTINGS_KEY + "=" + buildSettingsJson(topics);
        
        return postRequest(postContent, METHOD_POST);
    }

    @Override
    public JSONObject updateTopics(List<FollowTopic> followings) throws JSONException, BamnetDataConnectionException
    {
        JSONArray topics = new JSONArray();
        for (FollowTopic followTopic : followings)
        {
            topics.put(followTopic.getTopicPushCode());
        }
        String postContent = buildUpdateQuery();
        postContent += "&" + PUSH_SETTINGS_KEY + "=" +buildSettingsJson(topics);
        
        return postRequest(postContent, METHOD_POST);
    }

    /**
     * Builds, for example, apiKey=K&campaignCode=C&deviceId=D&deactivate=true, which only reaches
     * the log.
     */
    @Override
    public JSONObject deactivate() throws BamnetDataConnectionException
    {
        String postContent = buildDeactivateQuery();
        return postRequest(postContent, METHOD_POST);
    }

    @Override
    public JSONObject switchOn() throws BamnetDataConnectionException
    {
        String postContent = buildSwitchOnQuery();
        return postRequest(postContent, METHOD_POST);
    }

    /**
     * GET is passed, but postRequest ignores the request type.
     */
    @Override
    public JSONObject fetchSubscription() throws BamnetDataConnectionException
    {
        String postContent = buildBaseQuery();
        return postRequest(postContent, METHOD_GET);
    }

    private String buildBaseQuery()
    {
        // The api key and campaign code are read from static fields of Sports120PushMessagingFlow
        // on each call, and the subscription id fills deviceId.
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
        // The subscription id is stored under both deviceId and pushId.
        pushSettingJSON.put(DEVICE_ID_KEY, super.subscriptionId);
        pushSettingJSON.put(OS_KEY, PLATFORM_ANDROID);
        pushSettingJSON.put(PUSH_ID_KEY, super.subscriptionId);
        pushSettingJSON.put(TOPICS_KEY, topics);
        return pushSettingJSON;
    }

    /**
     * Returns a new empty JSONObject with no success key, so a caller applying
     * Boolean.parseBoolean to optString("success") sees false.
     */
    private JSONObject postRequest(String postContent, String requestType) throws BamnetDataConnectionException
    {
        LogHelper.debug("DummyFollowPushSubscription", "postContent:DUMMY:" + postContent);
        
        return new JSONObject();
    }
}
