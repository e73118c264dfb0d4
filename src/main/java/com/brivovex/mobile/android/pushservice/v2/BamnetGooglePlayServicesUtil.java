package com.brivovex.mobile.android.pushservice.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Wrapper around the Google Play services availability checks
 *
 */
public class BamnetGooglePlayServicesUtil {

	/**
	 * Checks with the Play service if the user has correct services configured
	 * successfully
	 * 
	 * @param context (i.e. Application, Receiver etc.,)
	 * @throws GooglePlayServiceUnavailableException
	 *             if there is error.
	 */
	public static final void checkAvailable(Context context) throws GooglePlayServiceUnavailableException{
		// Every non-SUCCESS code, including ones the user can resolve, becomes an exception. The
		// code is kept so it can be passed to getErrorDialog.
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		switch (code) {
		case ConnectionResult.SUCCESS: {
			

			break;
		}
		default: {
			GooglePlayServiceUnavailableException exp = new GooglePlayServiceUnavailableException("User does not have play services configured");
			exp.setErrorCode(code);
			throw exp;
		}
		}
	}
	
	/**
	 * Gets an error dialog which can be used to show to the user when the play services has prompted a Error message.
	 * @param errorCode
	 * @param activity
	 * @param requestCode
	 * @param onCancelListener
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener onCancelListener){
		// The errorCode should be the one stored on GooglePlayServiceUnavailableException by
		// checkAvailable.
		return GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode, onCancelListener);
	}

}
