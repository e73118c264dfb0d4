/*
 * Reports whether the mobile or the Wi-Fi network is in the CONNECTED state, checking mobile
 * first.
 */
package com.brivovex.mobile.android.sports120.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	public static boolean isNetworkAvailable(Context ctx)
    {
		boolean isConnected = false;

		// Any exception, such as a null context, is printed and leaves the result false; other
		// network types are never checked.
		try {
			ConnectivityManager connetionStatusMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobileInfo = connetionStatusMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
	        {
	        	isConnected = true;
			} else {

				NetworkInfo wifiInfo = connetionStatusMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
					isConnected = true;
				}
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
		return isConnected;
    }
}
