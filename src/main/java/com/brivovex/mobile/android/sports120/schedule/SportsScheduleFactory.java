/*
 * Maps an alarm identifier to a new worker: 0 is search terms, 1 server messages, 2 data config
 * overrides and 3 extras. Any other value, such as 5, gets the logging no-op worker.
 */
package com.brivovex.mobile.android.sports120.schedule;

import com.brivovex.mobile.android.lib.bamnet_services.schedule.ScheduleWorker;

public class SportsScheduleFactory {

	public static ScheduleWorker createWorker(int intentIdentifier) {
		return (0 == intentIdentifier) ? new ScheduleWorkerLoadSearchTerms() :
            (1 == intentIdentifier) ? new ScheduleWorkerLoadServerMessages() : 
            (2 == intentIdentifier) ? new ScheduleWorkerLoadDataConfigOverride() :
            (3 == intentIdentifier) ? new ScheduleWorkerLoadExtras() :
			new SportsScheduleWorkerNoOp();
	}

}
