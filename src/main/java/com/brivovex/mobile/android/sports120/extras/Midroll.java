package com.brivovex.mobile.android.sports120.extras;

import com.google.gson.annotations.Expose;

/**
 * Mid-roll ad section of the extras configuration (JSON key "midroll"): the stitcher that builds
 * the live stream URL with the mid-rolls stitched in.
 */
public class Midroll {

	/**
	 * Null when the JSON has no stitcher; the player then plays the live URL unchanged.
	 */
	@Expose
	private Stitcher stitcher;

	public Stitcher getStitcher() {
		return stitcher;
	}
}
