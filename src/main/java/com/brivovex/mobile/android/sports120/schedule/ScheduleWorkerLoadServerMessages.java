package com.brivovex.mobile.android.sports120.schedule;

import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.schedule.ScheduleWorker;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;

/**
 * Scheduled worker for alarm id 1. It sends the app version as the "version" parameter.
 */
public class ScheduleWorkerLoadServerMessages implements ScheduleWorker {

	@Override
	public void execute(Intent intentForLauncher) {
		// Runs on the calling thread; nothing here submits it to the scheduler.
		DataRequestBuilder.build("servermessage").param("version", ContextProvider.getAppVersion()).execute();
	}

}
