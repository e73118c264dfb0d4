package com.brivovex.mobile.android.sports120.schedule;

import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.schedule.ScheduleWorker;
import com.brivovex.mobile.android.lib.bamnet_services.util.ThreadHelper;
import com.brivovex.mobile.android.sports120.util.MessageUtil;

/**
 * Scheduled worker for alarm id 1. It sends the app version as the "version" parameter.
 */
public class ScheduleWorkerLoadServerMessages implements ScheduleWorker {

	@Override
	public void execute(Intent intentForLauncher) {
		// Runs the refresh on the shared scheduler, with the same version parameter the lookups use.
		ThreadHelper.getScheduler().submit(MessageUtil.fetchMessagesRunnable);
	}

}
