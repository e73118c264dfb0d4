package com.brivovex.mobile.android.lib.bamnet_services.util;

import java.util.TimeZone;

public class TimeZoneHelper {
	
	/**
	 * Stays null until setTimeZone is called; callers need a fallback.
	 */
	private static TimeZone timeZone = null;
	
	/**
	 * Sets the shared time zone.
	 * @param timeZone
	 */
	public static void setTimeZone(TimeZone timeZone) {
	    TimeZoneHelper.timeZone = timeZone;
	}
	
	/**
	 * Returns the shared time zone, or null if it has not been set.
	 * @return
	 */
	public static TimeZone getTimeZone() {
		return timeZone;
	}
}
