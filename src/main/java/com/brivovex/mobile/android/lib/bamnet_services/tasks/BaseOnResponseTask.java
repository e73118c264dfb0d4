/*
 * Base AsyncTask that routes its outcome to an OnResponse listener. onPreExecute calls onStart. A
 * subclass's doInBackground records any failure with setError and fills the extras map.
 * onPostExecute then calls onError when an error was recorded, and onSuccess with the result
 * otherwise. Both callbacks receive the same extras map.
 */
package com.brivovex.mobile.android.lib.bamnet_services.tasks;

import android.os.AsyncTask;

import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public abstract class BaseOnResponseTask<Params, Progress, Result> 
	extends AsyncTask<Params, Progress, Result> {
	private Map<String, Object> extras;
	private OnResponse listener;
	private Exception error;
	
	
	/**
	 * The listener is required up front because both lifecycle callbacks call it without further
	 * checks.
	 */
	protected BaseOnResponseTask(OnResponse onResponse){
		if(onResponse == null){
			throw new IllegalArgumentException("The given OnResponse argument cannot be null!");
		}
		
		// Each task gets its own map, so extras from one run never leak into another task
		// instance.
		this.extras = new HashMap<String, Object>();
		this.listener = onResponse;
	}
	
	
	protected Exception getError(){
		return error;
	}
	
	
	protected void setError(Exception error){
		this.error = error;
	}
	
	
	protected Map<String, Object> getExtras(){
		return extras;
	}
	
	
	protected OnResponse getListener(){
		return listener;
	}
	
	
	@Override
	protected void onPreExecute() {
		Assert.assertTrue(listener != null);
		listener.onStart();
	}
	
	
	@Override
	protected void onPostExecute(Result result){
		Assert.assertTrue(listener != null);
		// since at this point we know the listener is not null, we can
		// just pass the result to the listener...
		if(error != null){
			listener.onError(error, extras);
		}
		else{
			listener.onSuccess( result, extras );
		}
	}
}
