package com.brivovex.mobile.android.lib.bamnet_services.data;

/**
 * Extension to the Exception object so it contains an error code
 */
public class AtBatException extends Exception {

	private static final long serialVersionUID = -2803987421898079551L;
	
	/**
	 * Set only by the constructor; callers branch on this code rather than on the message text.
	 */
	ERROR_CODE errorCode;

	/**
	 * Codes are grouped by the service that raises them; only the constant names are used, never
	 * the ordinals.
	 */
	public enum ERROR_CODE {
	
	
		/*SINGLE SIGN-ON SERVICE SPECIFIC ENUMS*/
		IDENTITY_POINT_NO_USER_IDENTITY_FOUND, SERVICE_CONNECTION_ERROR, INVALID_CREDENTIALS, NOT_LOGGED_IN, LOCATION_FETCH_ERROR, REGISTER_SERVICE_ERROR, REGISTER_SERVICE_DATA_FETCH_ERROR, SERVICE_RESPONSE_STATUS_ERROR,
	
		/*PROFILE SERVICE SPECIFIC ENUMS*/
		PROFILE_SERVICE_RESPONSE_STATUS_ERROR, PROFILE_SERVICE_DATA_FETCH_ERROR, PROFILE_SERVICE_FINGER_PRNT_INVALID, PROFILE_SERVICE_NO_USER_IDENTITY_FOUND, PROFILE_SERVICE_GENERIC_ERROR, PROFILE_SERVICE_DUPLICATE_USER_NAME,
		
		/*GEO SERVICE SETTINGS*/
		LOCATION_SETTING_DISABLED,
	
		/*CHECKIN/GAME SERVICE SPECIFIC ENUMS*/
		CHECKIN_SERVICE_CONNECTION_ERROR, CHECKIN_SERVICE_FAILURE_IDENTITY_POINT_INVALID, CHECKIN_SERVICE_FAILURE_IDENTITY_POINT_EXPIRED_OR_NOT_LOGGED_IN, CHECKIN_SERVICE_FAILURE_LOCATION_NOT_NEAR_VENUE, CHECKIN_SERVICE_FAILURE_GAME_NO_GAME_CURRENTLY,
		
		/*DataRequestFactory Exceptions*/
		INVALID_DATASOURCE_CONFIG, 
		
		/*Data request Exceptions*/
		DATA_REQUEST_RETURN_TYPE_MISSING, DATA_REQUEST_EXPIRED,
		
		/*MediaFramework/Diagnostics Sign-on Exception codes*/
		MEDIA_FRAMEWORK_SIGN_ON_RESTRICTION, MEDIA_FRAMEWORK_INVALID_USER_CREDENTIALS,
		
		MEDIA_FRAMEWORK_NOT_AUTHORIZED_ERROR,
		
		/*FILE/CACHE Based Exceptions*/
		CACHE_DATA_UNAVAILABLE_IN_CACHE,CACHE_DATA_EXPIRED, 
		
		/*AtBat Generic error Cases*/
		UNKNOWN_EXCEPTION,
		
		/*Ballpark exceptions*/
		BALLPARK_UPCOMING_GAME_SERVICE_ERROR, 
		
		/* checkin history exceptions*/
		BALLPARK_CHECKIN_HISTORY_NOT_LOADED,
		BALLPARK_CHECKIN_HISTORY_SERVICE_ERROR,
		BALLPARK_LOCATION_NOT_NEAR_VENUE_ERROR,
		ALREADY_CHECKED_IN,
		ADHOC_CHECK_IN_INSUFFICIENT_PARAMS,
		
		//fulfillment/video
		FULFILLMENT_FAILURE,
		VIDEO_NOT_SUPPORTED,
		BAMNET_SINGLE_SIGN_IN_EXCEPTION, PROFILE_SERVICE_INVALID_PASSWORD,
	}

	/**
	 * The code may be null, since nothing here checks it; getErrorCode then returns null.
	 */
	public AtBatException(ERROR_CODE code, String message) {
		super(message);
		errorCode = code;
	}

	public ERROR_CODE getErrorCode() {
		return errorCode;
	}
	
}
