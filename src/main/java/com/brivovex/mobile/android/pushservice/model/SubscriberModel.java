/*
 * Holds one subscriber's state as plain mutable fields: operating system, a cancelled flag, device
 * id, push id, campaign code and a set of channel-event models, each read and written through a
 * getter and setter with no checks.
 */
package com.brivovex.mobile.android.pushservice.model;

import java.util.Set;

public class SubscriberModel {

	private String os;
	private boolean isCancelled;
	private String deviceId;
	private String pushId;
	private String campaignCode;

	/**
	 * Null until setChannelEventModels is called; the setter keeps the caller's set itself, so
	 * later changes to that set show here.
	 */
	private Set<ChannelEventModel> channelEventModels;

	/**
	 * Leaves every field at its default: the strings and the set are null and isCancelled is
	 * false.
	 */
	public SubscriberModel() {
	 
	}
	
	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public void setCampaignCode(String campaignCode) {
		this.campaignCode = campaignCode;
	}


	public Set<ChannelEventModel> getChannelEventModels() {
		return channelEventModels;
	}

	public void setChannelEventModels(Set<ChannelEventModel> channelEventModels) {
		this.channelEventModels = channelEventModels;
	}

	@Override
	public String toString() {
		return "isCancelled=" + isCancelled + ", os=" + os + ", deviceId=" + deviceId  + ", pushId=" + pushId + ", campaignCode" + campaignCode +
				", channelEventModels" + channelEventModels;
	}
	
}
