package com.brivovex.mobile.android.lib.bamnet_services.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A helper class to help when obtaining device info.
 */
public class DeviceHelper {
	
	/**
	 * Filled on the first call to getOrCreateUuid and kept for the life of the process, so
	 * preferences are read at most once per process.
	 */
	private static String cachedUuid = null;
	
	public static final String ANDROID_PREFIX = "ANDROID_";
	public static final String LOVE_ANDROID_TOKEN = "I_LOVE_ANDROID";

	private static String uuidPrefKey = "deviceUUID";
	private static String mncPrefKey = "deviceMNC";
	private static String networkOperatorPrefKey = "deviceNetworkOperator";
	
	private static String mnc = "0";
	
	private static String networkOperator = "";
	
	private final static String TAG = "DeviceHelper";
	
	
	

	
	/**
	 * Gets the device identifier
	 * The identifier is first obtained from the mac address
	 * If no mac address can be found it is obtained from the phone's IMEI
	 * @return the device identifier, we call it device id
	 */	
	public static String getDeviceIdentifier(){
		
		Context context = ContextProvider.getContext();
		String uid = null;

		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			// Null here makes getDeviceIdentifier fall through to the telephony lookup below; any
			// exception from the Wi-Fi lookup is only logged, with the same effect.
			uid = wifiInf.getMacAddress();
		} catch (Exception e) {
			LogHelper.error(TAG, "trying to get mac address", e);
		}
		
		//if we failed to get the mac address, we try the imei next
		if (uid == null) {
			try {
				TelephonyManager mTelephonyMgr;
				mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
				// If this also fails the method returns null, and both encrypted-id methods then
				// return null instead of encrypting.
				uid = mTelephonyMgr.getDeviceId(); 
			} catch (Exception e) {
				LogHelper.warn(TAG, "seems like there is no telephony manager in this device", e);
				uid = null;
			}		
		}
		return uid;
	}
	
	/**
	 * Gets the device mac address
	 * @return the device mac address, null if not found
	 */	
	public static String getMacAddress(){
		
		Context context = ContextProvider.getContext();
		String macAddress = null;

		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			macAddress = wifiInf.getMacAddress();
		} catch (Exception e) {
			LogHelper.error(TAG, "trying to get mac address", e);
		}
		
		return macAddress;
	}
	
	/**
	 * Gets the device's IMEI
	 * @return the device's IMEI, null if there is no telephony manager
	 */	
	public static String getImei(){
		
		Context context = ContextProvider.getContext();
		String imei = null;
		
		try {
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
			imei = mTelephonyMgr.getDeviceId(); 
		} catch (Exception e) {
			LogHelper.warn(TAG, "seems like there is no telephony manager in this device", e);
			imei = null;
		}		
		
		return imei;
	}
	
	/**
	 * Encrypts and returns the device identifier.
	 * @return The device identifier after encryption.
	 */
	public static String getEncryptedDeviceId (){
		String uid = DeviceHelper.getDeviceIdentifier();
		
		String encryptedUId = null;
		if (uid != null) {
			encryptedUId = BamnetCrypto.encrypt(uid);
		}
		
		return encryptedUId;
	}
	
	/**
	 * Returns the encrypted device identifier prefixed with 'ANDROID_'.
	 * @return The encrypted device identifier prefixed with 'ANDROID_'.
	 */
	public static String getPrefixedEncryptedDeviceId() {
		String uid = DeviceHelper.getDeviceIdentifier();		
		String encryptedUId = null;
		
		if (uid != null) {
			// The prefix is added outside the encryption, so the result is "ANDROID_" followed by
			// the encrypted text.
			encryptedUId = ANDROID_PREFIX + BamnetCrypto.encrypt(uid);
		} 
		
		return encryptedUId;
	}
	
	/**
	 * Returns the SHA-256 hash, in hex, of the device identifier.
	 * @return the hashed device identifier, null if there is no device identifier
	 */
	public static String getHashedDeviceId() {
		String uid = DeviceHelper.getDeviceIdentifier();
		if (uid == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(uid.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			LogHelper.error(TAG, "error hashing device id", e);
			return null;
		}
	}
	
	/**
	 * Gets the device UUID
	 */	
	public static String getDeviceUuid() {
		return getOrCreateUuid();
	}
	
	/**
	 * Gets the Android version.
	 * @return the Android version.
	 */
	public static float getAndroidVersion() {
		// Build.VERSION.SDK is the API level as a string, so "8" parses to 8.0f, not a marketing
		// version.
		return Float.parseFloat(Build.VERSION.SDK);
	}
	
	/**
	 * Gets the UUID from preferences, or creates a new one and sets in preferences if UUID does not exist in preferences
	 */
	public static String getOrCreateUuid() {
		if(cachedUuid == null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
			// Once stored, the value is reused, so the UUID stays the same across launches until
			// app data is cleared.
			if (preferences.contains(uuidPrefKey)) {
				cachedUuid = preferences.getString(uuidPrefKey, null);
			} else {
				// only create a new UUID if I haven't already set one in preferences
				TimeZone eastern = TimeZone.getTimeZone("America/New_York");
				Calendar.getInstance(eastern);
				// The result looks like "ANDROID_" plus a 36-character random UUID.
				cachedUuid = ANDROID_PREFIX + UUID.randomUUID().toString();

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(uuidPrefKey, cachedUuid);
				// commit() writes synchronously, so the value is on disk before it is returned.
				editor.commit();
			}
		}
		
		return cachedUuid;
		
	}
	
	public static String getSimOperatorName(){
		
		Context context = ContextProvider.getContext();
		String simOperatorName = null;
		
		try {
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
			simOperatorName = mTelephonyMgr.getSimOperatorName(); 
		} catch (Exception e) {
			LogHelper.warn(TAG, "seems like there is no telephony manager in this device", e);
			simOperatorName = null;
		}		
		
		return simOperatorName;
	}
	
	/**
	 * Gets the Mobile Network Code, "0" if it could not be determined.
	 * @return mnc
	 */	
	public static String getMnc(){
		
		try {
			Context ctx = ContextProvider.getContext();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
			boolean airpMode = Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;

			try {
				// A failure here leaves the static mnc at its previous value, "0" on first use.
				int mnc = ctx.getResources().getConfiguration().mnc;
				DeviceHelper.mnc = String.valueOf(mnc);
			} catch (Exception e) {
				LogHelper.warn(TAG, "no mnc", e);
			}
			
			String prefMnc = "0";
			
			if(preferences.contains(mncPrefKey)) {
				prefMnc = preferences.getString(mncPrefKey, "0");
				// Only a zero reading in airplane mode is replaced by the saved value, so a real
				// zero reported outside airplane mode is still stored.
				if(("0".equals(DeviceHelper.mnc)) && airpMode) {
					// in airplane mode, fall back to the saved mnc
					DeviceHelper.mnc = prefMnc;
				}
			}
			
			// Writes only when the value differs from the saved one, which also records the first
			// value seen.
			if(!DeviceHelper.mnc.equals(prefMnc)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(mncPrefKey, DeviceHelper.mnc);
				editor.commit();
			}
			
			return DeviceHelper.mnc;
		} catch (Exception e) {
			LogHelper.error(TAG, "error getting mnc", e);
			// Any failure, including a missing context, yields "0" rather than an exception.
			return "0";
		}
		
	}
	
	public static String getNetworkOperatorName(){
		
		try {
		
			Context ctx = ContextProvider.getContext();
			
			TelephonyManager mTelephonyMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE); 
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
			boolean airpMode = Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
			
			networkOperator = mTelephonyMgr.getNetworkOperatorName(); 
			String prefOperator = "";
					
			if(preferences.contains(networkOperatorPrefKey)) {
				prefOperator = preferences.getString(networkOperatorPrefKey, "");
				// Only an empty reading in airplane mode is replaced by the saved name, so the
				// saved name is kept and returned rather than overwritten.
				if(TextUtils.isEmpty(networkOperator) && airpMode) {
					networkOperator = prefOperator;
				}
			}
			
			// A null name from the telephony manager throws here and the catch below returns "".
			if(!networkOperator.equals(prefOperator)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(networkOperatorPrefKey, networkOperator);
				editor.commit();
			}
			
			return networkOperator;
		} catch (Exception e) {
			LogHelper.error(TAG, "Error occured trying to get network operator " + e.getMessage());
			return "";
		}
		
	}

}
