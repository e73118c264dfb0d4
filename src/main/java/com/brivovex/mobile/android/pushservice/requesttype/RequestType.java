/*
 * Builds the base query string shared by the push requests: the request name set to true, then the
 * api key, campaign code and device id as key=value pairs, to which subclasses append more.
 */
package com.brivovex.mobile.android.pushservice.requesttype;

public class RequestType {

	public static final String API_KEY = "apiKey";
	public static final String CAMPAIGN_CODE = "campaignCode";
	public static final String DEVICE_ID = "deviceId";
	public static final String PUSH_SETTINGS = "pushSettings";
	public static final String PUSH_ID = "pushId";
	
	public enum Request {
		
		/**
		 * Each constant carries the parameter name sent in the query; ACTIVATE is sent as
		 * "switchon" and DEACTIVATEBYPUSHID as "deactivate_pushid".
		 */
		CREATE("create"), UPDATE("update"), ACTIVATE("switchon"), DEACTIVATE("deactivate"), DEACTIVATEBYPUSHID("deactivate_pushid"), INFO("info");
		
		private String value;
		
		private Request(String value) {
			
			this.value = value;
		}
		
		String getValue() {
			return this.value;
		}
	}
	
	private String apiKey;
	private String campaignCode;
	private String deviceId;
	private String requestType;
	
	public RequestType(String apiKey, String campaignCode, String deviceId, Request requestType) {
		super();
		this.apiKey = apiKey;
		this.campaignCode = campaignCode;
		this.deviceId = deviceId;
		// Only the string is kept, so setRequestType can later put any string in its place.
		this.requestType = requestType.getValue();
	}
	
	/**
	 * Values are joined without URL encoding; for Request.INFO with api key "k", campaign "c" and
	 * device "d" the result is "info=true&apiKey=k&campaignCode=c&deviceId=d", with no trailing
	 * ampersand.
	 */
	public String buildQueryString() {
		String request = "";
		request = request + requestType + "=true&";
		request = request + API_KEY + "=" + apiKey + "&";
		request = request + CAMPAIGN_CODE + "=" + campaignCode + "&";
		request = request + DEVICE_ID + "=" + deviceId;
		return request;
		
	}


	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public void setCampaignCode(String campaignCode) {
		this.campaignCode = campaignCode;
	}


	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	
}
