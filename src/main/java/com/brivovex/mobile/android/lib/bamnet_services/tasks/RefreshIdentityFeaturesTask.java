/*
 * Refreshes the game package features for one Identity in the background. The single map parameter
 * supplies the Identity and a context string under the two public keys. Both values are copied
 * into the task extras before the IdentityManager call. Any exception, including a missing map or
 * a wrong value type, is recorded as the task error, so the base class reports onError with those
 * extras instead of onSuccess.
 */
package com.brivovex.mobile.android.lib.bamnet_services.tasks;

import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.identity.Identity;
import com.brivovex.mobile.android.lib.bamnet_services.identity.IdentityManager;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.Map;

/**
 * a Task to update a users game package features
 */
public class RefreshIdentityFeaturesTask 
	extends BaseOnResponseTask<Map<String, Object>, Void, Identity> {
	//=================================================================================================
	//	MEMBER VARIABLES
	//=================================================================================================
	IdentityManager identityManager;

	
	/**
	 * These keys are used both to read the input map and to store the same values in the extras
	 * passed to the listener.
	 */
	public static final String FEATURE_IDENTITY_KEY = "feature_identity";
	public static final String FEATURE_CONTEXT_KEY = "feature_context";
	
	//=================================================================================================
	//	CONSTANTS
	//=================================================================================================
	private static final String TAG = "RefreshIdentityFeaturesTask";
	
	//=================================================================================================
	//	PUBLIC METHODS
	//=================================================================================================
	/**
	 * constructor
	 * @param onResponse callback invoked on success, failure, start
	 */
	public RefreshIdentityFeaturesTask(OnResponse onResponse){
		// Uses the shared IdentityManager instance; the other constructor accepts a given manager
		// instead.
		super(onResponse);
		this.identityManager = IdentityManager.getInstance();
	}
	
	/**
	 * constructor
	 * @param onResponse callback invoked on success, failure, start
	 * @param identityManager Object that handles updating the Identity 
	 */
	public RefreshIdentityFeaturesTask(OnResponse onResponse, IdentityManager identityManager){
		super(onResponse);
		this.identityManager = identityManager;
	}
	
	
	@Override
	protected Identity doInBackground(Map<String, Object>... params) {
		return fetchFeatures(params);
	}
	
	
	/**
	 * fetch the game package features for this user
	 * @param params
	 */
    protected Identity fetchFeatures(Map<String, Object>... params) {
    	
		// Defaults exist so the log message in the catch block still has a value when reading the
		// map fails early.
		String feature_context = "";
		Identity feature_identity = null;
		
		try {
			
			Map<String, Object> feature_params = params[0];
			// A value of the wrong type throws ClassCastException, which the catch below turns
			// into the task error.
			feature_identity = (Identity) feature_params.get(FEATURE_IDENTITY_KEY);
			feature_context  = (String)   feature_params.get(FEATURE_CONTEXT_KEY);
			
			// Extras are filled before the remote call, so the listener sees which identity and
			// context were involved even when getFeatures fails.
			getExtras().put(FEATURE_IDENTITY_KEY, feature_identity);
			getExtras().put(FEATURE_CONTEXT_KEY, feature_context);
			
			// The task result is the Identity taken from the map, not anything produced by this
			// call.
			identityManager.getFeatures(feature_identity, feature_context);
		} 
		catch (Exception e) {
			// Example: with no map passed, params[0] throws. The error is stored, null is
			// returned, and onPostExecute calls onError with empty extras.
			setError( e );
			LogHelper.error(TAG, "Failed to fetch features for context " + feature_context, e);
		}
		
		
		return feature_identity;
	}
}
