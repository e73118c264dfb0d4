/*
 * Supplies a Sports120PushMessagingFlow that does no push work. Every operation returns at once
 * without a network call or exception. isRegistered always answers true and getRegistrationId
 * always answers an empty string, so nothing is stored or sent.
 */
package com.brivovex.mobile.android.sports120.push;

import com.brivovex.mobile.android.pushservice.v2.exception.BamnetDataConnectionException;
import com.brivovex.mobile.android.pushservice.v2.exception.GoogleCloudRegistrationException;
import com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

import java.util.List;

import org.json.JSONException;

public class AmazonPushMessagingFlow implements Sports120PushMessagingFlow
{
    /**
     * The declared exceptions are never thrown here or in the other void methods below, since each
     * body is empty.
     */
    @Override
    public void unsubscribeAll() throws BamnetDataConnectionException
    {
        return;
    }

    @Override
    public void unregister() throws BamnetDataConnectionException
    {
    }

    /**
     * Ignores followTopic, including a null one.
     */
    @Override
    public void subscribe(FollowTopic followTopic) throws GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, JSONException, BamnetPushServiceException
    {
    }
    
    @Override
    public void updateAllTopics(List<FollowTopic> followTopics) throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
    }

    /**
     * Leaves the topics list untouched, unlike GooglePushMessagingFlow, which appends a breaking
     * news topic to it.
     */
    @Override
    public void subscribeAll(List<FollowTopic> topics, boolean isBreakingNewsOn) throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
    }

    @Override
    public void updateTopic(FollowTopic followTopic, boolean deleteFollowing) throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
    }

    @Override
    public void unsubscribeAll(List<FollowTopic> followTopics) throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
    }

    @Override
    public void unsubscribe(FollowTopic followTopic, boolean deleteTopic) throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
    }

    @Override
    public void initialSubscribe() throws JSONException, GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, BamnetPushServiceException
    {
    }

    @Override
    public void reactivateUser() throws BamnetDataConnectionException
    {
    }

    @Override
    public void deactivateUser() throws BamnetDataConnectionException
    {
    }

    /**
     * Does nothing, so no topics are sent even on first registration.
     */
    @Override
    public void register() throws GooglePlayServiceUnavailableException, GoogleCloudRegistrationException, BamnetDataConnectionException, JSONException, BamnetPushServiceException
    {
    }

    /**
     * Always reports registered, whatever has or has not been called before.
     */
    @Override
    public boolean isRegistered()
    {
        return true;
    }

    /**
     * Returns the empty string, never null, and attempts no registration, so neither declared
     * exception can occur.
     */
    @Override
    public String getRegistrationId() throws GooglePlayServiceUnavailableException, GoogleCloudRegistrationException
    {
        return "";
    }
}
