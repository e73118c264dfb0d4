package com.brivovex.mobile.android.sports120.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date helpers for segment start times ("yyyy-MM-dd'T'HH:mm:ssZ", GMT) and tweet times.
 */
public class DateUtil {

	/**
	 * Z takes a numeric offset such as "+0000", as in "2014-03-07T21:05:00+0000".
	 */
	public static final String SEGMENT_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

	/**
	 * One formatter per pattern, kept per thread because SimpleDateFormat is not thread safe.
	 */
	private static final ThreadLocal<Map<String, SimpleDateFormat>> threadFormats = new ThreadLocal<Map<String, SimpleDateFormat>>() {
		@Override
		protected Map<String, SimpleDateFormat> initialValue() {
			return new HashMap<String, SimpleDateFormat>();
		}
	};

	public static SimpleDateFormat getSharedFormat(String pattern) {
		Map<String, SimpleDateFormat> formats = threadFormats.get();
		// Instances are per thread and per pattern. A returned format must not be passed to
		// another thread, and a time zone set on it stays for later callers on the same thread.
		SimpleDateFormat format = formats.get(pattern);
		if (format == null) {
			// Locale.US keeps digits and month names independent of the device language.
			format = new SimpleDateFormat(pattern, Locale.US);
			formats.put(pattern, format);
		}
		return format;
	}

	/**
	 * A new formatter whose time zone is GMT.
	 */
	public static SimpleDateFormat createGmtFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// For text that carries an offset, the parsed instant follows that offset; the GMT zone
		// governs formatting and offset-less text.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/**
	 * Relative text such as "5 minutes ago" for a segment start time; "" when the time is missing
	 * or does not parse.
	 */
	public static String getTimeAgoFromTimestamp(Context context, String isoTime) {
		if (isoTime == null || isoTime.trim().length() == 0) {
			return "";
		}
		try {
			Date date = createGmtFormat(SEGMENT_TIME_PATTERN).parse(isoTime);
			// Minute resolution, so times less than a minute apart do not show seconds.
			return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS).toString();
		} catch (ParseException e) {
			return "";
		}
	}

	public static String convertDateFormat(String fromPattern, String toPattern, String value) throws ParseException {
		// Both sides use the device's default zone, so text without an offset keeps its wall-clock
		// time. Parse errors go to the caller.
		Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(value);
		return new SimpleDateFormat(toPattern, Locale.US).format(date);
	}
}
