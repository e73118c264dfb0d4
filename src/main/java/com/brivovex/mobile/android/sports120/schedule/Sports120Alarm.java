/*
 * Alarm for this app's periodic jobs. It reports no login or entitlement, supplies a fixed base
 * address, and maps its identifier to a worker through SportsScheduleFactory.
 */
package com.brivovex.mobile.android.sports120.schedule;

import com.brivovex.mobile.android.lib.bamnet_services.schedule.MortalAlarm;
import com.brivovex.mobile.android.lib.bamnet_services.schedule.ScheduleWorker;

public class Sports120Alarm extends MortalAlarm{
	public Sports120Alarm(int intentIdentifier, long scheduleTimeInSeconds) {
		super(intentIdentifier, scheduleTimeInSeconds);
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public boolean isEntitled() {
		return false;
	}

	@Override
	public String getBaseUrl() {
		return "http://scores.example";
	}

	/**
	 * For example, identifier 1 yields the server messages worker.
	 */
	@Override
	public ScheduleWorker getWorker(int intentIdentifier) {
		return SportsScheduleFactory.createWorker(intentIdentifier);
	}
}
