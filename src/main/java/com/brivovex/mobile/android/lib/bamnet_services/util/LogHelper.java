package com.brivovex.mobile.android.lib.bamnet_services.util;

import android.util.Log;

/**
 * Helper for logging within the application. Looks at the environment
 * configuration to determine if logging should occur
 * 
 */
public class LogHelper {

	/**
	 * Every tag gets this prefix, e.g. tag "LocationUtil" logs as
	 * "BamnetServicesFramework-LocationUtil".
	 */
	private static final String tagPrefix = "BamnetServicesFramework-";

	private static EnvironmentConfiguration environmentConfig;

	/**
	 * Log at level DEBUG, prepending this tags with the prefix
	 * {@link #tagPrefix}
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void debug(String tag, String msg) {
		if (shouldLog()) {
			Log.d(tagPrefix + tag, msg);
		}
	}

	/**
	 * Log at level DEBUG with a Throwable, prepending this tags with the prefix
	 * {@link #tagPrefix}
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void debug(String tag, String msg, Throwable tr) {
		if (shouldLog()) {
			Log.d(tagPrefix + tag, msg, tr);
		}
	}

	/**
	 * Same as {@link #debug(String, String)}.
	 */
	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	/**
	 * Same as {@link #error(String, String, Throwable)}.
	 */
	public static void logError(String tag, String msg, Throwable tr) {
		error(tag, msg, tr);
	}

	/**
	 * Log at level INFO, prepending this tags with the prefix
	 * {@link #tagPrefix}
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void info(String tag, String msg) {
		if (shouldLog()) {
			Log.i(tagPrefix + tag, msg);
		}
	}

	/**
	 * Log at level ERROR, prepending this tags with the prefix
	 * {@link #tagPrefix}
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void error(String tag, String msg) {
		if (shouldLog()) {
			Log.e(tagPrefix + tag, msg);
		}
	}

	/**
	 * Log at level ERROR, prepending this tags with the prefix
	 * {@link #tagPrefix}
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void error(String tag, String msg, Throwable tr) {
		if (shouldLog()) {
			Log.e(tagPrefix + tag, msg, tr);
		}
	}

	/**
	 * Log at level WARN, prepending this tags with the prefix
	 * {@link #tagPrefix}
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void warn(String tag, String msg) {
		if (shouldLog()) {
			Log.w(tagPrefix + tag, msg);
		}
	}

	/**
	 * Log at level WARN, prepending this tags with the prefix
	 * {@link #tagPrefix}
	 * 
	 * @param tag
	 * @param tr
	 */
	public static void warn(String tag, Throwable tr) {
		if (shouldLog()) {
			Log.w(tagPrefix + tag, tr);
		}
	}

	/**
	 * Log at level WARN, prepending this tags with the prefix
	 * {@link #tagPrefix}
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void warn(String tag, String msg, Throwable tr) {
		if (shouldLog()) {
			Log.w(tagPrefix + tag, msg, tr);
		}
	}

    /**
     * Always returns false and is independent of shouldLog, which reads the environment
     * configuration.
     */
    public static boolean isLoggingEnabled() {
        return false;
    }

	/**
	 * Builds the configuration lazily on first log call, so ContextProvider must have a context by
	 * then; there is no locking, so concurrent first calls may each build one.
	 */
	private static boolean shouldLog() {
		if (environmentConfig == null) {
			environmentConfig = new EnvironmentConfiguration(
					ContextProvider.getContext());
		}
		return environmentConfig.isLoggingEnabled();
	}
}
