package com.brivovex.mobile.android.sports120.model;

/**
 * An image given by its URL.
 */
public class ImageModel {

	private String url;

	/**
	 * May be null: nothing in this class sets url.
	 */
	public String getUrl() {
		return url;
	}
}
