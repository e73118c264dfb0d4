package com.brivovex.mobile.android.lib.bamnet_services.tasks;

import android.os.AsyncTask;

import com.brivovex.mobile.android.lib.bamnet_services.R;
import com.brivovex.mobile.android.lib.bamnet_services.data.BamnetRequest;
import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;

/**
 * Sends password reset instructions to a user based on an email address
 *
 */
public class MlbPasswordResetTask extends AsyncTask<String, Void, Boolean>{

	private OnResponse listener;
	
	private Exception error = null;
	
	/**
	 * constructor 
	 * @param onResponse
	 */
	public MlbPasswordResetTask(OnResponse onResponse){
		listener = onResponse;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		return requestPasswordReset(params);
	}
	
	
	@Override
	protected void onPreExecute() {
		listener.onStart();
	}
	
	@Override
	protected void onPostExecute(Boolean result){
		deliverResult(result);
	}
	
	/**
	 * invoke the callbacks of the OnResponse object based upon success/error
	 * @param success
	 */
    protected void deliverResult(Boolean success) {
    	
    	// The error, not the boolean, decides the callback. The result is false exactly when an
    	// error was set.
    	if(error != null){
    		listener.onError(error, null);
    	}
    	else{
    		listener.onSuccess(success, null);
    	}
    	
	}
	
	
    /**
	 * request a password reset on the given emailAddress 
	 * @param params
	 */
	protected Boolean requestPasswordReset(String... params) {
		
		
		String emailAddress = params[0];
		Boolean success = true;
		
		// A blank or whitespace-only address is rejected before any request is made.
		if(emailAddress == null || emailAddress.trim().length() == 0) {
			// This needs ContextProvider to have been initialised, otherwise getContext() returns
			// null and this line throws.
			error = new Exception(ContextProvider.getContext().getString(R.string.passwordResetTask_InvalidEmail));
			return false;
		}
		
		try {
			
			BamnetRequest.getInstance().resetPassword(emailAddress);
			
		} catch (Exception e) {
			// The underlying exception is replaced by a localized message and its cause is not
			// kept.
			error = new Exception(ContextProvider.getContext().getString(R.string.passwordResetTask_ConnectionError));
			success = false;
		}
		
		return success;
	}
	
	


}
