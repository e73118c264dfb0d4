package com.brivovex.mobile.android.sports120.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivovex.mobile.android.pushservice.v2.PushRegistration;
import com.brivovex.mobile.android.pushservice.v2.exception.GoogleCloudRegistrationException;
import com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException;

/**
 * Extends PushRegistration by storing the registration id and a caller-supplied register-id
 * version in default shared preferences.
 */
public class Sports120PushRegistration extends PushRegistration {
	public static final String REGISTER_ID_VERSION_KEY = "GCMRegisterIdVersion";
	Context context;
	int registerIdVersion;

	public Sports120PushRegistration(Context context) {
		super(context);
		this.context = context;
		// -1 means no version has been saved yet.
		this.registerIdVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt(REGISTER_ID_VERSION_KEY, -1);
	}

	/**
	 * A caller can compare this value with its current version to decide whether to register
	 * again.
	 */
	public int getRegisterIdVersion() {
		return registerIdVersion;
	}

	/**
	 * Perform device registration with Google through the parent class and
	 * store the given register id version.
	 * 
	 * @throws GooglePlayServiceUnavailableException
	 *             if Google Play Services is unavailable
	 * @throws GoogleCloudRegistrationException
	 *             if there is a problem registering with Google Cloud Messaging
	 */
	public String register(String senderId, int registerIdVersion)
			throws GooglePlayServiceUnavailableException,
			GoogleCloudRegistrationException {
		// The version is saved only after the parent registration returns; if it throws, the
		// stored version is left unchanged.
		if (registerIdVersion != this.registerIdVersion) {
			// an id stored under another version is not reused: the parent registers anew
			this.registrationId = null;
		}
		String registrationId = super.register(senderId);
		saveRegisterIdVersion(registerIdVersion);
		return registrationId;
	}

	private void saveRegisterIdVersion(int registerIdVersion) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously, so the new version is on disk before this method returns.
		preferences.edit().putInt(REGISTER_ID_VERSION_KEY, registerIdVersion).commit();
		this.registerIdVersion = registerIdVersion;
	}

	@Override
	public void setRegistrationId(String registrationId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The id is stored under "GCMRegisterId" in default preferences as well as in the
		// inherited field.
		preferences.edit().putString(GCM_REGISTER_ID_KEY, registrationId).commit();
		this.registrationId = registrationId;
	}

}
