// Stand-in for the NexPlayer engine's log helper (com.lanlaza.nexplayerengine.NexLog), written from
// its callers in NexConvivaClient: it writes to the Android log.
package com.lanlaza.nexplayerengine;

import android.util.Log;

public class NexLog {

    private NexLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
