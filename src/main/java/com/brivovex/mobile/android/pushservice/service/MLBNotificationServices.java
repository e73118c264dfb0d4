package com.brivovex.mobile.android.pushservice.service;

import android.content.Context;

import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.pushservice.model.ChannelEventModel;
import com.brivovex.mobile.android.pushservice.util.RegistrationUtil;

import java.util.Set;

/**
 * Super class to facilitate notification services...
 * <p>
 * <strong>PLEASE NOTE:</strong><br />
 * Extending this class gives you access to <code>protected String apiKey</code>,
 * <code>protected String campaignCode</code> as well add subclass implementers the following to implement for each push
 * provider:
 * <p>
 * <ul>
 * <li>subscription</li>
 * <li>unsubscription</li>
 * <li>subscriber info</li>
 * </ul>
 * 
 * 
 */
public abstract class MLBNotificationServices {

    public static final String SERVICE_NAME = "MLBNotificationServices";
    public static final int ACTION_UPDATE = 0;
    /**
     * ACTION_CREATE is 1 and ACTION_UPDATE is 0.
     */
    public static final int ACTION_CREATE = ACTION_UPDATE + 1; 
    public static final String OS_ANDROID = "Android";

    protected String campaignCode;
    protected String senderId;
    protected String apiKey;
    protected Context context;

    /**
     * In general, subclasses should not override this method. They should override
     * <code>subscribe(int, OnResponse, Set&lt;ChannelEventModel&gt;, String)</code> with the registration id
     * 
     * @param action
     *            ACTION_CREATE or ACTION_UPDATE
     * @param onResponse
     *            the response listener to be notified when the subscription request completes
     * @param channelEventmodels
     *            a set of channels and events to be registered for
     * @return false if no registration id exists yet (registration is then started), otherwise the result of the
     *         subclass subscribe
     */
    public boolean subscribe(final int action, final OnResponse onResponse, final Set<ChannelEventModel> channelEventmodels) {
        LogHelper.info(SERVICE_NAME, "Subscribe Request");

        // When no registration id is stored yet, registration is started and the subscribe request
        // is not sent. The caller has to subscribe again once registration completes.
        final String regId = RegistrationUtil.getRegistrationId(context);
        if (regId == null) {
            LogHelper.info(SERVICE_NAME, "Registration ID is null. Creating a new one");
            RegistrationUtil.register(context, senderId);
            return false;
        }

        return subscribe(action, onResponse, channelEventmodels, regId);
    }

    /**
     * In general, subclasses should not override this method. They should override
     * <code>unsubscribe(OnResponse, String)</code> with the registration id
     * 
     * @param onResponse
     *            the response listener to be notified when the unsubscribe attempt completes
     * @return true if a registration id exists and the unsubscribe request was handed to the subclass
     */
    public boolean manualUnsubscribe(final OnResponse onResponse) {
        LogHelper.info(SERVICE_NAME, "Manual Unsubscribe Request");

        final String regId = RegistrationUtil.getRegistrationId(context);
        if (regId == null) {
            LogHelper.error(SERVICE_NAME, "Trying to unsubscribe without a registration id");
            return false;
        }

        LogHelper.info(SERVICE_NAME, "Unregistering from service");
        // Returns true even if the subclass unsubscribe returned false. Only a missing
        // registration id gives false.
        unsubscribe(onResponse, regId);
        return true;
    }

    /**
     * Subclasses are expected to implement the code necessary to subscribe this device to the channel(s) included. The
     * code to fetch and validate the registration id is not necessary. This will be handled for you.
     * 
     */
    public abstract boolean subscribe(int action, OnResponse onResponse, Set<ChannelEventModel> channelEventmodels, String regId);

    /**
     * Subclasses are expected to implement the code necessary to unsubscribe this device from the channel(s) included.
     * The code to fetch and validate the registration id is not necessary. This will be handled for you.
     * 
     */
    public abstract boolean unsubscribe(OnResponse onResponse, String regId);
    
    /** 
     * Requests information about this device's subscriptions
     */
    public abstract boolean getSubscriberInfo(OnResponse onResponse);
    
}
