package com.brivovex.mobile.android.lib.bamnet_services.identity;

import com.brivovex.mobile.android.lib.bamnet_services.util.BamnetCrypto;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link Identity} class that represents a device identity, identified by the
 * device's unique ID.
 *
 */
@SuppressWarnings("serial")
public class DeviceIdentity extends Identity {
	private static final String TAG = "DeviceIdentity";
	private static final String ERROR_NULL_DEVICE_ID = "The given device ID must not be null or empty.";
	private static final String ERROR_INVALID_JSON = "Given JSONObject argument cannot be null and must a field for device ID.";
	private static final String LOGIN_FEATURE_NAME = "identity_device_login";
	private static final String REGISTRATION_FEATURE_NAME = "identity_device_registration";
	private static final String FULFILLMENT_FEATURE_NAME = "identity_default_fulfillment";

	private static final String FEATURE_SERVICE_NAME = "featureservice";
	public static final String IPHONE_MODEL = "iPhone";
	/** The key a developer should use to access the device ID from the getEncodedCredentials map */
	public static final String DEVICE_ID_KEY = "deviceId";
	/** device identifier key string used in the JSON object when serializing or parsing a device identity */
	private static final String DEVICE_ID_JSON_KEY = "deviceId";

	/** The unique device ID */
	private String deviceId;

	/**
	 * Creates a new device identity.
	 * @param deviceId - the device's unique identifier
	 * @throws IllegalArgumentException if deviceId is null or empty
	 */
	public DeviceIdentity( String deviceId ) {
		// Rejects both null and "" so the credential maps never carry an empty device ID.
		if( deviceId == null || deviceId.length() == 0 ) {
			throw new IllegalArgumentException( ERROR_NULL_DEVICE_ID );
		}

		this.deviceId = deviceId;
	}

	/**
	 * Creates a new device identity.
	 * @param id - the identity's unique identifier
	 * @param fingerprint - the identity's unique fingerprint
	 * @param deviceId - the device's unique identifier
	 * @throws IllegalArgumentException if deviceId is null or empty
	 */
	public DeviceIdentity( String id, String fingerprint, String deviceId ) {
		// The superclass runs first, so id and fingerprint are already set when the device ID
		// check throws.
		super( id, fingerprint );

		if( deviceId == null || deviceId.length() == 0 ) {
			throw new IllegalArgumentException( ERROR_NULL_DEVICE_ID );
		}

		this.deviceId = deviceId;
	}

	/**
	 * Creates a new device identity from the given JSONObject.
	 * @param deviceIdentityJson - A parseable JSONObject formatted like a JSON representation
	 * of a {@link DeviceIdentity} object.
	 * @throws IllegalArgumentException if the given JSONObject is not a valid representation of
	 * a {@link DeviceIdentity}.
	 */
	public DeviceIdentity( JSONObject deviceIdentityJson ) {
		super( deviceIdentityJson );

		// isNull is true both for a missing key and for an explicit JSON null, so either case is
		// rejected before getString runs.
		if( deviceIdentityJson.isNull( DEVICE_ID_JSON_KEY ) ) {
			throw new IllegalArgumentException( ERROR_INVALID_JSON );
		}

		try {
			this.deviceId = deviceIdentityJson.getString( DEVICE_ID_JSON_KEY );
		} catch(JSONException je) {
			LogHelper.error( TAG, Identity.ERROR_JSON_PARSE, je );
			throw new IllegalArgumentException( ERROR_INVALID_JSON, je );
		}
	}

	@Override
	public Map<String, String> getCredentials() {
		Map<String, String> map = new HashMap<String, String>();
		map.put( DEVICE_ID_KEY, this.deviceId );
		return map;
	}

	@Override
	public Map<String, String> getEncodedCredentials() {
		Map<String, String> map = new HashMap<String, String>();
		// Uses the deprecated single-argument URLEncoder.encode, which relies on the platform
		// default charset.
		map.put( DEVICE_ID_KEY, URLEncoder.encode(deviceId) );
		return map;
	}
	
	/**
	 * Nothing in this class calls this method; the login and fulfillment maps both use the plain
	 * device ID.
	 */
	private Map<String, String> getEncryptedCredentials() {
		Map<String, String> map = new HashMap<String, String>();
		map.put( DEVICE_ID_KEY, BamnetCrypto.encrypt( deviceId ) );
		return map;
	}

	@Override
	public Map<String, String> getLoginCredentials() {
		return getCredentials();
	}

	@Override
	public Map<String, String> getFulfillmentCredentials() {
		return getCredentials();
	}

	@Override
	public String getFeatureServiceName() {
		return FEATURE_SERVICE_NAME;
	}

	@Override
	public String getLoginFeatureName() {
		return LOGIN_FEATURE_NAME;
	}

	@Override
	public String getRegistrationFeatureName() {
		return REGISTRATION_FEATURE_NAME;
	}

	@Override
	public String getFulfillmentFeatureName() {
		return FULFILLMENT_FEATURE_NAME;
	}


	@Override
	public IdentityType getIdentityType() {
		return BasicIdentityType.DEVICE;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = null;

		try {
			// super.toJson() returns null when it fails, and the put then throws; the catch
			// absorbs that and this method returns null.
			jsonObject = super.toJson().put( DEVICE_ID_JSON_KEY, deviceId );
		} catch(Exception e) {
			LogHelper.error( TAG, ERROR_JSON_CREATE, e );
		}

		return jsonObject;
	}

	@Override
	public JSONObject toLinkJson() {
		JSONObject link = new JSONObject();
		try {
			link.put( "type", "device" );
			link.put( "deviceId", deviceId );
			// The ID and fingerprint are added only as a pair; if either is null, the link carries
			// just the type and device ID.
			if ( getId() != null && getFingerprint() != null ) {
				link.put( ID_KEY, this.getId() );
				link.put( FINGERPRINT_KEY, this.getFingerprint() );
			}

		} catch ( Exception e ) {
			LogHelper.error( TAG, "issue creating link data object", e);
			// Callers get null instead of a partly filled link object.
			link = null;
		}

		return link;
	}
}
