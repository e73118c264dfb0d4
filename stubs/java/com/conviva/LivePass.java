// Stand-in for Conviva's LivePass quality-monitoring library (com.conviva.LivePass), written from
// its caller NexConvivaClient: it keeps the sessions it is asked to open and logs what it is told
// about them; nothing is sent anywhere.
package com.conviva;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LivePass {

    private static final String TAG = "LivePass";

    private static String customerKey;
    private static int nextSessionId;
    private static final Map<Integer, ConvivaContentInfo> sessions = new HashMap<Integer, ConvivaContentInfo>();
    private static final Map<Integer, Boolean> paused = new HashMap<Integer, Boolean>();

    private LivePass() {
    }

    public static synchronized void init(String key, Context context) throws Exception {
        if (key == null || key.trim().length() == 0) {
            throw new IllegalArgumentException("LivePass needs a customer key");
        }
        if (context == null) {
            throw new IllegalArgumentException("LivePass needs a context");
        }
        customerKey = key;
        Log.i(TAG, "init for customer " + key);
    }

    /** Opens a session for the player streamer; returns its id. */
    public static synchronized int createSession(Object streamer, ConvivaContentInfo contentInfo) throws Exception {
        if (customerKey == null) {
            throw new IllegalStateException("LivePass is not initialised");
        }
        if (contentInfo == null) {
            throw new IllegalArgumentException("no content info");
        }
        int id = nextSessionId++;
        sessions.put(id, contentInfo);
        paused.put(id, false);
        Log.i(TAG, "session " + id + " created for " + streamer + ": " + contentInfo);
        return id;
    }

    public static synchronized void cleanupSession(int sessionId) {
        if (sessions.remove(sessionId) != null) {
            paused.remove(sessionId);
            Log.i(TAG, "session " + sessionId + " cleaned up");
        } else {
            Log.w(TAG, "cleanup of unknown session " + sessionId);
        }
    }

    public static synchronized void sendEvent(String name, Map<String, Object> attributes) {
        Log.i(TAG, "event " + name + " " + attributes);
    }

    public static synchronized void reportError(int sessionId, String message, int severity) {
        Log.i(TAG, "session " + sessionId + " error (severity " + severity + "): " + message);
    }

    public static synchronized void toggleTraces(boolean on) {
        Log.i(TAG, "traces " + (on ? "on" : "off"));
    }

    public static synchronized void pauseMonitor(int sessionId) throws Exception {
        checkSession(sessionId);
        paused.put(sessionId, true);
        Log.i(TAG, "session " + sessionId + " monitoring paused");
    }

    public static synchronized void resumeMonitor(int sessionId, Object streamer) throws Exception {
        checkSession(sessionId);
        paused.put(sessionId, false);
        Log.i(TAG, "session " + sessionId + " monitoring resumed with " + streamer);
    }

    public static synchronized void adStart(int sessionId) {
        Log.i(TAG, "session " + sessionId + " ad start" + (sessions.containsKey(sessionId) ? "" : " (no such session)"));
    }

    public static synchronized void adEnd(int sessionId) {
        Log.i(TAG, "session " + sessionId + " ad end" + (sessions.containsKey(sessionId) ? "" : " (no such session)"));
    }

    private static void checkSession(int sessionId) {
        if (!sessions.containsKey(sessionId)) {
            throw new IllegalArgumentException("no session " + sessionId);
        }
    }
}
