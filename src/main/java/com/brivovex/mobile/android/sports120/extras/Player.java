/*
 * Gson model of player options: a maximum bandwidth that is 0 when absent, and a tag string that
 * is null when absent.
 */
package com.brivovex.mobile.android.sports120.extras;

import com.google.gson.annotations.Expose;

public class Player {

	@Expose
	private int maxbandwidth;

	public int getMaxbandwidth() {
		return maxbandwidth;
	}

	public void setMaxbandwidth(int maxbandwidth) {
		this.maxbandwidth = maxbandwidth;
	}

	@Expose
	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
