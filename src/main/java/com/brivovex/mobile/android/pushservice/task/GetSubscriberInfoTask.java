/*
 * Posts a request to a named service on a background thread and hands the JSON reply to an
 * OnResponse callback on the main thread. doInBackground runs fetchSubscriberInfo, which records
 * any failure in the exception field, and onPostExecute then runs deliverResult, which reads that
 * field to choose between onSuccess and onError. Cookies given to the second constructor are
 * attached to the request.
 */
package com.brivovex.mobile.android.pushservice.task;

import android.os.AsyncTask;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GetSubscriberInfoTask extends
		AsyncTask<String, Void, JSONObject> {

	final public String tag = "GetSubcriberInfoTask";

	private ArrayList<String> cookies = null;

	public OnResponse onResponse;

	public Exception exception;

	public GetSubscriberInfoTask(OnResponse onResponse) {
		super();
		this.onResponse = onResponse;
		this.exception = null;
	}
	
	public GetSubscriberInfoTask(OnResponse onResponse, ArrayList<String> ck) {
		super();
		this.onResponse = onResponse;
		this.exception = null;
		cookies = ck;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		return fetchSubscriberInfo(params);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		deliverResult(result);
	}
	
	/**
	 * Expects params[0] as the service name and params[1] as the post body; with fewer than two
	 * values the index error is caught like any other failure and null is returned.
	 */
	protected JSONObject fetchSubscriberInfo(String... params) {
		JSONObject userInfo = null;

		try {
			String serviceName = params[0];
			String postContent = params[1];

			LogHelper.info(tag, "Service=" + serviceName);
			LogHelper.info(tag, "PostContent" + postContent);
			
			if (cookies != null){
				LogHelper.info(tag, "Adding cookies to request");
				userInfo = (JSONObject) DataRequestBuilder
				.build(serviceName).withCookies(cookies).withPostContent(postContent)
				.asPost().execute();
			}else {
				userInfo = (JSONObject) DataRequestBuilder
					.build(serviceName).asPost().withPostContent(postContent)
					.execute();	
			}
			

		} catch (Exception e) {
			LogHelper.error(tag, "Error occured trying to get user info");
			// onError receives this new exception with a fixed message, not the one caught, so the
			// original cause is only reflected in the log line above.
			exception = new Exception("Error occured trying to get user info");
		}

		return userInfo;
	}

	protected void deliverResult(JSONObject userInfo) {
		if (exception == null) {
			onResponse.onSuccess(userInfo, new HashMap<String, String>());
		} else {
			onResponse.onError(exception, new HashMap<String, String>());
		}
	}

	
}
