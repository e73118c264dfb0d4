/*
 * Keeps the app's device, user and primary identities in three tiers: an in-memory field, then a
 * JSON string in the default shared preferences, then the identity service reached through
 * BamnetRequest. The getters return the cached field first and fall back to parsing the stored
 * JSON. Only the device getter, and the user getter when given credentials, go on to ask the
 * service. Each setter writes the field and its preferences key together and commits, so both
 * tiers stay in step. Login, authentication, feature, refresh and fulfillment calls all end by
 * saving the changed identity through those setters. Every preferences access takes its context
 * from ContextProvider.
 */
package com.brivovex.mobile.android.lib.bamnet_services.identity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivovex.mobile.android.lib.bamnet_services.data.BamnetRequest;
import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.AuthenticationException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.InvalidCredentialsException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.InvalidFingerprintException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.SingleSignonException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.ExcessiveRedemptionFulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.FulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.identity.IdentityNotFoundException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.service.ServiceConnectionException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.service.ServiceException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.service.ServiceUnknownStatusException;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.DeviceHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.IdentityUtil;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity Manager class for the Bamnet Identity Services api.
 * 
 */
public class IdentityManager {
   
    /**
     * Eager singleton shared by every caller of getInstance; the constructor is protected, so a
     * subclass can be created but would hold its own cache fields.
     */
    private static IdentityManager instance = new IdentityManager();
    
    // Private Members
    private static final String LOG_TAG = "IdentityManager";
    /**
     * Each of these three keys holds the toJson string of one identity; getStoredIdentities reads
     * only the device and user keys.
     */
    private static final String DEVICE_IDENTITY_PREF_KEY = "identity_device_key";
    private static final String USER_IDENTITY_PREF_KEY = "identity_user_key";
    private static final String PRIMARY_IDENTITY_PREF_KEY = "identity_primary_key";
    /**
     * A null cache field means "not loaded yet", so the matching getter goes on to preferences;
     * clearIdentity and clearIdentityOfType reset these to null.
     */
    private DeviceIdentity cachedDeviceIdentity;
    private UserIdentity cachedUserIdentity;
    private Identity cachedPrimaryIdentity;
    
    // Protected Constants
    protected static final String PRIMARY_IDENTITY_PREFS_ERROR =
            "Failed to get primary identity from preferences.";
    protected static final String DEVICE_IDENTITY_PREFS_ERROR =
            "Failed to get device identity from preferences.";
    protected static final String DEVICE_IDENTITY_SERVICE_ERROR =
            "Failed to get device identity via identity service.";
    protected static final String USER_IDENTITY_PREFS_ERROR =
            "Failed to get user identity from preferences.";
    protected static final String USER_IDENTITY_SERVICE_ERROR =
            "Failed to get user identity via identity service.";
    
    public static final String INVALID_IDENTITY_FIELDS_MESSAGE =
            "The retrieved identity does not contain a valid ID and/or fingerprint.";
    protected static final String INVALID_CREDENTIALS_MESSAGE =
            "The given user credentials cannot be null and must have an email address and password.";
    /**
     * Messages for the IllegalArgumentException thrown by the three setters when given null;
     * removal goes through clearIdentity instead.
     */
    protected static final String NULL_DEVICE_IDENTITY_MESSAGE =
            "Given device identity cannot be null. To clear device identity, call clearIdentity().";
    public static final String NULL_PRIMARY_IDENTITY_MESSAGE =
    		"Given primary identity cannot be null. To clear primary identity, call clearIdentity().";
    protected static final String NULL_USER_IDENTITY_MESSAGE =
            "Given user identity cannot be null. To clear user identity, call clearIdentity().";
    
    public int maxRetries = 3;

    /**
     *  Protected constructor.
     */
    protected IdentityManager() { }

    /**
     * The singleton IdentityManager object for (static) access.
     * @return IdentityManager
     */
    public static IdentityManager getInstance() {
        return instance;
    }

    /**
     *  Clear all cached and Shared Preferences identities.
     */
    public void clearIdentity() {
        // The caches and the preferences are cleared together: clearing only the caches lets the
        // next getter reload from preferences, and clearing only preferences lets the getters keep
        // returning the cached objects.
        this.cachedDeviceIdentity = null;
        this.cachedUserIdentity = null;
        this.cachedPrimaryIdentity = null;
        SharedPreferences prefs = 
                PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(IdentityManager.USER_IDENTITY_PREF_KEY);
        editor.remove(IdentityManager.DEVICE_IDENTITY_PREF_KEY);
        editor.remove(IdentityManager.PRIMARY_IDENTITY_PREF_KEY);
        // commit writes synchronously, so a getter called right after this sees the keys gone.
        editor.commit();
    }

    /**
     * Compares by reference with the BasicIdentityType constants; any other IdentityType, or null,
     * matches no branch and clears nothing, though an empty edit is still committed.
     */
    public void clearIdentityOfType(IdentityType type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        if (BasicIdentityType.DEVICE == type) {
            this.cachedDeviceIdentity = null;
            editor.remove(IdentityManager.DEVICE_IDENTITY_PREF_KEY);
        } else if (BasicIdentityType.USER == type) {
            this.cachedUserIdentity = null;
            editor.remove(IdentityManager.USER_IDENTITY_PREF_KEY);
        } else if (BasicIdentityType.PRIMARY == type) {
            this.cachedPrimaryIdentity = null;
            editor.remove(IdentityManager.PRIMARY_IDENTITY_PREF_KEY);
        }
        editor.commit();
    }

    /**
     * Returns an empty list for a null feature or a null or empty name; otherwise the user
     * identity comes first and the device identity second, e.g. both having the feature gives
     * [user, device].
     */
    public List<Identity> getIdentitiesWithFeature(final Feature feature) {
    	List<Identity> identitesWithFeature = new ArrayList<Identity>();
    	boolean ok = (feature != null && feature.getName() != null && feature.getName().length() > 0);
    	if (ok) {
    		// Passing null credentials means the user lookup never reaches the service, only the
    		// cache or preferences, so an absent user leaves this null.
    		this.cachedUserIdentity = this.getUserIdentity(null);
	        // Unlike the user lookup, this may register the device with the service when nothing
	        // is stored, so this call can block on the network.
	        this.cachedDeviceIdentity = this.getDeviceIdentity();
	        if(this.cachedUserIdentity != null && this.cachedUserIdentity.hasFeature(feature))
	        	identitesWithFeature.add(this.cachedUserIdentity);
	        if(this.cachedDeviceIdentity != null && this.cachedDeviceIdentity.hasFeature(feature)) 
	        	identitesWithFeature.add(this.cachedDeviceIdentity);
    	}
    	return identitesWithFeature;    	    	
    }
    
    /**
     * Get the primary identity.
     * 
     * @return Identity
     */
    public Identity getPrimaryIdentity() {
    	// Reads only the cache and preferences and never calls the service; returns null when
    	// nothing is stored or the stored JSON cannot be used.
    	Identity identity = null;
        if (null != cachedPrimaryIdentity) {
        	identity = this.cachedPrimaryIdentity;
        } else {
	        SharedPreferences prefs =
	                PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
	        if (prefs.contains(IdentityManager.PRIMARY_IDENTITY_PREF_KEY)) {
	            // Get the primary identity from user preferences.
	            try {
	                JSONObject identityJson =
	                        new JSONObject(
	                                prefs.getString(IdentityManager.PRIMARY_IDENTITY_PREF_KEY, ""));
	                // An unknown or missing "type" makes parseIdentity return null;
	                // setPrimaryIdentity then throws IllegalArgumentException, which the catch
	                // below logs, and the method returns null.
	                identity = parseIdentity(identityJson);
	                // Saving the parsed identity fills the cache so later calls skip parsing; it
	                // also rewrites the preference from this object's toJson.
	                setPrimaryIdentity(identity);
	            } catch (Exception e) {
	                LogHelper.warn(LOG_TAG, IdentityManager.PRIMARY_IDENTITY_PREFS_ERROR, e);
	            }
	        }
        }
        return identity;
    }

    /**
     * Sets the primary identity.
     * @param identity The identity to store.
     * @throws IllegalArgumentException if the given identity is null.
     */
    public void setPrimaryIdentity(Identity identity) {
        // Validate parameters.
        if (null == identity) {
            throw new IllegalArgumentException(IdentityManager.NULL_PRIMARY_IDENTITY_MESSAGE);
        }
        this.cachedPrimaryIdentity = identity;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        // getPrimaryIdentity later rebuilds the identity with parseIdentity, so reloading works
        // only if this JSON carries a "type" that parseIdentity maps to DEVICE or USER.
        editor.putString(IdentityManager.PRIMARY_IDENTITY_PREF_KEY, identity.toJson().toString());
        editor.commit();
    }

    public IdentityType getPrimaryIdentityType() {
    	Identity id = getPrimaryIdentity();
    	// Null when no primary identity is cached or stored.
    	return (id == null) ? null : id.getIdentityType();
    }

    /**
     * Merge identities from the current identity to the given identity.
     * @param identity - Identity to merge
     * @throws ServiceException 
     */
    public void mergeIdentity(Identity identity) throws ServiceException {
        // Get the current primary identity.
    	Identity primaryId = this.getPrimaryIdentity();
        // The current primary identity goes first when there is one; without it the given
        // identity becomes the primary one.
        List<Identity> list = new ArrayList<Identity>();
        // With no current primary the list has one element, so resolveBestIdentity stores the
        // given identity directly with no service call.
        if (primaryId != null) {
            list.add(primaryId);
        }
        list.add(identity);
        resolveBestIdentity(list);
    }
    
    /**
     * Merge identities from the current identity to the given identities.
     * @param identityList - Identities to merge
     * @throws ServiceException 
     */
    public void mergeIdentities(List<Identity> identityList) throws ServiceException {
        // Get the current primary identity.
    	Identity primaryId = this.getPrimaryIdentity();
	    // The current primary is appended to the caller's own list, so that list must accept add
	    // and is changed by this call.
	    if (primaryId != null) {
	        identityList.add(primaryId);
	    }
	    resolveBestIdentity(identityList);
    }
    
    /**
     * Retreives the best (highest authority or weight) identity from a set of identitites.
     * @param identities - set of identities
     * @throws ServiceException 
     */
    public void resolveBestIdentity(List<Identity> identities) throws ServiceException {
    	JSONArray idJSONArray = new JSONArray();
	    // A null or empty list changes nothing, and no request is sent.
	    if(identities == null || identities.size() == 0) {
	    } else {
		    // A single identity becomes primary without asking the service.
		    if(identities.size() == 1) {
		        Identity id = identities.get(0);
		        setPrimaryIdentity(id);
		    } else {
			    for(int i=0;i<identities.size();i++) {
			    	Identity id = identities.get(i);
			    	// Two or more identities are sent in list order as their link JSON, and the
			    	// service picks one of them.
			    	idJSONArray.put(id.toLinkJson());
			    }
			    LogHelper.debug(LOG_TAG, "JSONArray Request: "+idJSONArray.toString());
			     
			    // Call the identity service.
			    JSONObject identityJson = BamnetRequest.getInstance().linkIdentities(idJSONArray);
			     
			    LogHelper.debug(LOG_TAG, "JSONObject Response: "+identityJson.toString());
			     
			    // Convert to type-specific Identity, match it against the given set and store it.
			    if (null != identityJson) {
			         // The service's answer is parsed and then matched back against the given list
			         // by IdentityUtil.findMatchingIdentity, so the stored primary is one of the
			         // caller's objects; if parsing or matching yields null, setPrimaryIdentity
			         // throws IllegalArgumentException.
			         Identity searchId = parseIdentity(identityJson);
			         Identity bestId = IdentityUtil.findMatchingIdentity(identities, searchId);
			         setPrimaryIdentity(bestId);
			    }
		    }
	    }
    }
    
    /**
     * Get the device identity.
     * @return DeviceIdentity
     */
    public DeviceIdentity getDeviceIdentity() {
    	// Tries the cache, then preferences, then registration with the service; only the service
    	// path is reached when the preference key is absent.
    	DeviceIdentity identity = null;
        // Look for stored identity object in the cache.
        if (null != cachedDeviceIdentity) {
            identity = this.cachedDeviceIdentity;
        } else {
            // Look for stored identity object in shared preferences.
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
            
            if (prefs.contains(IdentityManager.DEVICE_IDENTITY_PREF_KEY)) {
                // Get the identity from user preferences.
                try {
                    JSONObject identityJson =
                            new JSONObject(
                                    prefs.getString(IdentityManager.DEVICE_IDENTITY_PREF_KEY, ""));
                    // When the stored JSON is present but cannot be read, the warning below is
                    // logged and null is returned; this path does not fall back to the service.
                    identity = new DeviceIdentity(identityJson);
                    // Fills the cache and rewrites the preference from the parsed object.
                    setDeviceIdentity(identity);
                } catch (Exception e) {
                    LogHelper.warn(LOG_TAG, IdentityManager.DEVICE_IDENTITY_PREFS_ERROR, e);
                }
            } else {
                // Get the device identity from the identity service.
                try {
                    // fetchDeviceIdentity stores what it gets; any failure is logged and the
                    // method returns null instead of throwing.
                    identity = fetchDeviceIdentity();
                } catch (Exception e) {
                    LogHelper.warn(LOG_TAG, "Failed to get device identity from service. Will return null.");
                }
            }
        }
        return identity;
    }

    /**
     * Builds a device identity from the device ID, asks getIdentityFromService for its [id,
     * fingerprint] pair, and falls back to BamnetRequest.getIdentity only on
     * IdentityNotFoundException.
     */
    public DeviceIdentity registerDeviceIdentity(String deviceId)
            throws AuthenticationException, ServiceException
    {
        String[] identity;
        
        DeviceIdentity identityShell = new DeviceIdentity(deviceId);
        try {
            identity = BamnetRequest.getInstance().getIdentityFromService(identityShell);
            // Index 0 of the returned pair is the ID and index 1 the fingerprint, the same layout
            // every caller in this class relies on.
            identityShell.setId(identity[0]);
            identityShell.setFingerprint(identity[1]);
        } catch (IdentityNotFoundException infe) {
            identity = BamnetRequest.getInstance().getIdentity(identityShell);
            identityShell.setId(identity[0]);
            identityShell.setFingerprint(identity[1]);
        }
        // Reached only when one of the two lookups succeeded; any other exception propagates and
        // nothing is stored.
        setDeviceIdentity(identityShell);
        return identityShell;
    }

    /**
     * Get the Device Identity via the Auth Service.
     * @return DeviceIdentity
     * @throws AuthenticationException on authentication error
     * @throws ServiceException on service error
     */
    public DeviceIdentity fetchDeviceIdentity()
            throws AuthenticationException, ServiceException
    {
        // The device ID from DeviceHelper is fed to registerDeviceIdentity, which also caches and
        // persists the result.
        String deviceId = DeviceHelper.getOrCreateUuid();
        return registerDeviceIdentity(deviceId);
    }

    /**
     * Get the User Identity.
     * @param credentials Credentials for fetching User Identity via admin service
     * (may be null; this only pulls from cache and shared preferences)
     * @return UserIdentity
     */
    public UserIdentity getUserIdentity(UserCredentials credentials) {
    	// The credentials are used only when nothing is cached or stored; a stored user identity
    	// wins even when credentials are given.
    	UserIdentity identity = null;
        // Look for stored identity object in the cache.
        if (null != cachedUserIdentity) {
            identity = this.cachedUserIdentity;
        } else {
            // Look for stored identity object in shared preferences.
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
            if (prefs.contains(IdentityManager.USER_IDENTITY_PREF_KEY)) {
                // Get the identity from user preferences.
                try {
                    JSONObject identityJson =
                            new JSONObject(
                                    prefs.getString(IdentityManager.USER_IDENTITY_PREF_KEY, ""));

                    LogHelper.debug(LOG_TAG, "USER IDENTITY JSON: " + identityJson);

                    identity = new UserIdentity(identityJson);
                    // Only the cache is set here, not setUserIdentity, so the preference string is
                    // left as it was read.
                    this.cachedUserIdentity = identity;
                } catch (Exception e) {
                    LogHelper.warn(LOG_TAG, IdentityManager.USER_IDENTITY_PREFS_ERROR, e);
                }
            } else if (null != credentials) {
                // Get the user identity from the identity service.
                try {
                    // authenticateUser validates with junit Assert, whose AssertionFailedError is
                    // an Error rather than an Exception, so it is caught here explicitly; either
                    // way the failure is logged and null returned.
                    identity = authenticateUser(credentials);
                } catch (Exception | AssertionFailedError e) {
                    LogHelper.warn(LOG_TAG, "Failed to get user identity from service. Will return null.");
                }
            }
        }
        return identity;
    }

    /**
     * Refresh user identity (from shared preferences)
     * @return UserIdentity - the refreshed identity.
     */
    public UserIdentity refreshUserIdentity() {
    	// Round-trips the current user identity through toJson and the JSON constructor to build a
    	// fresh object, then persists it; no service call is made, and null is returned when no
    	// user identity exists.
    	UserIdentity identity = null;
        UserIdentity currentIdentity = getUserIdentity(null);
        if (null != currentIdentity) {
        	JSONObject userIdentityJson = currentIdentity.toJson();
        	LogHelper.debug(LOG_TAG,"userIdentityJson::"+userIdentityJson.toString());
            identity = new UserIdentity(userIdentityJson);
            this.setUserIdentity(identity);
        }
        return identity;
    }
    
    public UserIdentity authenticateUser(UserCredentials credentials)
            throws IdentityNotFoundException,
            SingleSignonException,
            ServiceException,
            InvalidCredentialsException
    {
        try {
            // Null or empty email or password throws AssertionFailedError, which neither catch
            // below handles, so it reaches the caller as an Error.
            Assert.assertTrue((credentials != null &&
                               credentials.getEmailAddress() != null &&
                               credentials.getEmailAddress().length() > 0 &&
                               credentials.getPassword() != null &&
                               credentials.getPassword().length() > 0));
        
        UserIdentity identity = new UserIdentity(credentials);
        
        String[] identityPair =
                BamnetRequest.getInstance().getIdentityFromService(identity);
        // On success the new ID and fingerprint replace whatever the credentials-built identity
        // held, and the result becomes the stored user identity.
        identity.setId(identityPair[0]);
        identity.setFingerprint(identityPair[1]);
        
        this.setUserIdentity(identity);
        return identity;
        }
        catch(IdentityNotFoundException infe){
        	// A lookup that finds no identity removes the stored user from cache and preferences
        	// before reporting InvalidCredentialsException, so a later getUserIdentity(null)
        	// returns null.
        	LogHelper.debug(LOG_TAG,"Clear the user identity as this user does not have a valid credentails");
        	this.clearIdentityOfType(BasicIdentityType.USER);
        	throw new InvalidCredentialsException("invalid credentials");
        }
        catch(InvalidFingerprintException ife){
        	// An invalid fingerprint takes the same path: the stored user is removed and
        	// InvalidCredentialsException is thrown.
        	LogHelper.debug(LOG_TAG,"Clear the user identity as this user has invalid fingerprint");
        	this.clearIdentityOfType(BasicIdentityType.USER);
        	throw new InvalidCredentialsException("Fingerprint expired?? this can never happen?? freakout if you see this..");
        }
    }
    
    public UserIdentity loginWithCredentials(UserCredentials credentials) throws ServiceException
    {
        try {
            // Same validation as authenticateUser; here the AssertionFailedError is logged with
            // the credentials message and rethrown unchanged.
            Assert.assertTrue((credentials != null &&
                               credentials.getEmailAddress() != null &&
                               credentials.getEmailAddress().length() > 0 &&
                               credentials.getPassword() != null &&
                               credentials.getPassword().length() > 0));

            // map credentials to identity and call loginUserIdentity for common post-processing.
            UserIdentity identity = new UserIdentity(credentials);
            // Delegates so that both login paths share the same service calls and storage.
            return this.loginUserIdentity(identity);
        } catch (AssertionFailedError afe) {
            LogHelper.warn(LOG_TAG, IdentityManager.INVALID_CREDENTIALS_MESSAGE, afe);
            throw afe;
        }
    }

    public UserIdentity loginUserIdentity(UserIdentity identity)
            throws ServiceException
    {
        // Its returned value is not used; the ID and fingerprint come from the
        // getIdentityFromService call below.
        BamnetRequest.getInstance().getIdentity(identity);

        // fetch the latest identity fields.
        String[] identityPair = null;
        try {
            identityPair = BamnetRequest.getInstance().getIdentityFromService(identity);
        } catch (BamnetException e) {
            // Any BamnetException from the lookup reaches the caller as a ServiceException with a
            // fixed message.
            throw new ServiceException("login exception");
        }
        identity.setId(identityPair[0]);
        identity.setFingerprint(identityPair[1]);
        
        // Only a successful lookup reaches here, so a failed login leaves the stored user identity
        // untouched.
        this.setUserIdentity(identity);
        return identity;
    }

    /**
     *  Determine whether the primary(user,device) identities have a given feature.
     *  @param feature The feature to check for both identities.
     *  @return true if either identity has the feature
     */
    public boolean hasFeature(Feature feature)
    {
        // Returns false for a null feature or a null or empty name without loading anything.
        boolean ok = (feature != null && feature.getName() != null && feature.getName().length() > 0);
        if(!ok)
            return false;
        this.cachedUserIdentity = this.getUserIdentity(null);
        this.cachedDeviceIdentity = this.getDeviceIdentity();        
        // && binds tighter than ||, so this is true when either loaded identity is non-null and
        // has the feature.
        return this.cachedUserIdentity != null && this.cachedUserIdentity.hasFeature(feature) ||
        	   this.cachedDeviceIdentity != null && this.cachedDeviceIdentity.hasFeature(feature) ;
    }
    
    public List<Feature> getFeatures(final Identity id, final String featurecxt)
    throws InvalidCredentialsException, InvalidFingerprintException, SingleSignonException,
    		ServiceException, IdentityNotFoundException {
   	// The first request uses the identity's current fingerprint; on InvalidCredentialsException
   	// the ID and fingerprint are fetched again and the request is retried once, and a second
   	// failure propagates.
   	BamnetRequest.FeatureBundle bundle = null;

   	try {
   		// Try to get the features using the cached fingerprint (if there is one).
   		bundle = BamnetRequest.getInstance().getFeatures(id, featurecxt);
    	} catch(InvalidCredentialsException ice) {
   		// Logged at error level even though the retry below may still succeed.
   		LogHelper.error(LOG_TAG, "feature service refresh failed: " + ice.getMessage());
    		
    		// Attempt a refresh of the identity, then retry.
   		String[] idpt = BamnetRequest.getInstance().getIdentityFromService(id);
   		id.setId(idpt[0]);
   		id.setFingerprint(idpt[1]);
   		bundle = BamnetRequest.getInstance().getFeatures(id, featurecxt);
    	}

   	// set the features
   	id.setFeatures(bundle.getFeatures());

    	// update session key if available.
   	if (bundle.getSessionKey() != null && bundle.getSessionKey().length() > 0) {
   		// The session key is replaced only by a non-empty value, so an empty or missing key keeps
   		// the previous one.
   		id.setSessionKey(bundle.getSessionKey());
   	}

   	// Update the identity in the manager.
   	this.updateIdentity(id);

   	// The same list just stored on the identity, after updateIdentity has saved it.
   	return bundle.getFeatures();
   }
    
    /**
     * Parses an JSONObject into an Identity object- this standalone method could be considered
     * for use as a library convenience function.
     * @param identityJson JSONObject fetched from Bamnet Identity Services.
     * @return Identity
     */
    public Identity parseIdentity(JSONObject identityJson) {
    	// Returns null when "type" is missing or JSON null, when the type is not recognised, or
    	// when the constructor throws; identityJson itself must not be null.
    	Identity identity = null;
        if (!identityJson.isNull("type")) {
            // Build the identity object.
            try {
                String type = identityJson.getString("type");
                // The BasicIdentityType names must match exactly, while the two aliases match
                // case-insensitively, e.g. "IPHONE" gives a DeviceIdentity and "Email-Password" a
                // UserIdentity.
                if (type.equals(BasicIdentityType.DEVICE.toString()) ||
                        type.equalsIgnoreCase("iPhone")) {
                    identity = new DeviceIdentity(identityJson);
                } else if (type.equals(BasicIdentityType.USER.toString()) ||
                        type.equalsIgnoreCase("email-password")){
                    identity = new UserIdentity(identityJson);
                }
            } catch (Exception e) {
                LogHelper.debug(LOG_TAG, "error parsing JSON", e);
            }
        }
        return identity;
    }

    /**
     * Sets the device identity.
     * @param identity The identity to store.
     * @throws IllegalArgumentException if the given identity is null.
     */
    private void setDeviceIdentity(DeviceIdentity identity) {
        // Validate parameters.
        if (null == identity) {
            // Private counterpart of setPrimaryIdentity: null is rejected, then the cache and the
            // device preference are written together.
            throw new IllegalArgumentException(IdentityManager.NULL_DEVICE_IDENTITY_MESSAGE);
        }
        this.cachedDeviceIdentity = identity;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IdentityManager.DEVICE_IDENTITY_PREF_KEY, identity.toJson().toString());
        editor.commit();
    }
    
    /**
     * Sets the user identity.
     * @param identity The identity to store.
     * @throws IllegalArgumentException if the given identity is null.
     */
    private void setUserIdentity(UserIdentity identity) {
        // Validate parameters.
        if (null == identity) {
            // Same pattern for the user slot: null is rejected, then the cache and the user
            // preference are written together.
            throw new IllegalArgumentException(IdentityManager.NULL_USER_IDENTITY_MESSAGE);
        }
        this.cachedUserIdentity = identity;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IdentityManager.USER_IDENTITY_PREF_KEY, identity.toJson().toString());
        editor.commit();
    }
    
    /**
     * Updates the identity stored in the local cache and shared preferences.
     * @param id
     */
    public void updateIdentity(Identity id) {
    	// Loads the primary from cache or preferences so the ID comparison below can decide
    	// whether the primary slot must also be replaced.
    	Identity primaryId = getPrimaryIdentity();
    	// Replaces the primary only when both IDs are equal, e.g. a refreshed user with the
    	// primary's ID updates both the primary and the user slots.
    	if((primaryId != null) && (primaryId.getId().equals(id.getId()))) {
    		setPrimaryIdentity(id);
    	}
    	// The casts assume a DEVICE-typed identity is a DeviceIdentity and a USER-typed one a
    	// UserIdentity; any other IdentityType leaves both slots unchanged.
    	if(id.getIdentityType() == BasicIdentityType.DEVICE) {
    		setDeviceIdentity((DeviceIdentity)id);
    	}
    	if(id.getIdentityType() == BasicIdentityType.USER) {
    		setUserIdentity((UserIdentity)id);
    	}
    }
    
    /**
     * Updates the incoming identity against the identity service.
     * @param identity
     * @return the updated identity
     */
    public Identity refreshIdentity(final Identity identity) {
    	// refreshed is the caller's own object, so its ID and fingerprint are changed in place and
    	// the same reference is returned.
    	Identity refreshed = identity;
    	try {
	    	String[] identityPair = BamnetRequest.getInstance().getIdentityFromService(identity);
	    	refreshed.setId(identityPair[0]);
	    	refreshed.setFingerprint(identityPair[1]);
	    	updateIdentity(refreshed);
    	} catch (Exception e) {
    		LogHelper.debug(LOG_TAG, "error refreshing identity", e);
    	}
    	return refreshed;
    }

    public void fulfillIdentity(Identity identity, String sku, String deviceId)
            throws ServiceConnectionException,
            ServiceUnknownStatusException,
            ExcessiveRedemptionFulfillmentException,
            FulfillmentException
    {
        // Does nothing for a null identity or one that is already both authenticated and valid.
        if(identity != null && (!identity.isAuthenticated() || !identity.isValid())) {
            BamnetRequest.getInstance().requestPermission(identity, sku, deviceId);
            // Marked authenticated only after requestPermission returns; if it throws, the
            // identity is not updated or stored.
            identity.setAuthenticated(true);           
            updateIdentity(identity);
        }
    }

    public List<Identity> getStoredIdentities() {
        // Reads the device and user preference strings directly, bypassing the caches, and always
        // returns device before user; the primary key is not read.
        List<Identity> identities = new ArrayList<Identity>();

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext());
        Identity identity = null;

        try {
            // A missing or unparsable entry throws JSONException and that slot is skipped; an
            // unknown type also adds nothing because parseIdentity returns null.
            JSONObject identityJson = new JSONObject(prefs.getString(IdentityManager.DEVICE_IDENTITY_PREF_KEY, ""));
            identity = parseIdentity(identityJson);
            if (identity != null){
                identities.add(identity);
            }
        } catch (JSONException e) {
            // nothing to do
        }

        try {
            JSONObject identityJson = new JSONObject(prefs.getString(IdentityManager.USER_IDENTITY_PREF_KEY, ""));
            identity = parseIdentity(identityJson);
            if (identity != null){
                identities.add(identity);
            }
        } catch (JSONException e) {
            // nothing to do
        }
        return identities;
    }
}
