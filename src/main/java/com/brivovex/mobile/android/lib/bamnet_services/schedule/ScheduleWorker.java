package com.brivovex.mobile.android.lib.bamnet_services.schedule;

import android.content.Intent;

/**
 * responsible for performing a task based upon a received intent from the scheduleIntentReceiver
 */
public interface ScheduleWorker  {

	/**
	 * performs the worker's task associated with the received intent 
	 * @param incomingIntent
	 */
	void execute(Intent incomingIntent);
}
