/*
 * Connects NexPlayer playback to the Conviva LivePass analytics library. Callers first fill a
 * String property map, either directly or through generic client properties translated by
 * convertToConvivaProperty. openSession then builds a ConvivaContentInfo from that map,
 * initializes LivePass with the customer key and creates a monitoring session whose id is kept in
 * mSessionID. Later calls for events, errors, pause and resume monitoring and ad markers reach
 * LivePass only while the library flag or a non-negative session id shows that the matching setup
 * succeeded. A fatal error report or closeSession ends the session, and releaseSession also clears
 * the library flag, while stored properties carry over to the next openSession.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;

import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;

import java.util.HashMap;
import java.util.Map;

public class NexConvivaClient extends NexClient {
    /**
     * Keys of the property map; every value is stored as a String, with BOOL_IS_LIVE held as
     * "true" or "false" text.
     */
    public enum CONVIVA_PROPERTY {
        STR_CUSTOMER_KEY,
        STR_VIEWER_ID,
        STR_CDN_NAME,
        STR_PLAYER_NAME,
        STR_ASSET_NAME,
        BOOL_IS_LIVE
    }

    private static final String CONVIVA_TAG = "CONVIVA";
    /**
     * Sentinel session id; throughout the class, any id of zero or more counts as a live session.
     */
    private static final int CONVIVA_SESSION_NO_INIT = -1;

    /**
     * Set only after LivePass.init returns without throwing; it gates error reporting, tracing and
     * ad markers, which need the library but not a session.
     */
    private boolean mConvivaLibInitialized;
    private int mSessionID;
    private Map<CONVIVA_PROPERTY, String> mProperties;
    /**
     * Handed to the ConvivaContentInfo constructor at openSession and stays null until
     * setCustomTags is called.
     */
    private Map<String, String> mCustomTags;

    private NexPlayer mNexPlayer;
    private Context mContext;

    /**
     * Log levels accepted by reportError; other values are ignored there, and ERR_FATAL also ends
     * the session.
     */
    public final static int WARNING = 0;
    public final static int ERR_FATAL = 1;

    public NexConvivaClient() {
        super();
        initVariables();
        mProperties = new HashMap<CONVIVA_PROPERTY, String>();
    }

    /**
     * Resets only the session id and library flag, so the property map and custom tags are kept
     * for a later openSession.
     */
    private void initVariables() {
        mSessionID = CONVIVA_SESSION_NO_INIT;
        mConvivaLibInitialized = false;
    }

    @Override
    protected void openSession(Context context, NexPlayer mNexPlayer, String url) {
        // A second open while a session is live is refused rather than replacing it, so callers
        // close or release first.
        if (mSessionID >= 0) {
            NexLog.w(CONVIVA_TAG, "Session is already created!");
            return;
        }
        // Checks the parameter, which shadows the field of the same name; the field is assigned
        // only after every check passes.
        if (context == null || mNexPlayer == null) {
            NexLog.e(CONVIVA_TAG, "Error:Context or NexPlyer is null!");
            return;
        }
        if (mProperties == null) {
            NexLog.e(CONVIVA_TAG, "Property obejct is NULL");
            return;
        }

        // Returns null when the asset, CDN, player name or customer key is missing, which stops
        // the open before LivePass is touched.
        ConvivaContentInfo contentInfo = getBasicConvivaContentInfo();
        if (contentInfo == null) {
            NexLog.e(CONVIVA_TAG, " Error:Property need to be filled");
            return;
        }

        contentInfo.streamUrl = url;

        /*  Clear existing Conviva session if any. */
        cleanupSession();

        initVariables();
        mContext = context;
        this.mNexPlayer = mNexPlayer;

        // Init and session creation are nested so a session is attempted only after init succeeds;
        // an init failure leaves mConvivaLibInitialized false and mSessionID at -1.
        try {
            /* LivePass library initialize.*/
            LivePass.init(mProperties.get(CONVIVA_PROPERTY.STR_CUSTOMER_KEY), this.mContext);
            mConvivaLibInitialized = true;
            NexLog.d(CONVIVA_TAG, "Conviva lib initialization success.");

            try {
                mSessionID = LivePass.createSession(this.mNexPlayer, contentInfo);
                NexLog.d(CONVIVA_TAG,
                         String.format("Conviva session create success. id(%d), mNexPlayer(%s)",
                                       mSessionID, mNexPlayer.toString()));

            } catch (Exception e) {
                NexLog.e(CONVIVA_TAG, "Error:Conviva session create error.");
                reportError("Error:Conviva session create error.",
                            NexConvivaClient.ERR_FATAL);
            }
        } catch (Exception e) {
            NexLog.e(CONVIVA_TAG, "Error:Conviva lib initialization error!.");
        }
    }

    protected void startSession() {
    }

    @Override
    protected void onError(NexPlayer.NexErrorCode errorcode) {
        // Needs only the library, not a session; reportError itself still requires a session id of
        // zero or more and logs otherwise.
        if (mConvivaLibInitialized) {
            reportError(errorcode.getDesc(), NexConvivaClient.ERR_FATAL);
        } else {
            NexLog.e(CONVIVA_TAG,
                     "in reportError():Conviva lib is not initialized, please initialize it first");
        }
    }

    protected void pauseSession() {
    }

    protected void resumeSession() {
    }

    @Override
    protected void stopSession() {
    }

    @Override
    protected void closeSession() {
        // Ends the session but keeps the library flag set, so toggleTrace and the ad markers still
        // reach LivePass afterward.
        if (mConvivaLibInitialized) {
            cleanupSession();
        }
    }

    @Override
    protected void releaseSession() {
        // Unlike closeSession, this also clears the library flag, so a new openSession is needed
        // before the library-gated calls work again.
        if (mConvivaLibInitialized) {
            cleanupSession();
            initVariables();
        }
    }

    private void cleanupSession() {
        // With no live session nothing is sent, and resetting to the sentinel after cleanup makes
        // a repeat call do nothing.
        if (mSessionID >= 0) {
            LivePass.cleanupSession(mSessionID);

            NexLog.d(CONVIVA_TAG,
                     String.format("conviva session id(%d) cleaned up.", mSessionID));

            mSessionID = CONVIVA_SESSION_NO_INIT;
        }
    }

    public Object getProperty(CLIENT_PROPERTY clientProperty) {
        // Client properties with no Conviva counterpart convert to null, so this returns null for
        // them.
        return getProperty(convertToConvivaProperty(clientProperty));
    }

    public Object getProperty(CONVIVA_PROPERTY convivaProperty) {
        Object obj = null;

        if (mProperties != null && convivaProperty != null) {
            obj = mProperties.get(convivaProperty);
            // Turns the stored text back into a Boolean; for example, setProperty(BOOL_IS_LIVE,
            // true) stores "true" and this returns Boolean.TRUE, while any text other than "true"
            // in any letter case yields false.
            if (convivaProperty == CONVIVA_PROPERTY.BOOL_IS_LIVE && obj != null) {
                obj = Boolean.parseBoolean((String) obj);
            }
        }

        return obj;
    }

    public void setProperty(CLIENT_PROPERTY clientProperty, String value) {
        setProperty(convertToConvivaProperty(clientProperty), value);
    }

    public void setProperty(CONVIVA_PROPERTY convivaProperty, String value) {
        if (mProperties == null) {
            NexLog.e(CONVIVA_TAG, String.format("mProperty is NULL"));
        }
        // Null keys, including unmapped client properties, and null values are ignored, so an
        // entry cannot be cleared through this method.
        if (convivaProperty != null && value != null) {
            mProperties.put(convivaProperty, value);
        }
    }

    public void setProperty(CLIENT_PROPERTY clientProperty, boolean value) {
        setProperty(convertToConvivaProperty(clientProperty), value);
    }

    public void setProperty(CONVIVA_PROPERTY convivaProperty, boolean isOn) {
        if (mProperties == null) {
            NexLog.d(CONVIVA_TAG, String.format("mProperty is NULL"));
        } else if (convivaProperty != null) {
            // Stored as text so all properties share one String map; getProperty and
            // getBasicConvivaContentInfo parse it back.
            mProperties.put(convivaProperty, Boolean.toString(isOn));
        }
    }

    /**
     * @param name: Client's event name.
     * @param attributes: Attributes sent with the event.
     */
    public void sendSessionEvent(String name, Map<String, Object> attributes) {
        // Requires only a live session; the event goes to LivePass without a session id.
        if (mSessionID >= 0) {
            LivePass.sendEvent(name, attributes);
        } else {
            NexLog.e(CONVIVA_TAG,
                     "in sendSessionEvent():Session is not created. please create session first");
        }
    }

    public void reportError(String errorMsg, int logLevel) {
        if (!mConvivaLibInitialized || mSessionID < 0) {
            NexLog.e(CONVIVA_TAG, "Conviva lib is not initialized, please initialize it first");
            return;
        }
        // Example: reportError(msg, ERR_FATAL) forwards msg at level 1 and then ends the session,
        // after which sendSessionEvent and the monitor calls refuse until the next openSession; a
        // level of 2 is neither forwarded nor logged here.
        if (logLevel == WARNING || ERR_FATAL == logLevel) {
            LivePass.reportError(mSessionID, errorMsg, logLevel);
            NexLog.d(CONVIVA_TAG, "reportError priority : " + logLevel);
            if (ERR_FATAL == logLevel) {
                cleanupSession();
            }
        }
    }

    public void toggleTrace(boolean isDebugOn) {
        if (mConvivaLibInitialized) {
            NexLog.d(CONVIVA_TAG, "Conviva toggleTrace " + isDebugOn);
            LivePass.toggleTraces(isDebugOn);
        } else {
            NexLog.e(CONVIVA_TAG,
                     "in toggleTrace():Conviva lib is not initialized, please initialize it first.");
        }
    }

    public boolean pauseMonitor() {
        // Returns true only when a session exists and LivePass accepted the pause; a throw is
        // reported as fatal, which ends the session.
        boolean retval = false;
        if (mSessionID >= 0) {
            try {
                LivePass.pauseMonitor(mSessionID);
                NexLog.d(CONVIVA_TAG, "Conviva session paused");
                retval = true;
            } catch (Exception e) {
                reportError("Error:Conviva session pause error",
                            NexConvivaClient.ERR_FATAL);
                NexLog.e(CONVIVA_TAG, "Error:Conviva session pause error.");
            }
        } else {
            NexLog.e(CONVIVA_TAG,
                     "in pauseSession():Session is not created. please create session first");
        }
        return retval;
    }

    public boolean resumeMonitor() {
        boolean retval = false;
        if (mSessionID >= 0) {
            try {
                // Re-attaches the player stored at openSession, with the same return and failure
                // rules as pauseMonitor.
                LivePass.resumeMonitor(mSessionID, mNexPlayer);
                NexLog.d(CONVIVA_TAG, "Conviva session resumed");
                retval = true;
            } catch (Exception e) {
                reportError("Error:Conviva session resume error",
                            NexConvivaClient.ERR_FATAL);
                NexLog.e(CONVIVA_TAG, "Error:Conviva session resume error");
            }
        } else {
            NexLog.e(CONVIVA_TAG,
                     "in resumeSession():Session is not created. please create session first");
        }
        return retval;
    }

    public boolean adStart() {
        // Gated on the library flag alone; returns false only when LivePass was never initialized.
        boolean retval = true;
        if (mConvivaLibInitialized) {
            LivePass.adStart(mSessionID);
        } else {
            NexLog.e(CONVIVA_TAG,
                     "in adStart():Conviva lib is not initialized, please initialize it first.");
            retval = false;
        }
        return retval;
    }

    public boolean adEnd() {
        // Uses the same gating and return rule as adStart.
        boolean retval = true;
        if (mConvivaLibInitialized) {
            LivePass.adEnd(mSessionID);
        } else {
            NexLog.e(CONVIVA_TAG,
                     "in adEnd():Conviva lib is not initialized, please initialize it first.");
            retval = false;
        }
        return retval;
    }

    public void setCustomTags(Map<String, String> customTags) {
        // Takes effect only at the next openSession, when the map goes into ConvivaContentInfo; an
        // open session keeps the tags it started with.
        mCustomTags = customTags;
    }

    private ConvivaContentInfo getBasicConvivaContentInfo() {
        if (mProperties == null) {
            return null;
        }
        // Viewer id and is-live are optional: a missing viewer id is copied as null, and a missing
        // is-live leaves the content info's own default in place.
        if (mProperties.get(CONVIVA_PROPERTY.STR_ASSET_NAME) == null ||
            mProperties.get(CONVIVA_PROPERTY.STR_CDN_NAME) == null   ||
            mProperties.get(CONVIVA_PROPERTY.STR_PLAYER_NAME) == null||
            mProperties.get(CONVIVA_PROPERTY.STR_CUSTOMER_KEY) == null) {
            NexLog.e(CONVIVA_TAG, "Error:Conviva Property");
            return null;
        }

        try {
            ConvivaContentInfo contentInfo =
                new ConvivaContentInfo(mProperties.get(CONVIVA_PROPERTY.STR_ASSET_NAME), mCustomTags);
            contentInfo.defaultReportingCdnName = mProperties.get(CONVIVA_PROPERTY.STR_CDN_NAME);
            contentInfo.viewerId = mProperties.get(CONVIVA_PROPERTY.STR_VIEWER_ID);
            contentInfo.playerName = mProperties
                .get(CONVIVA_PROPERTY.STR_PLAYER_NAME);

            String isLive = mProperties.get(CONVIVA_PROPERTY.BOOL_IS_LIVE);

            if (isLive != null) {
                contentInfo.isLive = Boolean.parseBoolean(isLive);
            }

            return contentInfo;
        } catch (Exception e) {
            NexLog.e(CONVIVA_TAG, "Memory allocation for ConvivaContentInfo fail");
            return null;
        }
    }

    private CONVIVA_PROPERTY convertToConvivaProperty(CLIENT_PROPERTY clientProperty) {
        // Maps the generic client keys to this class's keys, with PREF_STR_USER_ID becoming
        // STR_VIEWER_ID; any other value, including null, yields null.
        CONVIVA_PROPERTY tempProperty = null;
        if (clientProperty == CLIENT_PROPERTY.PREF_STR_CUSTOMER_KEY) {
            tempProperty = CONVIVA_PROPERTY.STR_CUSTOMER_KEY;
        } else if (clientProperty == CLIENT_PROPERTY.PREF_STR_USER_ID) {
            tempProperty = CONVIVA_PROPERTY.STR_VIEWER_ID;
        } else if (clientProperty == CLIENT_PROPERTY.PREF_STR_CDN_NAME) {
            tempProperty = CONVIVA_PROPERTY.STR_CDN_NAME;
        } else if (clientProperty == CLIENT_PROPERTY.PREF_STR_PLAYER_NAME) {
            tempProperty = CONVIVA_PROPERTY.STR_PLAYER_NAME;
        } else if (clientProperty == CLIENT_PROPERTY.PREF_STR_ASSET_NAME) {
            tempProperty = CONVIVA_PROPERTY.STR_ASSET_NAME;
        } else if (clientProperty == CLIENT_PROPERTY.PREF_BOOL_IS_LIVE) {
            tempProperty = CONVIVA_PROPERTY.BOOL_IS_LIVE;
        }
        return tempProperty;
    }
}
