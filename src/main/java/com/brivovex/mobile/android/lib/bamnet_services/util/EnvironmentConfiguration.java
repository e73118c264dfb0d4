package com.brivovex.mobile.android.lib.bamnet_services.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.brivovex.mobile.android.lib.bamnet_services.R;

import java.lang.reflect.Field;

public class EnvironmentConfiguration {

	private static final String TAG = "EnvironmentConfiguration";
	
	private static final String JSON_ERROR_MESSAGE = "Failed to generate JSONObject from environment configuration file.";
	private static final String VERSION_ERROR_FORMAT = "Failed to get package info for this app, defaulting version to %s";
	
	private static Boolean testFlag;
	private static Boolean prodFlag;
	private static Boolean qaFlag;
	private static Boolean loggingFlag;
	private static Boolean betaFlag;
	private Context context;
	
	/**
	 * @param context The current application context to use (cannot be null)
	 */
	public EnvironmentConfiguration(final Context context) {
		
		
		if( context == null ) {
			throw new IllegalArgumentException("The given Context argument must not be null!");
		}

		// The flags are static, so only the first instance reads BuildConfig; later contexts reuse
		// those values.
		if ( testFlag == null ) {
			testFlag = (Boolean)getBuildConfigValue(context, "IS_TEST");
			prodFlag = (Boolean)getBuildConfigValue(context, "IS_PROD");
			qaFlag = (Boolean)getBuildConfigValue(context, "IS_QA");
			loggingFlag = (Boolean) getBuildConfigValue(context, "IS_LOGGING");
			betaFlag = (Boolean) getBuildConfigValue(context, "IS_BETA");
		}
		this.context = context;
	}
	
	
	/**
	 * Returns the value of the field with the given name from the BuildConfig
	 * reflectively.
	 * 
	 * @param context
	 * @param fieldName
	 * @return 
	 * 		the value of the field, or Boolean.FALSE if the field is not found.
	 */
	private static Object getBuildConfigValue(final Context context, final String fieldName) {
		try {
            // BuildConfig is looked up under the package name of the given context, so an app
            // whose package differs from its BuildConfig package fails with a RuntimeException.
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field;
            try {
            	field = clazz.getField(fieldName);
            }
            catch (NoSuchFieldException nsfe) {
            	// A missing field counts as false, so builds that do not declare a flag behave as
            	// if it were off.
            	return Boolean.FALSE;
            }
            // Static field, hence a null receiver; the caller casts the result to Boolean, so a
            // non-Boolean field fails there.
            return field.get(null);
        }
        catch (Exception e) {
        	throw new RuntimeException("Error getting field using reflection " + fieldName , e);
        }
	}

	
	/**
	 * Gets the name of the version for this application, based on the 
	 * value given by Android's PackageManager, prefixed with the 
	 * 'versionprefix' R.string value. The 'version' R.string value is 
	 * used when the package info cannot be read.
	 * @return the application version name
	 * @see PackageManager
	 */
	public static String getVersionName() {
		final Context context = ContextProvider.getContext();
		//if for some reason we cannot get the version name
		//from the PackageInfo, then provide an alternate string
		String version = context.getResources().getString(R.string.version);
		String versionPrefix = "";
		
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			
			version = info.versionName;
			// The prefix is applied only when the package info is read; the fallback string is
			// returned without it.
			versionPrefix = context.getResources().getString(R.string.versionprefix);
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.warn(TAG, String.format(VERSION_ERROR_FORMAT, version), e);
		}
		
		return versionPrefix + version;
	}
	

	/**
	 * @return whether or not logging is enabled, according to the value of 
	 * IS_LOGGING in the BuildConfig.
	 */
	public boolean isLoggingEnabled() {
		// Unboxing: if BuildConfig declares the field with a null value, this throws
		// NullPointerException. The same holds for the other getters.
		return loggingFlag;
	}

	/**
	 * @return whether or not qa testing is enabled; in test builds the
	 * environment saved in preferences decides, otherwise the value of
	 * IS_QA in the BuildConfig.
	 */
	public boolean isQaEnabled() {

		if (isTestEnabled()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Any stored value other than "QA" or "PROD", or no value at all, falls back to the
			// IS_QA flag.
			String environment = preferences.getString(context.getString(R.string.applicationENV), "DEFAULT");
			if ("QA".equals(environment)) {
				return true;
			} else if ("PROD".equals(environment)) {
				return false;
			}
		}

		return qaFlag;
	}
	
	
	/**
	 * @return whether or not test is enabled, according to the value of
	 * IS_TEST in the BuildConfig.
	 */
	public boolean isTestEnabled() {
		return testFlag;
	}

	public boolean isBetaEnabled() {
		return betaFlag;
	}

}
