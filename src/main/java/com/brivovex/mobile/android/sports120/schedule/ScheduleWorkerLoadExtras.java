/*
 * Scheduled worker that submits the extras loading task to the shared scheduler and returns at
 * once, so the work runs on another thread; the launcher intent is not read.
 */
package com.brivovex.mobile.android.sports120.schedule;

import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.schedule.ScheduleWorker;
import com.brivovex.mobile.android.lib.bamnet_services.util.ThreadHelper;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;

public class ScheduleWorkerLoadExtras implements ScheduleWorker {

	@Override
	/**
	 * Loads the extras in a separate thread
	 *
	 * @param intentForLauncher
	 */
	public void execute(Intent intentForLauncher) {
		ThreadHelper.getScheduler().submit(ExtrasHelper.LOAD_EXTRAS_TASK);
	}

}
