package com.brivovex.mobile.android.lib.bamnet_services.tasks;

import android.os.AsyncTask;

import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.identity.IdentityManager;
import com.brivovex.mobile.android.lib.bamnet_services.identity.UserCredentials;

/**
 * a Task to authenticate the user for an account
 */
public class MlbLoginTask extends AsyncTask<UserCredentials, Void, Boolean>{

	private Exception loginError = null;
	
	private OnResponse listener;
		
	/**
	 * constructor
	 * @param onResponse callback invoked on certain events like start, success and error
	 */
	public MlbLoginTask(OnResponse onResponse){
		// The listener is not null-checked. A null listener fails in onPreExecute.
		listener = onResponse;
	}
	
	
	@Override
	protected Boolean doInBackground(UserCredentials... params) {
		// Only params[0] is used. Executing with no credentials throws
		// ArrayIndexOutOfBoundsException on the background thread.
		return login(params);
	}

	
	/**
	 * tell the listener the login has started
	 */
	@Override
	protected void onPreExecute() {
		listener.onStart();
	}
	
	
	@Override
	protected void onPostExecute(Boolean result){
		deliverResult(result);
	}
	
	
	/**
	 * tell the listener the login was a success or a failure
	 * @param loggedIn 
	 */
	protected void deliverResult(Boolean loggedIn) {
		// Unboxing here is safe because login always returns a non-null Boolean.
		if (loggedIn) {
			listener.onSuccess(loggedIn, null);
		} 
		else {		
			// loginError is set only when authenticateUser throws, so it is always non-null on
			// this path.
			listener.onError(loginError, null);
		}
		
	}
		
	
	/**
	 * authenticate this user for an account
	 * @param params
	 * @return true if user was successfully authenticated, false if credentials weren't validated
	 */
	protected Boolean login(UserCredentials... params) {
		
		UserCredentials userCredentials = params[0];
		Boolean success = false;
		IdentityManager im = IdentityManager.getInstance();

		try {
			im.authenticateUser(userCredentials);
			success = true;
		} catch (Exception e) {
			loginError = e;				
		}
		
		return success;
	}



}
