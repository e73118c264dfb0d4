/*
 * Fallback worker for identifiers the factory does not know. It does no work and only logs the
 * intent's action and data string as errors, so the intent must not be null.
 */
package com.brivovex.mobile.android.sports120.schedule;

import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.schedule.ScheduleWorker;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

public class SportsScheduleWorkerNoOp implements ScheduleWorker {

	@Override
	public void execute(Intent intentForLauncher) {
		LogHelper.error("ScheduleWorkerNoOp", "******** no operation found for this intent:" + intentForLauncher.getAction());
		LogHelper.error("ScheduleWorkerNoOp", "******** no operation found for this intent data:" + intentForLauncher.getDataString());
	}

}
