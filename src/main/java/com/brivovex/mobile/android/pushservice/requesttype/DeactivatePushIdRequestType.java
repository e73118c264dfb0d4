/*
 * Builds the query string for the deactivate-by-push-id request, which is the base query from
 * RequestType with one pushId pair appended; for push id "p" it ends in "&pushId=p".
 */
package com.brivovex.mobile.android.pushservice.requesttype;

public class DeactivatePushIdRequestType extends RequestType {

		private String pushId;
		
		public DeactivatePushIdRequestType(String apiKey, String campaignCode, String deviceId, String pushId) {
			super(apiKey, campaignCode, deviceId, Request.DEACTIVATEBYPUSHID);
			this.pushId = pushId;
		}
		
		@Override
		public String buildQueryString() {
			String request = super.buildQueryString() + "&";
			request += PUSH_ID + "=" + getPushId();
			return request;
		}


		public String getPushId() {
			return pushId;
		}

		public void setPushId(String pushId) {
			this.pushId = pushId;
		}

}
