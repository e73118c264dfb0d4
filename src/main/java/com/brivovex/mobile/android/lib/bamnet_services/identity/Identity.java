package com.brivovex.mobile.android.lib.bamnet_services.identity;

import com.brivovex.mobile.android.lib.bamnet_services.util.IdentityJsonParser;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Identity abstraction class represents unique identities in the system.  Unique
 * identities may be device related, user related, or a combination of both.
 *
 */
@SuppressWarnings("serial")
public abstract class Identity {
	private static final String TAG = "Identity";
	private static final String ERROR_MISSING_FIELDS = "Given JSONObject argument cannot be null and must have fields for ID, fingerprint, and expiry time.";
    protected static final String ERROR_JSON_CREATE = "Failed to create a JSON representation of this identity, returning null.";
    protected static final String ERROR_JSON_PARSE = "Failed to parse identity JSONObject, invalid argument format.";

	/** identifier key string for the ID used when serializing or parsing an identity */
	public static final String ID_KEY = "id";
	/** identifier key string for expiry time */
	public static final String EXPIRY_TIME_KEY = "expiryTime";
	/** identifier key string for features */
	public static final String FEATURES_KEY = "features";
	/** identifier key string for the fingerprint used when serializing or parsing an identity */
	public static final String FINGERPRINT_KEY = "fingerprint";
	/** identifier key string for identity type key */
	public static final String TYPE_KEY = "type";
	/** identifier key string for authenticated flag */
	public static final String IS_AUTHENTICATED_KEY = "isAuthenticated";
	/** identifier key string for feature timestamp **/
	public static final String FEATURE_TIMESTAMP_KEY = "featureTimeStamp";
	/** identifier key for feature session key **/
	public static final String FEATURE_SESSION_KEY_NAME = "featureSessionKey";
	/** The amount of time that needs to pass for feature information to be considered stale or expired */
	public static final long EXPIRY_MILLIS = 60000;

	/** The unique identifier for this identity */
	private String id;
	/** A unique fingerprint for this identity */
	private String fingerprint;
	/** The features accessible to this identity */
	private List<Feature> features;
	/** The time in milliseconds the features were last set */
	private long timeStamp;
	/** the feature session key for this identity */
	private String sessionKey = "";
	/** a boolean flag to mark if user is authenticated **/
	private boolean isAuthenticatedFlag;
	/** Creates an empty identity with no ID, no fingerprint and an empty set of features */
	public Identity() {
		// Starts with an empty, non-null feature list so hasFeature can iterate without a null
		// check.
		this.id = null;
		this.fingerprint = null;
		this.features = new ArrayList<Feature>();
	}

	/**
	 * Creates a new identity from the given JSONObject.
	 * @param identityJson - A parseable JSONObject formatted like a JSON representation
	 * of a {@link Identity} object.
	 * @throws IllegalArgumentException if the given JSONObject is not a valid representation
	 * of a {@link Identity}.
	 */
	public Identity( JSONObject identityJson ) {
		// The ID and fingerprint are required, while features, the timestamp, the session key and
		// the authenticated flag fall back to defaults when absent.
		if( identityJson == null || identityJson.isNull( Identity.ID_KEY ) || identityJson.isNull( Identity.FINGERPRINT_KEY ) ) {
			throw new IllegalArgumentException( ERROR_MISSING_FIELDS );
		}

		try {
			this.id = identityJson.getString( Identity.ID_KEY );
			this.fingerprint = identityJson.getString( Identity.FINGERPRINT_KEY );
			this.features = (new IdentityJsonParser()).parseFeatures( identityJson.optJSONArray(Identity.FEATURES_KEY));
			// A missing timestamp becomes 0, so isExpired reports true until the features are set
			// again.
			this.timeStamp = identityJson.optLong( Identity.FEATURE_TIMESTAMP_KEY, 0L );
			// optString returns "" when the key is absent, so the session key is never null after
			// parsing.
			this.sessionKey = identityJson.optString( Identity.FEATURE_SESSION_KEY_NAME );
			this.isAuthenticatedFlag = identityJson.optBoolean( Identity.IS_AUTHENTICATED_KEY, false );
		} catch( JSONException je ) {
			LogHelper.error( TAG, ERROR_JSON_PARSE, je );
			throw new IllegalArgumentException( ERROR_MISSING_FIELDS, je );
		}
	}

	/**
	 * Creates an identity with the given id and fingerprint and an empty set of features
	 * @param id - the unique identifier for this identity
	 * @param fingerprint - a unique fingerprint for this identity
	 */
	public Identity( String id, String fingerprint ) {

		// Delegates to the no-arg constructor so the feature list is initialised before the ID and
		// fingerprint are set.
		this();
		this.id = id;
		this.fingerprint = fingerprint;

	}


	/**
	 * Gets a unique identifier representing this user or device.  This identifier should
	 * not be manually modified, and should only be used to identify users to themselves or
	 * other users.
	 * @return a String representation of the ID for this user or device
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Gets the fingerprint for this identity.  Fingerprints should be unique per identity
	 * and must not be modified.  This is used in combination with the identity ID to uniquely
	 * identify an identity.
	 * @return the fingerprint that uniquely identifies this identity
	 */
	public String getFingerprint() {
		return this.fingerprint;
	}

	/**
	 * Gets the list of features available to this identity.
	 * @return the list of features
	 */
	public List<Feature> getFeatures() {
		return this.features;
	}

	public abstract Map<String, String> getCredentials();
	public abstract Map<String, String> getEncodedCredentials();
	public abstract IdentityType getIdentityType();

	public Map<String, String> getIdParams() {
		Map<String, String> map = new HashMap<String, String>();
		// The query parameters are named ipid and fprt, not the JSON keys, and null values are put
		// into the map as they are.
		map.put( "ipid", this.getId() );
		map.put( "fprt", this.getFingerprint() );
		return map;
	}
	public Map<String, String> getLoginCredentials() {

		return getCredentials();
	}

	/**
	 * Checks to see if this identity has the given feature.
	 * @param feature - the feature to check for
	 * @return true if this identity has access to the given feature,
	 * false otherwise
	 */
	public boolean hasFeature( Feature feature ) {
		// A null or empty feature name never matches, even if the list holds a feature with the
		// same name.
		boolean isValidFeature = ( feature != null && feature.getName() != null && feature.getName().length() > 0 );

		if( isValidFeature ) {
			for( Feature f : this.features ) {
				// Assumes every stored feature has a non-null name; a stored Feature(null) throws
				// a NullPointerException here.
				if( f.getName().equals( feature.getName() ) ) {
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * Resets the timestamp to the current time in milliseconds. This should generally be called
	 * anytime a new features set is fetched or inserted into the identity.
	 */
	public void updateTimeStamp() {
		// Wall-clock time in ms; isExpired compares against this value, so a device clock change
		// shifts expiry.
		this.timeStamp = Calendar.getInstance().getTimeInMillis();
	}
	/**
	 * returns the current timestamp as initialized by the constructor, or last updated via @updateTimeStamp method
	 * @return long timestamp in milliseconds
	 */
	public long getTimeStamp(){
		return this.timeStamp;
	}

	/**
	 * Sets the current feature session key updated for this identity
	 * @param key the feature session key
	 */
	public void setSessionKey( String key ){
        this.sessionKey = key;
	}

	/**
	 * returns the string of the last feature session key obtained for this identity.
	 * @return sessionKey
	 */
    public String getSessionKey(){
    	return this.sessionKey;
    }

	/**
	 * A helper method for indicating if the Identity's feature session key set is considered stale.
	 * @return true if the delta of the current time in millis compared to the last features set
	 * is equal to or exceeds the expiry time alloted in milliseconds.
	 */
	public boolean isExpired(){

		long eTime = Calendar.getInstance().getTimeInMillis();


		// Expired once EXPIRY_MILLIS (60000 ms) has passed, inclusive; for example, timeStamp 1000
		// expires at 61000. A timestamp of 0 is always expired.
		return eTime >= (timeStamp + EXPIRY_MILLIS);
	}

	/**
	 * Sets the unique identifier for this identity.
	 * @param _id the ID for this identity
	 */
	public void setId( String _id ) {
		this.id = _id;
	}

	/**
	 * Sets the fingerprint for this identity
	 * @param _fp the fingerprint for this identity
	 */
	public void setFingerprint( String _fp ) {
		this.fingerprint = _fp;
	}

	/**
	 * Sets the features for this identity
	 * @param _features the features for this identity
     */
	public void setFeatures( List<Feature> _features ) {
		// The list is stored by reference, so later changes by the caller show through, and a null
		// list makes hasFeature throw.
		this.features = _features;
		// Refreshes the timestamp so a newly set feature list counts as fresh for the next 60
		// seconds.
		updateTimeStamp();
	}

	/**
	 * Gets the feature service name for this identity.
	 * @return the name of the feature service where features are located
	 */
	public abstract String getFeatureServiceName();

	/** Gets the name of the login feature */
	public abstract String getLoginFeatureName();

	/** Gets the name of the registration feature */
	public abstract String getRegistrationFeatureName();

	/**
	 * Gets the name of the fulfillment feature
	 */
	public abstract String getFulfillmentFeatureName();

	/**
	 * Gets the credentials for this identity that can be used to fulfill
	 * under this identity
	 * @return a map of identity credentials suitable for fulfillment under this identity
     */
	public abstract Map<String, String> getFulfillmentCredentials();

	public abstract JSONObject toLinkJson();

	public JSONObject toJson() {
		JSONObject jsonObject = null;

		try {
			// The keys written here must match those read by the JSON constructor; the type key is
			// written but not read back by it.
			jsonObject = new JSONObject()
				.put( TYPE_KEY, this.getIdentityType().toString() )
				.put( ID_KEY, this.getId() )
				.put( FINGERPRINT_KEY, this.getFingerprint() )
		        .put( IS_AUTHENTICATED_KEY, this.isAuthenticated() )
		        .put( FEATURE_TIMESTAMP_KEY, this.getTimeStamp() )
                .put( FEATURE_SESSION_KEY_NAME, this.getSessionKey() )
                .put( FEATURES_KEY, (new IdentityJsonParser()).toJsonArray( this.features ) );
		} catch(JSONException e) {
			// On failure this logs and returns null, and subclasses build on this result.
			LogHelper.error( TAG, ERROR_JSON_CREATE, e );
		}

		return jsonObject;
	}

	/**
	 * Identities must be valid to be used.
	 * @return true if this identity is valid, false otherwise.
	 */
	public boolean isValid() {
		// Always true here; subclasses may override it.
		return true;
	}

	/**
	 * Sets the authenticated flag of identity
	 * @param isAuthenticated set value
	 */
	public void setAuthenticated(boolean isAuthenticated){
		this.isAuthenticatedFlag = isAuthenticated;
	}

	/**
	 * Gets the current value of isAuthenticated flag
	 */
	public boolean isAuthenticated(){
		return this.isAuthenticatedFlag;
	}
}
