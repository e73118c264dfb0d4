/*
 * Gson model of two refresh intervals, one for catch-up and one for the timeline, both in seconds;
 * a key absent from the JSON leaves its value at 0.
 */
package com.brivovex.mobile.android.sports120.extras;

import com.google.gson.annotations.Expose;

public class AppSetting {

	@Expose
	private int catchupRefreshInSeconds;

	@Expose
	private int timelineRefreshInSeconds;

	public int getCatchupRefreshInSeconds() {
		return catchupRefreshInSeconds;
	}

	public void setCatchupRefreshInSeconds(int catchupRefreshInSeconds) {
		this.catchupRefreshInSeconds = catchupRefreshInSeconds;
	}

	public int getTimelineRefreshInSeconds() {
		return timelineRefreshInSeconds;
	}

	public void setTimelineRefreshInSeconds(int timelineRefreshInSeconds) {
		this.timelineRefreshInSeconds = timelineRefreshInSeconds;
	}
}
