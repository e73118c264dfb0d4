package com.brivovex.mobile.android.lib.bamnet_services.identity;

import com.brivovex.mobile.android.lib.bamnet_services.data.json.EZJSONObject;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *This class contains a user profile including first name, last name, nickname, favorite team, avatar, guid and uuid.
 *It can build the profile properties xml for the user.
 *
 */
public class UserProfile implements Serializable
{
	private static final long serialVersionUID = -4027388514876741244L;
	private static final String logTag = "UserProfile";
	private static final String nullResponseMessage = "The given user profile response JSON must not be null!";
	private static final String nullPreferenceMessage = "The given profile preference JSON must not be null!";
	private static final String noPropertiesMessage = "No properties found in the response, profile will be constructed with no values.";
	private static final String propertyIndexMessage = "Failed to get property at index %d, skipping element.";
	private static final String jsonFailureMessage = "Failed to create Json from Profile";

	public static final String avatarBaseUrl = "https://secure.accounts.example/images/account/avatars/81x77/";
	protected static final String profilePropertiesKey = "profileProperties";
	private static final String profilePropertyTemplate = "<ns:profileProperty><ns:name>%s</ns:name><ns:value>%s</ns:value></ns:profileProperty>";
    private static final String firstNameKey = "firstName";
    private static final String lastNameKey = "lastName";
    private static final String nicknameKey = "nickname";
    private static final String avatarKey = "avatar";
    private static final String favoriteTeamKey = "favoriteTeam";
    private static final String guidKey = "_guid";
    private static final String useruuidKey = "_useruuid";

    private String firstName;
    private String lastName;
    private String nickName;
    private String avatar;
    private String favoriteTeam;
    private String guid;
    private String uuid;
    private transient JSONObject responseJson;
    private transient JSONArray profileProperties;

    /**
     *  Constructor that takes in all profile values.
     */
    public UserProfile(String firstName, String lastName, String nickName, String avatar, String favoriteTeam, String guid, String uuid)
    {
        this.firstName = firstName;
        this.lastName = lastName;
        this.nickName = nickName;
        this.avatar = avatar;
        this.favoriteTeam = favoriteTeam;
        this.guid = guid;
        this.uuid = uuid;
    }

    /**
     * Constructor that takes in the JSONObject representation of the user info and preferences
     *
     * @param profileJSON
     * @throws IllegalArgumentException if profileJSON is null
     */
    public UserProfile(JSONObject profileJSON)
    {
        
        if (profileJSON == null) {
            throw new IllegalArgumentException(nullResponseMessage);
        }
        
        // iterate the json and grab the properties
        try {
            LogHelper.debug(logTag, "userProfileResponseJson: " + profileJSON.toString());
            responseJson = profileJSON;
            // If the "profile" node or its "profileProperty" array is missing, the outer catch
            // logs it and leaves every field null; responseJson is still kept, because it was
            // assigned on the line before.
            this.profileProperties = profileJSON.getJSONObject("profile").getJSONArray("profileProperty");
            
            for (int i = 0; i < this.profileProperties.length(); i++) {
                try {
                    // The cast assumes the array holds EZJSONObject elements so that the
                    // dotted-path lookups below work; an element that is not a JSON object throws
                    // JSONException, and only that one element is skipped.
                    EZJSONObject property = (EZJSONObject) profileProperties.getJSONObject(i);
                    if (property != null) {
                        // The dotted paths read a name and a value, each wrapped in a text node,
                        // for example
                        // {"name":{"__text__":"firstName"},"value":{"__text__":"Ann"}}.
                        String propertyName = property.getStringAt("name.__text__");
                        String propertyValue = property.getStringAt("value.__text__");
                        // Empty or missing values never overwrite a field, and names that are not
                        // recognised are ignored; if a name appears more than once, the last
                        // non-empty value wins.
                        if (propertyValue != null && propertyValue.length() > 0) {
                            if (firstNameKey.equals(propertyName)) {
                                this.firstName = propertyValue;
                            } else if (lastNameKey.equals(propertyName)) {
                                this.lastName = propertyValue;
                            } else if (nicknameKey.equals(propertyName)) {
                                this.nickName = propertyValue;
                            } else if (avatarKey.equals(propertyName)) {
                                this.avatar = propertyValue;
                            } else if (favoriteTeamKey.equals(propertyName)) {
                                this.favoriteTeam = propertyValue;
                            } else if (guidKey.equals(propertyName)) {
                                this.guid = propertyValue;
                            } else if (useruuidKey.equals(propertyName)) {
                                this.uuid = propertyValue;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogHelper.warn(logTag, String.format(propertyIndexMessage, i), e);
                }
            }
        } catch (JSONException e) {
            LogHelper.warn(logTag, noPropertiesMessage, e);
        }
    }

    /**
     * Get the avatar string for this user
     */
    public String getAvatar()
    {
        return this.avatar;
    }

    /**
     * this method assembles the avatar url from the baseUrl and avatar value
     */
    public String getAvatarUrl()
    {
        // The avatar value is appended to the base URL as it is, with no encoding; for example,
        // "12.png" gives the base URL followed by "12.png".
        return (this.avatar == null ? null : avatarBaseUrl + this.avatar);
    }

    /**
     * Get the favorite team code for this user
     */
    public String getFavoriteTeam()
    {
        return this.favoriteTeam;
    }

    /**
     *
     * Get the first name
     *
     */
    public String getFirstName()
    {
        return this.firstName;
    }

    /**
     *
     * Get the last name
     *
     */
    public String getLastName()
    {
        return this.lastName;
    }
    /**
     * Get the nick name.
     *
     */
    public String getNickName()
    {
        return this.nickName;
    }

    /**
     * this method will return the guid value
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * this method will return the uuid value
     */
    public String getUuid()
    {
        return this.uuid;
    }

    /**
     * this method will build a user preference profile properties xml string.
     *
     * @return a map holding the xml under the profile properties key
     */
    public Map<String, String> getProfilePropertiesMap()
    {
        // Only the five editable fields can be written here; guid and uuid are never included, and
        // a field that is null or empty is skipped.
        Map<String, String> profilePropertiesMap = new HashMap<String, String>();

        StringBuilder profilePropertiesBuilder = new StringBuilder();
        if (getFirstName() != null && getFirstName().length() > 0) {
            profilePropertiesBuilder.append(String.format(profilePropertyTemplate, firstNameKey, escapeXml(getFirstName())));
        }
        if (getLastName() != null && getLastName().length() > 0) {
            profilePropertiesBuilder.append(String.format(profilePropertyTemplate, lastNameKey, escapeXml(getLastName())));
        }
        if (getNickName() != null && getNickName().length() > 0) {
            profilePropertiesBuilder.append(String.format(profilePropertyTemplate, nicknameKey, escapeXml(getNickName())));
        }
        if (getAvatar() != null && getAvatar().length() > 0) {
            profilePropertiesBuilder.append(String.format(profilePropertyTemplate, avatarKey, escapeXml(getAvatar())));
        }

        if (getFavoriteTeam() != null && getFavoriteTeam().length() > 0) {
            profilePropertiesBuilder.append(String.format(profilePropertyTemplate, favoriteTeamKey, escapeXml(getFavoriteTeam())));
        }

        // The key is always present; its value is the empty string when no field is set.
        profilePropertiesMap.put(profilePropertiesKey, profilePropertiesBuilder.toString());
        return profilePropertiesMap;
    }

    /**
     * Escapes the same five XML characters as UserIdentity does, so a name containing '<' or '&'
     * cannot break the surrounding profileProperty element.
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

    /**
     * default constructor
     *
     */
    public UserProfile ()
    {
        //all properties stay null
    }

    /**
     * This method will set the avatar key
     *
     * @param avatarKey
     */
    public void setAvatar(String avatarKey)
    {
        this.avatar = avatarKey;
    }

    /**
     * This method will set the favorite team code
     *
     * @param teamKey
     */
    public void setFavoriteTeam(String teamKey)
    {
        this.favoriteTeam = teamKey;
    }

    /**
     * Set the first name
     *
     * @param firstName
     *
     */
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    /**
     * Set the last name
     *
     * @param lastName
     *
     */
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * Set the nick name
     *
     * @param nickName
     *
     */
    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    /**
     * Set the guid
     *
     * @param guid
     *
     */
    public void setGuid(String guid)
    {
        this.guid = guid;
    }


    /**
     * returns the JSONObject that was used to create this object; null once the profile has been
     * serialized and read back
     */
    public JSONObject getResponseJson() {
        return responseJson;
    }

    /**
     * Returns the parsed properties array from profileJSON; null once the profile has been
     * serialized and read back
     */
    public JSONArray getProfileProperties() {
        return profileProperties;
    }

    /**
     * Set the uuid
     *
     * @param uuid
     *
     */
    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }
	
    public JSONObject toJson () {
        JSONObject json = null;
        try {
            // The keys match those that fromPreferenceJson reads back, so toJson and
            // fromPreferenceJson round-trip, except that null fields come back as empty strings.
            json = new JSONObject()
              .put(firstNameKey, this.getFirstName())
              .put(lastNameKey, this.getLastName())
              .put(nicknameKey, this.getNickName())
              .put(avatarKey, this.getAvatar())
              .put(guidKey, this.getGuid())
              .put(useruuidKey, this.getUuid())
              .put(favoriteTeamKey, this.getFavoriteTeam());
              
        } catch (JSONException e) {
            // On failure this returns null rather than a partly filled object.
            LogHelper.error(logTag, jsonFailureMessage, e);
        }
        
        return json;
    }
    
    public static UserProfile fromPreferenceJson (JSONObject prefObj) {
        if (prefObj == null) {
            throw new IllegalArgumentException(nullPreferenceMessage);
        }
        
        UserProfile profile = null;
        try {
            // optString turns missing keys into empty strings rather than null, so a profile
            // restored this way has "" where the original had null. getAvatarUrl then returns the
            // bare base URL instead of null, and the XML builder skips those fields.
            profile = new UserProfile(prefObj.optString(firstNameKey), prefObj.optString(lastNameKey), prefObj.optString(nicknameKey), prefObj.optString(avatarKey), prefObj.optString(favoriteTeamKey), prefObj.optString(guidKey), prefObj.optString(useruuidKey));
        } catch (Exception e) {
            LogHelper.error(logTag, "failed to parse pref object", e);
        }
        
        return profile;
    }
    
    
}
