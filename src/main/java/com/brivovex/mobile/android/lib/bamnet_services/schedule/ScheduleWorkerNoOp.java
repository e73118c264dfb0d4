/*
 * Logs the intent it is handed and does nothing else; ScheduleFactory currently returns this
 * worker for every code, so each alarm dispatch or received broadcast ends here.
 */
package com.brivovex.mobile.android.lib.bamnet_services.schedule;

import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

/**
 * A schedule worker that does nothing
 *
 */
public class ScheduleWorkerNoOp implements ScheduleWorker {


	/* (non-Javadoc)
	 * @see com.brivovex.mobile.android.lib.bamnet_services.schedule.ScheduleWorker#execute(android.content.Intent)
	 */
	@Override
	public void execute(Intent incomingIntent) {

		// Intents built by MortalAlarm set only their data URI, so the action logged for them is
		// null.
		LogHelper.error("ScheduleWorkerNoOp", "******** no operation found for this intent:" + incomingIntent.getAction());
		
		LogHelper.error("ScheduleWorkerNoOp", "******** no operation found for this intent data:" + incomingIntent.getDataString());
	}
	
	
	
}
