/*
 * Posts a subscription request on a background thread and reports the JSON reply to an OnResponse
 * callback on the main thread. fetchSubscription stores any thrown exception in a field, and
 * deliverResult, run from onPostExecute after the background step finishes, calls onError when
 * that field is set and onSuccess otherwise. Cookies given to the second constructor are added to
 * the request.
 */
package com.brivovex.mobile.android.pushservice.task;

import android.os.AsyncTask;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SubscribeTask extends AsyncTask<String, Void, JSONObject> {

	public static final String TAG = "SubscribeTask";
	public static final String SERVICE_NAME = "PushService";
	public static final String ALT_SERVICE_NAME = "DC2PushService";

	private OnResponse onResponse;

	private Exception exception;
	
	private ArrayList<String> cookies = null;

	public SubscribeTask(OnResponse onResponse) {
		super();
		this.onResponse = onResponse;
		this.exception = null;
	}
	
	public SubscribeTask(OnResponse onResponse, ArrayList<String> ck) {
		super();
		this.onResponse = onResponse;
		this.exception = null;
		cookies = ck;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		return fetchSubscription(params);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		deliverResult(result);
	}

	protected JSONObject fetchSubscription(String... params) {
		JSONObject subscribeResponse = null;

		try {
			// params[0] picks the service and params[1] is the body; passing fewer than two values
			// throws inside the try, so the task ends in onError.
			String serviceName = params[0];
			String postContent = params[1];

			LogHelper.info(TAG, "Service=" + serviceName);
			LogHelper.info(TAG, "PostContent" + postContent);
			if (cookies != null){
				subscribeResponse = (JSONObject) DataRequestBuilder
				.build(serviceName).withCookies(cookies).withPostContent(postContent)
				.asPost().execute();
			}else {
				subscribeResponse = (JSONObject) DataRequestBuilder
					.build(serviceName).withPostContent(postContent).asPost().execute();			
			}		

		} catch (Exception e) {
			// The caught exception itself is kept, so onError sees the original cause;
			// subscribeResponse stays null in this case.
			exception = e;
		}

		return subscribeResponse;
	}

	protected void deliverResult(JSONObject subscribeResponse) {
		if (exception == null) {
			onResponse.onSuccess(subscribeResponse,
					new HashMap<String, String>());
		} else {
			onResponse.onError(exception, new HashMap<String, String>());
		}
	}

}
