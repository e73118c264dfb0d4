package com.brivovex.mobile.android.sports120.extras;

import com.google.gson.annotations.Expose;

/**
 * Share links from the extras configuration: the live link, and the VOD link template whose
 * "$segment_id" the player replaces.
 */
public class VideoShareUrl {

	/**
	 * Either link is null when the JSON lacks its key.
	 */
	@Expose
	private String live;

	@Expose
	private String vod;

	public String getLive() {
		return live;
	}

	public String getVod() {
		return vod;
	}
}
