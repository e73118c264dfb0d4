/*
 * Wraps one URL; toString returns it unchanged, or null if unset.
 */
package com.brivovex.mobile.android.sports120.model.json.segment;

public class URLString {

	private String url;
	
	@Override
	public String toString() {
		return url;
	}
}
