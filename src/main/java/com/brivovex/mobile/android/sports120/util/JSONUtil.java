package com.brivovex.mobile.android.sports120.util;

import org.json.JSONObject;

/**
 * Reads a string at a dot-separated path such as "title.__text__" through nested objects.
 */
public class JSONUtil {

	/**
	 * Null when the object is null or any step of the path is missing.
	 */
	public static String getString(JSONObject obj, String dottedPath) {
		if (obj == null || dottedPath == null) {
			return null;
		}
		// split takes a regular expression, hence the escaped dot: "title.__text__" gives "title"
		// then "__text__".
		String[] keys = dottedPath.split("\\.");
		JSONObject current = obj;
		for (int i = 0; i < keys.length - 1; i++) {
			current = current.optJSONObject(keys[i]);
			if (current == null) {
				return null;
			}
		}
		String last = keys[keys.length - 1];
		// has() first, so a missing last key gives null instead of optString's empty string.
		return current.has(last) ? current.optString(last) : null;
	}
}
