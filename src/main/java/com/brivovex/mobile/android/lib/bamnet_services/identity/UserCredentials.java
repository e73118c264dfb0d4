/*
 * Holds an email address and password and converts them to and from a JSON object whose two fields
 * are encrypted by a BamnetCryption from BamnetCryptionFactory. toJson always tags its output with
 * the current cryption version. The JSON constructor reads that version field to pick the
 * decryptor, so credentials saved under another version still load, and the next toJson writes
 * them in the current one.
 */
package com.brivovex.mobile.android.lib.bamnet_services.identity;

import com.brivovex.mobile.android.lib.bamnet_services.crypto.BamnetCryption;
import com.brivovex.mobile.android.lib.bamnet_services.crypto.BamnetCryptionFactory;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import org.json.JSONObject;

/**
 * Simple credentials class to encapsulate a user name/password.
 * Includes helper methods to encrypt and decrypt the credentials for persistence.
 *     
 */
public class UserCredentials {
    
    // Private Members    
    private static final String LOG_TAG = "UserCredentials";
    private static final String JSON_CREATE_ERROR_MESSAGE =
            "Failed to create a JSON representation of these credentials, returning null.";
    private static final String JSON_PARSE_ERROR_MESSAGE =
            "Failed to parse credentials JSONObject, invalid argument format.";
    private static final String INVALID_ARGUMENT_MESSAGE =
            "Given JSONObject argument cannot be null and must have fields for email address and password.";
    private static final String EMAIL_JSON_KEY = "email";
    private static final String PASSWORD_JSON_KEY = "password";
    private static final String VERSION_JSON_KEY = "version";
    /**
     * Written by toJson and compared by the JSON constructor to choose between the current
     * cryption and loadEncryptedCredentials.
     */
    private static final String CURRENT_CRYPTION_VERSION = "4.0";

    // Members
    private String emailAddress;
    /**
     * Held as plain text in memory; only the toJson output is encrypted.
     */
    private String password;

    // Constructor
    public UserCredentials(String emailAddress, String password) {
        // No checks are made here, so null or empty values are accepted; IdentityManager's login
        // and authentication methods are where empty ones are rejected.
        this.emailAddress = emailAddress;
        this.password = password;
    }

    /**
     * Creates a UserCredentials instance from a given JSON string.
     * Employs decryption methods in BamnetCryption.
     * @param credentialsJson JSONObject with encrypted credentials.
     * @throws IllegalArgumentException if the given JSON argument is null or does not have a fields for email address and password.
     */
    public UserCredentials(JSONObject credentialsJson) {
        // Validate parameters.
        if (null == credentialsJson ||
                credentialsJson.isNull(EMAIL_JSON_KEY) || 
                credentialsJson.isNull(PASSWORD_JSON_KEY)) {

            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // is rejected.
            throw new IllegalArgumentException(INVALID_ARGUMENT_MESSAGE);
        }

        LogHelper.debug(LOG_TAG,"credentialsJson version::"+credentialsJson.optString(VERSION_JSON_KEY));
        // Any version other than the current one, including a missing version field, goes to
        // loadEncryptedCredentials with that version value.
        if(!(credentialsJson.optString(VERSION_JSON_KEY).equals(CURRENT_CRYPTION_VERSION))) {
            this.loadEncryptedCredentials(credentialsJson, credentialsJson.optString(VERSION_JSON_KEY));
        } else {
            try {
                BamnetCryption bc = BamnetCryptionFactory.create(CURRENT_CRYPTION_VERSION);
                this.emailAddress = bc.decrypt(credentialsJson.getString(EMAIL_JSON_KEY));
                this.password = bc.decrypt(credentialsJson.getString(PASSWORD_JSON_KEY));
            } catch (Exception e) {
                // A failed read or decryption is reported as IllegalArgumentException with the
                // original exception as its cause.
                throw new IllegalArgumentException(INVALID_ARGUMENT_MESSAGE, e);
            }
        }
    }

    /**
     * @return the emailAddress
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return A JSONObject representation of these credentials (encrypted).
     */
    public JSONObject toJson() {
        // Returns null when creating the cryption, encrypting or building the JSON fails, so
        // callers must check for null before storing the result.
        JSONObject jsonObj = null;
        try {
            BamnetCryption bc = BamnetCryptionFactory.create(CURRENT_CRYPTION_VERSION);
            String encryptedEmailAddress = bc.encrypt(getEmailAddress());
            String encryptedPassword = bc.encrypt(getPassword());
            jsonObj =
                (new JSONObject()
                    .put(EMAIL_JSON_KEY, encryptedEmailAddress)
                    .put(PASSWORD_JSON_KEY, encryptedPassword)
                    .put(VERSION_JSON_KEY,CURRENT_CRYPTION_VERSION));
        } catch (Exception e) {
            LogHelper.debug(LOG_TAG, JSON_CREATE_ERROR_MESSAGE, e);
        }
        return jsonObj;
    }
    
    public void loadEncryptedCredentials(JSONObject credentialsJson, String version) {
        // create runs outside the try, so an exception it throws propagates unwrapped; only field
        // reads and decryption failures become IllegalArgumentException.
        BamnetCryption bc = BamnetCryptionFactory.create(version);
        try {
            this.emailAddress = bc.decrypt(credentialsJson.getString(EMAIL_JSON_KEY));
            this.password = bc.decrypt(credentialsJson.getString(PASSWORD_JSON_KEY));
        } catch (Exception e) {
            throw new IllegalArgumentException(INVALID_ARGUMENT_MESSAGE, e);
        }
    }
}
