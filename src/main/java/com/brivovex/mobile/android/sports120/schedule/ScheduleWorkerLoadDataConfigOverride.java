/*
 * Scheduled worker that hands the data config override fetch task to the shared scheduler, so the
 * load runs off the calling thread; the launcher intent is not read.
 */
package com.brivovex.mobile.android.sports120.schedule;

import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.schedule.ScheduleWorker;
import com.brivovex.mobile.android.lib.bamnet_services.util.ThreadHelper;
import com.brivovex.mobile.android.sports120.util.DataConfigOverrideHelper;

public class ScheduleWorkerLoadDataConfigOverride implements ScheduleWorker {

	@Override
	/**
	 * Loads the DataConfigOverrides in a separate thread
	 *
	 * @param intentForLauncher
	 */
	public void execute(Intent intentForLauncher) {
		ThreadHelper.getScheduler().submit(DataConfigOverrideHelper.FETCH_OVERRIDES_TASK);
	}

}
