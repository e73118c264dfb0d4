/*
 * Builds and sends the push service's account requests: create or update a subscription,
 * deactivate, activate and info. Each public method makes a fresh PushRegistration to read the
 * stored GCM registration id and device id, builds a request object with the API key and campaign
 * code, turns it into a query string and posts it through sendRequest to the PushService endpoint.
 * subscribe alone needs a GCM registration id and obtains one first when none is stored; the other
 * three only need the device id. The JSON reply goes back to the caller unparsed, and every
 * network failure surfaces as BamnetDataConnectionException.
 */
package com.brivovex.mobile.android.pushservice.v2;

import android.content.Context;
import android.text.TextUtils;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.model.ChannelEventModel;
import com.brivovex.mobile.android.pushservice.requesttype.RequestType;
import com.brivovex.mobile.android.pushservice.requesttype.SubscriptionRequestType;
import com.brivovex.mobile.android.pushservice.v2.exception.BamnetDataConnectionException;
import com.brivovex.mobile.android.pushservice.v2.exception.GoogleCloudRegistrationException;
import com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException;

import java.util.Set;

import org.json.JSONObject;

/**
 * Default implementation for subscribing and unsubscribing to android messages.
 *
 */
public class PushMessagingFlow {

    /**
     * Values for the action argument of subscribe; only ACTION_CREATE is tested, so any other
     * number sends an update.
     */
    public static final int ACTION_UPDATE = 0;
    public static final int ACTION_CREATE = 1;
    public static final String SERVICE_NAME = "PushService";
    private static final String TAG = "PushMessagingFlow";
    protected Context context;
    protected String senderId;
    protected String apiKey;
    protected String campaignCode;

    /**
     * This the constructor for PushMessagingFlow.
     *
     * @param context      application context
     * @param senderId     this is your google cloud id
     * @param apiKey       this is api key for the app
     * @param campaignCode this is the campaignCode used to register the app
     */
    public PushMessagingFlow(Context context, String senderId, String apiKey, String campaignCode) {
        this.context = context;
        this.senderId = senderId;
        this.apiKey = apiKey;
        this.campaignCode = campaignCode;
    }

    /**
     * Registers with GCM if needed and sends a create or update subscription request
     *
     * @throws com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException
     * @throws com.brivovex.mobile.android.pushservice.v2.exception.GoogleCloudRegistrationException
     * @throws com.brivovex.mobile.android.pushservice.v2.exception.BamnetDataConnectionException
     */
    public JSONObject subscribe(int action, Set<ChannelEventModel> channelEventModels) throws GooglePlayServiceUnavailableException, GoogleCloudRegistrationException,
            BamnetDataConnectionException {
        // 1) register with GCM (Google Cloud Messaging) in background
        final PushRegistration googleCloudRegistration = new PushRegistration(context);
        // register makes a blocking GCM call and may throw, so subscribe must run off the main
        // thread. register also stores the new id on this same instance, which is why the
        // getRegistrationId calls below return it.
        if (TextUtils.isEmpty(googleCloudRegistration.getRegistrationId())) {
            googleCloudRegistration.register(senderId);
        }

        //2) Do subscription task
        SubscriptionRequestType subscribeRequest;

        // Example: action 1 sends CREATE, while 0 or, say, 5 sends UPDATE.
        if (action == ACTION_CREATE) {
            subscribeRequest = new SubscriptionRequestType(apiKey, campaignCode,
                    googleCloudRegistration.getOrCreateDeviceId(), googleCloudRegistration.getRegistrationId(), RequestType.Request.CREATE);
        } else {
            subscribeRequest = new SubscriptionRequestType(apiKey, campaignCode,
                    googleCloudRegistration.getOrCreateDeviceId(), googleCloudRegistration.getRegistrationId(), RequestType.Request.UPDATE);
        }


        // A null set throws NullPointerException here; an empty set adds no channel.
        for (ChannelEventModel model : channelEventModels) {
            subscribeRequest.addChannelEventModel(model);
        }

        String postContent = subscribeRequest.buildQueryString();
        LogHelper.debug(TAG, "postContent:" + postContent);

        return sendRequest(postContent);
    }

    public JSONObject unsubscribe() throws BamnetDataConnectionException {
        // 1) get devideId
        final PushRegistration googleCloudRegistration = new PushRegistration(context);
        // getOrCreateDeviceId reads the stored device id or, if none is stored yet, hashes a new
        // one and saves it, so deactivating before any subscribe still works from a saved id.
        RequestType unsubscribeRequest = new RequestType(apiKey, campaignCode, googleCloudRegistration.getOrCreateDeviceId(), RequestType.Request.DEACTIVATE);
        String postContent = unsubscribeRequest.buildQueryString();
        LogHelper.debug(TAG, "postContent:" + postContent);
        return sendRequest(postContent);
    }

    public JSONObject reactivate() throws BamnetDataConnectionException {
        // 1) get devideId
        final PushRegistration googleCloudRegistration = new PushRegistration(context);
        RequestType reactivateRequest = new RequestType(apiKey, campaignCode, googleCloudRegistration.getOrCreateDeviceId(), RequestType.Request.ACTIVATE);
        String postContent = reactivateRequest.buildQueryString();
        LogHelper.debug(TAG, "postContent:" + postContent);
        return sendRequest(postContent);
    }

    public JSONObject getInfo() throws BamnetDataConnectionException {
        // 1) get devideId
        final PushRegistration googleCloudRegistration = new PushRegistration(context);
        RequestType infoRequest = new RequestType(apiKey, campaignCode, googleCloudRegistration.getOrCreateDeviceId(), RequestType.Request.INFO);
        String postContent = infoRequest.buildQueryString();
        LogHelper.debug(TAG, "postContent:" + postContent);
        return sendRequest(postContent);
    }

    /**
     * Sends the post request sets up the postData to the service
     */
    protected JSONObject sendRequest(String postContent) throws BamnetDataConnectionException {
        try {
            // Any failure, including a reply that is not a JSONObject and fails the cast, becomes
            // a BamnetDataConnectionException with a fixed message; the original cause is not
            // attached.
            return (JSONObject) DataRequestBuilder.build(SERVICE_NAME).withPostContent(postContent).asPost().execute();
        } catch (Exception e) {
            throw new BamnetDataConnectionException("error while data connection");
        }
    }

}
