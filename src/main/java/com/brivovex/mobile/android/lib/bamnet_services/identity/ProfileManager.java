package com.brivovex.mobile.android.lib.bamnet_services.identity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivovex.mobile.android.lib.bamnet_services.data.BamnetRequest;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import org.json.JSONObject;

/**
 * Profile Manager
 */
public class ProfileManager {

	/**
	 * A single shared instance so that the cached profile is the same for every caller.
	 */
	private static ProfileManager instance = new ProfileManager();

	// Private members
	private static final String LOG_TAG = "ProfileManager";
	private static final String PROFILE_PREF_KEY = "profile_key";
	private UserProfile cachedProfile;	

	// Protected Constants
	protected static final String PROFILE_PREFS_ERROR = "Failed to get profile from preferences.";

	protected static final String NULL_USER_IDENTITY_MESSAGE = "Given user identity cannot be null.";
	protected static final String NULL_PROFILE_MESSAGE = "Given user profile cannot be null.";

	/**
	 * Protected constructor.
	 */
	protected ProfileManager() {
	}

	public static ProfileManager getInstance() {
		return instance;
	}

	public void clearProfile() {
		cachedProfile = null;
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(ContextProvider.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(PROFILE_PREF_KEY);
		editor.commit();
	}

	public void setProfile(UserProfile profile) {
		// Validate parameters.
		if (null == profile) {
			throw new IllegalArgumentException(
					NULL_PROFILE_MESSAGE);
		}
		// The cache is set before the write, so this process sees the profile even before commit
		// finishes.
		cachedProfile = profile;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ContextProvider.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROFILE_PREF_KEY, profile.toJson().toString());
		editor.commit();
	}	

	/**
	 * Get the profile from the cache, preferences or the profile service.
	 * 
	 * @return Profile
	 */
	public UserProfile getProfile(UserIdentity identity) {
		UserProfile profile = null;
		// Look for stored profile object in the cache.
		if (null != cachedProfile) {
			profile = this.cachedProfile;
		} else {
			// Look for stored profile object in shared preferences.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ContextProvider.getContext());

			// A stored profile is returned without consulting the service, even if it belongs to a
			// different user than the identity given.
			if (prefs.contains(PROFILE_PREF_KEY)) {
				// Get the profile from user preferences.
				try {
					LogHelper.debug(LOG_TAG, "get profile from pref...");
					JSONObject profileJson = new JSONObject(
							prefs.getString(PROFILE_PREF_KEY, ""));
					profile = UserProfile.fromPreferenceJson(profileJson);
					// Rewrites the same profile back to preferences, mainly to fill the cache.
					this.setProfile(profile);
				} catch (Exception e) {
					LogHelper.warn(LOG_TAG, PROFILE_PREFS_ERROR, e);
					// A stored profile that cannot be read is dropped, and the service is asked
					// instead.
					clearProfile();
					profile = getProfile(identity);
				}
			} else {
				// Get the profile from the profile service.
				if (identity != null) {
					try {
						LogHelper.debug(LOG_TAG, "get profile from service...");
						profile = fetchProfileFromService(identity);
						if ( profile != null )
							this.setProfile(profile);
					} catch (Exception e) {
						LogHelper.error(LOG_TAG, "error getting profile from service");
					}
				}
			}
		}
		return profile;
	}


	/**
	 * Never throws; any service error becomes a null return.
	 */
	public UserProfile fetchProfileFromService(UserIdentity identity){
		UserProfile profile = null;
		try{
			profile = BamnetRequest.getInstance().getUserProfile(identity);
		}catch(Exception e){
			LogHelper.debug(LOG_TAG, "unable to get profile from service", e);
		}
		return profile;
	}
}
