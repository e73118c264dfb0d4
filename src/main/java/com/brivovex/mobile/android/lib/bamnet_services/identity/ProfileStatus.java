/*
 * Maps integer status codes from the profile service to a success test and to AtBatException
 * instances. DUPLICATE_USER_NAME, FINGERPRINT_INVALID and NO_IDENTITY_FOUND each get their own
 * error code and fixed message. Every other code, SUCCESS included, becomes a generic error whose
 * message carries the code.
 */
package com.brivovex.mobile.android.lib.bamnet_services.identity;

import com.brivovex.mobile.android.lib.bamnet_services.data.AtBatException;

public class ProfileStatus{
    public final static int SUCCESS = 1;
    public final static int FINGERPRINT_INVALID = -1100;
    public final static int NO_IDENTITY_FOUND = -1000;
    public final static int DUPLICATE_USER_NAME = -2000;
    public final static int UNKNOWN_ERROR_CODE = -9999999;
    public final static int GENERIC_ERROR_CODE = -9999998;

    
    
    public static boolean isSuccess(int code){
        // Only the value 1 counts as success.
        return (code == SUCCESS);
    }

    public static AtBatException toException(int code){
        return createException(code,null);
    }

    public static AtBatException createException(int code, String message){
        if(message == null){
            // A null message is replaced so the default message never contains the text "null",
            // e.g. createException(-5, null) gives "unknown exception with code -5message:".
            message = "";
        }
        AtBatException ex = null;
        switch(code){
            case DUPLICATE_USER_NAME:
                ex = new AtBatException(AtBatException.ERROR_CODE.PROFILE_SERVICE_DUPLICATE_USER_NAME, "Duplicate Username");
                break;
            case FINGERPRINT_INVALID:
                ex = new AtBatException(AtBatException.ERROR_CODE.PROFILE_SERVICE_FINGER_PRNT_INVALID, "User finger print incorrect or expired");
                break;
            case NO_IDENTITY_FOUND:
                ex = new AtBatException(AtBatException.ERROR_CODE.PROFILE_SERVICE_NO_USER_IDENTITY_FOUND, "no identity found");
                break;
            default:
                // Only this branch uses the message argument; the three known codes ignore it.
                ex = new AtBatException(AtBatException.ERROR_CODE.PROFILE_SERVICE_GENERIC_ERROR, "unknown exception with code "+code+"message:"+message);
                break;
        }
        return ex;
    }
}
