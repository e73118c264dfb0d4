package com.brivovex.mobile.android.lib.bamnet_services.util;

import android.app.Application;
import android.content.Context;

import junit.framework.Assert;

/**
 * provides access to the android application context
 *
 */
public class ContextProvider {

	private static Context context;

	
	
	/**
	 * clears this stored context value
	 */
	public static void clearContext() {

		context = null;
	}
	

	public static Context getContext()
	{

		// This returns null before setContext is called, or after clearContext is called. Every
		// caller dereferences it, so initialisation must come first.
		return context;
	}

	private static String appVersion ;
	
	public static void setContext(Context newContext) {
		
		// Only an Application context is accepted, so the static field never holds an Activity.
		Assert.assertTrue(newContext!=null && newContext instanceof Application);
		
		context = newContext;
	}


	/**
	 * should be called from the main Application class 
	 * @param newAppVersion
	 */
	public static void setAppVersion(String newAppVersion) {
		appVersion = newAppVersion;
	}
	
	public static String getAppVersion()
	{
		return appVersion;
	}

}
