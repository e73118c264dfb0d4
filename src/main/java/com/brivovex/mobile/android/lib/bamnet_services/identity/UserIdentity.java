package com.brivovex.mobile.android.lib.bamnet_services.identity;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Given a {@link UserCredentials} object, this will provide identity related information for a user account.
 *
 */
public class UserIdentity extends Identity
{
    private static final String logTag = "UserIdentity";
	private static final String invalidCredentialsMessage = "The given user credentials must not be null and must have a valid email and password.";
	private static final String invalidJsonMessage = "Given JSONObject argument cannot be null and must a node for user credentials.";
	private static final String userCredentialsKey = "userCredentials";
	private static final String featureServiceName = "featureservice";
	private static final String registrationIdentityType = "identity_user_registration";
	private static final String loginIdentityType= "identity_user_login";
	private static final String defaultFulfillmentType= "identity_default_fulfillment";
	private static final String optinSubscribeType = "user_optin_subscribe";
	public static final String optinGroupId = "428";
	
	public static final String emailPasswordType = "email-password";
	public static final String emailKey = "email";
	public static final String emailAddressKey = "emailAddress";
    public static final String passwordKey = "password";
    public static final String subscriptionKey = "subscription";
    public static final String nicknameKey = "nickname";
    public static final String profilePropertyTemplate = "<tns:profileProperty><tns:name>nickname</tns:name><tns:value>%s</tns:value></tns:profileProperty>";
    public static final String subscriptionTemplate = "<tns:subscription><tns:optinGroup>%s</tns:optinGroup></tns:subscription>";
    private UserCredentials credentials;
    private boolean optIn= false;
    private String nickname;
    private ArrayList optinSubscriptions;
    
    private String userIdentifier;
	
    public UserIdentity(UserCredentials creds)
    {
        // Both the email and the password must be non-null and non-empty; a blank credential fails
        // here, so no identity ever holds an unusable credential pair.
        if (creds == null || creds.getEmailAddress() == null || creds.getEmailAddress().length() == 0 || creds.getPassword() == null || creds.getPassword().length() == 0) {
            throw new IllegalArgumentException(invalidCredentialsMessage);
        }
        this.credentials = creds;
    }

    public UserIdentity (String id, String fingerprint, UserCredentials creds)
    {
    	super(id, fingerprint);
        // Same credential rule as the single-argument constructor; the id and fingerprint are
        // passed to the parent first, so the parent's handling of them runs even when this check
        // then throws.
        if (creds == null || creds.getEmailAddress() == null || creds.getEmailAddress().length() == 0 || creds.getPassword() == null || creds.getPassword().length() == 0) {
            throw new IllegalArgumentException(invalidCredentialsMessage);
        }
        this.credentials = creds;
    }

    /**
     * Construct the object with a json representation
     *
     * @param json must contain a node for the user credentials
     *
     */
    public UserIdentity(JSONObject json) {

        super(json);
        // A missing key and an explicit JSON null both count as absent and are rejected before any
        // parsing is tried.
        if (json.isNull(userCredentialsKey)) {
            throw new IllegalArgumentException(invalidJsonMessage);
        }
        try {
            credentials = new UserCredentials(json.getJSONObject(userCredentialsKey));
        } catch (JSONException e) {
            LogHelper.error(logTag, "Failed to parse identity JSONObject, invalid argument format.", e);
            // A malformed credentials node is logged and then thrown as IllegalArgumentException,
            // so callers see the same exception type as for a missing node.
            throw new IllegalArgumentException(invalidJsonMessage, e);
        }
    }
    
    public UserIdentity(UserCredentials creds, String nickname, boolean optin) {
        
        // Runs the credential check first, so a bad credential throws before the nickname or the
        // opt-in flag is stored.
        this(creds);
        this.nickname = nickname;
        this.optIn = optin;
    }


    @Override
    public Map<String, String> getCredentials()
    {
        Map<String, String> creds = new HashMap<String, String>();
        creds.put(emailAddressKey, credentials.getEmailAddress());
        creds.put(passwordKey, credentials.getPassword());
        return creds;
    }

	@Override
	public Map<String, String> getEncodedCredentials() {
		Map<String, String> creds = new HashMap<String, String>();
        // Both values are URL-encoded with the platform default charset; for example "a b&c"
        // becomes "a+b%26c".
        creds.put(emailAddressKey, URLEncoder.encode(credentials.getEmailAddress()));
        creds.put(passwordKey, URLEncoder.encode(credentials.getPassword()));
        return creds;
	}

	/**
	 *
	 * @return Fulfillment creds only send the email field.
	 */
	@Override
	public Map<String, String> getFulfillmentCredentials() {
		Map<String, String> creds = new HashMap<String, String>();
        creds.put(emailAddressKey, credentials.getEmailAddress());
        return creds;
	}
	
	@Override
	public Map<String, String> getLoginCredentials () {
	    // Starts from the plain, unencoded email and password and adds one more key to that map.
	    Map<String, String> creds = getCredentials();
	    StringBuilder builder = new StringBuilder();
	    // add the nickname
	    if(nickname != null && nickname.trim().length() >0){
          builder.append(buildProfilePropertyXml());
	    }
	    // add the optin subscriptions
	    if (optIn) {
	        builder.append(buildSubscriptionXml());
	    }
	    // The key is always present; its value is the empty string when there is neither a
	    // nickname nor an opt-in.
	    creds.put("profileProperties", builder.toString());
	    return creds;
	}
	

	@Override
	public String getFeatureServiceName() {
		return featureServiceName;
	}

    public String getOptinSubscribeType () {
        return optinSubscribeType;
    }
	
	@Override
    public String getLoginFeatureName() {
        return loginIdentityType;
    }

	@Override
    public String getFulfillmentFeatureName() {
        return defaultFulfillmentType;
    }
	
	public boolean isOptIn() {
        return optIn;
    }

    public String getNickname() {
        return nickname;
    }
    
    /**
     * builds the nickname xml string template
     * @return the nickname xml, or the empty string when there is no nickname
     */
    public String buildProfilePropertyXml() {
        if(nickname !=null && nickname.length() > 0){
            return String.format(UserIdentity.profilePropertyTemplate, escapeXml(nickname));
        }
        return "";
    }

	@Override
	public String getRegistrationFeatureName() {
		return registrationIdentityType;
	}

	public String getUserIdentifier() {
		return userIdentifier;
	}

	/**
	 * Return the optin subscribe xml
	 *
	 * @return the subscription xml, or the empty string when not opted in
	 */
    public String buildSubscriptionXml() {

	    String optinXml = "";

        if(optIn){

           // With no subscription list, or an empty one, the single default opt-in group is used
           // instead.
           if (optinSubscriptions != null && optinSubscriptions.size() > 0) {
              StringBuilder builder = new StringBuilder();
              builder.append("<tns:subscription>" );
               for (int i = 0; i < optinSubscriptions.size(); i++) {
                   // Only the default group id is written as an optinGroup element, unescaped;
                   // every other entry is written as an optin id attribute with its value escaped.
                   // For example, a list ["428", "7"] gives
                   // "<tns:subscription><tns:optinGroup>428</tns:optinGroup><tns:optin
                   // id='7'/></tns:subscription>".
                   if(UserIdentity.optinGroupId.equals(optinSubscriptions.get(i))) {
                       builder.append("<tns:optinGroup>" + optinSubscriptions.get(i) +
                               "</tns:optinGroup>");
                   } else {
                       builder.append("<tns:optin id='" + escapeXml(String.valueOf(optinSubscriptions.get(i))) + "'/>");
                   }
               }
              builder.append("</tns:subscription>");
              optinXml = builder.toString();
           }else {
                optinXml = String.format(subscriptionTemplate,UserIdentity.optinGroupId);
           }
        }
        return optinXml;
    }
	
    /**
     * Escapes the five XML special characters so that a value can sit inside element text or a
     * quoted attribute; for example, "A&B" becomes "A&amp;B".
     */
    private static String escapeXml(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public IdentityType getIdentityType() {
        return BasicIdentityType.USER;
    }

    public UserCredentials getUserCredentials() {
        return this.credentials;
    }

	/**
	 * Convert the properties of the object to a json representation
	 *
	 * @return the json, or null if it could not be created
	 */
    @Override
    public JSONObject toJson()
    {
        JSONObject json = null;
        try {
            // Any failure, including a null from the parent's toJson, is caught here, so callers
            // must check for a null return.
            json = super.toJson().put(userCredentialsKey, credentials.toJson());
        } catch (Exception e) {
            LogHelper.error(logTag, "Failed to create a JSON representation of this identity, returning null.", e);
        }
        return json;
    }
    
    public void setOptIn(boolean optIn) {
        this.optIn = optIn;
    }
    
    public void setOptinSubscriptions(ArrayList optinSubscriptions) {
        this.optinSubscriptions = optinSubscriptions;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

	/**
	 *
	 * @return this is hardcoded to false
	 */
	@Override
	public boolean isValid() {
		return false;
	}

    /**   
     *  This method creates a JSON object representing a user's credentials for linking an account.
     *  It takes the email and password from the UserCredentials object and builds a JSONObject with the required data.
     *  The id and fingerprint are added when both are set.
     *           Example output:
     *                  {"type" : "email-password",
     *                  "email" : "user@example.com",
     *                  "password" : "secret"}
     *  @return returns a JSONObject with the user's account credentials, or null if it could not be created
     */
    @Override
    public JSONObject toLinkJson()
    {
        JSONObject linkJSON = new JSONObject();
        
        try {
            linkJSON.put("type", emailPasswordType);

            // This local map shadows the credentials field and holds the unencoded email and
            // password.
            Map<String, String> credentials = this.getCredentials();
            linkJSON.put(emailKey,credentials.get(emailAddressKey));
            linkJSON.put("password",credentials.get(passwordKey));
            
            String id = getId();
            String fingerprint=getFingerprint();

            // The id and fingerprint are added only as a pair; if either one is null, neither is
            // written.
            if(id!=null&&fingerprint!=null){
                linkJSON.put("id", id);
                linkJSON.put("fingerprint", fingerprint);
            }
            
        } catch (Exception e) {
            
            LogHelper.error(logTag, "issue creating link data object", e);
            // Any failure discards the partly built object, so callers get either complete link
            // data or null.
            linkJSON = null;
        }
        
        return linkJSON;
    }
	
}
