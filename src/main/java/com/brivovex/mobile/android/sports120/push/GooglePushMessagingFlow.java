/*
 * Runs the push flow against the PushService backend using the id kept by
 * Sports120PushRegistration. Topic-changing methods first get a registration id, registering again
 * when none is stored or the app version changed. They then load the locally stored subscribed
 * topics, adjust them and always append a breaking news topic. The list goes out through a new
 * FollowPushSubscription, and BamnetPushServiceException is thrown unless the reply's success
 * value is true. Activation changes use the stored id directly and send nothing when it is empty.
 */
package com.brivovex.mobile.android.sports120.push;

import android.text.TextUtils;

import com.brivovex.mobile.android.pushservice.v2.exception.BamnetDataConnectionException;
import com.brivovex.mobile.android.pushservice.v2.exception.GoogleCloudRegistrationException;
import com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePushMessagingFlow implements Sports120PushMessagingFlow
{
    
    private static final String TAG = GooglePushMessagingFlow.class.getSimpleName();

    /**
     * Built from the application singleton when the flow is constructed. It supplies the stored id
     * and the app version that id was obtained under, both read by isRegistered.
     */
    private Sports120PushRegistration registration = new Sports120PushRegistration(Sports120Application.getInstance());
    
    @Override
    public void unsubscribeAll() throws BamnetDataConnectionException
    {
        // Reads the stored id directly rather than through getRegistrationId, so this never starts
        // a registration, and with no stored id nothing is sent.
        String registrationId = registration.getRegistrationId();
        if (!TextUtils.isEmpty(registrationId))
        {
            new FollowPushSubscription(registrationId).deactivate();
        }
    }
    
    @Override
    public void unregister() throws BamnetDataConnectionException
    {
        String registrationId = registration.getRegistrationId();
        if (!TextUtils.isEmpty(registrationId))
        {
            new FollowPushSubscription(registrationId).switchOn();
        }
    }
    
    @Override
    public void subscribe(FollowTopic followTopic) throws GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, JSONException, BamnetPushServiceException
    {
        // Runs first, so a registration failure throws before any topic lookup or request.
        String registerId = getRegistrationId();
        List<FollowTopic> followings = FollowTopic.getAllPushSubscribedTopics(Sports120Application.getInstance());
        // A non-null topic is added only when FollowTopic.findTopic reports it is not already
        // stored, which keeps it from going out twice. register passes null, so only stored topics
        // plus breaking news are sent.
        if (followTopic != null && !FollowTopic.findTopic(Sports120Application.getInstance(), followTopic))
        {
            followings.add(followTopic);
        }

        // add breaking news topic
        if (followings == null)
        {
            followings = new ArrayList<>();
        }
        followings.add(FollowTopic.getBreakingNewsTopic());

        // sendSubscribedTopics drops any topic whose isSubscribed() is false, so the list built
        // here is filtered once more before sending.
        JSONObject returnJSON = new FollowPushSubscription(registerId).sendSubscribedTopics(followings);
        
        if (isFailure(returnJSON))
        {
            throw new BamnetPushServiceException("non success response from server");
        }
    }
    
    @Override
    public void subscribeAll(List<FollowTopic> followings, boolean isBreakingNewsOn) throws GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, JSONException, BamnetPushServiceException
    {
        String registerId = getRegistrationId();

        // add breaking news topic
        if (followings == null)
        {
            followings = new ArrayList<>();
        }
        // Appends to the caller's own list, so the caller sees the extra breaking news entry
        // afterwards, and the list passed in must be modifiable.
        followings.add(FollowTopic.getBreakingNewsTopic(isBreakingNewsOn));

        JSONObject returnJSON = new FollowPushSubscription(registerId).sendSubscribedTopics(followings);
        if (isFailure(returnJSON))
        {
            throw new BamnetPushServiceException("non success response from server");
        }
    }
    
    @Override
    public void updateTopic(FollowTopic followTopic, boolean deleteFollowing) throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
        String registerId = getRegistrationId();
        List<FollowTopic> followings = FollowTopic.getAllPushSubscribedTopics(Sports120Application.getInstance());
        if (followings != null)
        {
            // List.remove drops only the first element equal to followTopic. If none matches, the
            // stored list goes out unchanged apart from breaking news.
            followings.remove(followTopic);
        }
        
        //add breaking news topic 
        if (followings == null)
        {
            followings = new ArrayList<>();
        }
        followings.add(FollowTopic.getBreakingNewsTopic());
        
        // updateTopics sends every topic in the list with update=true, without the isSubscribed
        // filter that subscribe goes through.
        JSONObject returnJSON = new FollowPushSubscription(registerId).updateTopics(followings);
        if (isFailure(returnJSON))
        {
            throw new BamnetPushServiceException("non success response from server");
        }
    }

    @Override
    public void updateAllTopics(List<FollowTopic> followTopics) throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
        String registerId = getRegistrationId();
        List<FollowTopic> followings = FollowTopic.getAllPushSubscribedTopics(Sports120Application.getInstance());
        if (followings != null && followTopics != null)
        {
            // removeAll drops every element equal to any entry of followTopics, duplicates
            // included, and a null followTopics skips removal.
            followings.removeAll(followTopics);
        }

        //add breaking news topic
        if (followings == null)
        {
            followings = new ArrayList<>();
        }
        followings.add(FollowTopic.getBreakingNewsTopic());

        JSONObject returnJSON = new FollowPushSubscription(registerId).updateTopics(followings);
        if (isFailure(returnJSON))
        {
            throw new BamnetPushServiceException("non success response from server");
        }
    }
    
    @Override
    public void unsubscribeAll(List<FollowTopic> followTopics) throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
        // Unsubscribing a list is the same update: the stored topics minus that list, plus
        // breaking news.
        updateAllTopics(followTopics);
    }

    @Override
    public void unsubscribe(FollowTopic followTopic, boolean deleteTopic) throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
        updateTopic(followTopic, deleteTopic);
    }

    @Override
    public void initialSubscribe() throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
        subscribeAll(FollowTopic.getAllPushSubscribedTopics(Sports120Application.getInstance()), true);
    }

    @Override
    public void reactivateUser() throws BamnetDataConnectionException
    {
        // unregister is the call that posts switchon=true
        unregister();
    }

    @Override
    public void deactivateUser() throws BamnetDataConnectionException
    {
        unsubscribeAll();
    }

    @Override
    public void register() throws GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, JSONException, BamnetPushServiceException
    {
        subscribe(null);
    }
    
    @Override
    public boolean isRegistered()
    {
        String registerId = registration.getRegistrationId();
        // Needs both a non-empty stored id and a stored version equal to the current app version.
        // After an app update the versions differ, so getRegistrationId registers again.
        return (!TextUtils.isEmpty(registerId) && Sports120Application.getInstance().getAppVersion() == registration.getRegisterIdVersion());
    }
    
    /**
     * Returns the stored registerId if and only if the app version has not changed.
     * Otherwise it registers again.
     */
    @Override
    public String getRegistrationId() throws GooglePlayServiceUnavailableException, GoogleCloudRegistrationException
    {
        return (isRegistered()) ? registration.getRegistrationId() : registration.register(Sports120PushMessagingFlow.gcmSenderId, Sports120Application.getInstance().getAppVersion());
    }
    
    private boolean isSuccess(JSONObject returnJSON)
    {
        return Boolean.parseBoolean(returnJSON.optString("success"));
    }

    /**
     * optString gives an empty string for a missing key, and parseBoolean accepts only true in any
     * letter case. So {"success":true} or {"success":"TRUE"} passes, while a missing key, false or
     * other text counts as failure.
     */
    private boolean isFailure(JSONObject returnJSON)
    {
        return !Boolean.parseBoolean(returnJSON.optString("success"));
    }
}
