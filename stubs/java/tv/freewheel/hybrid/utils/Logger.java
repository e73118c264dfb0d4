// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: the SDK's logger, which writes to the Android log under the name
// of the object it logs for.
package tv.freewheel.hybrid.utils;

import android.util.Log;

public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Object owner) {
        return new Logger(owner.getClass().getSimpleName());
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void verbose(String message) {
        Log.v(tag, message);
    }
}
