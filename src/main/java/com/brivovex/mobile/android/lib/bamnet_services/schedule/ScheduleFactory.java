package com.brivovex.mobile.android.lib.bamnet_services.schedule;

/**
 * Factory class used to create different types of ScheduleWorkers
 *
 */
public class ScheduleFactory {

	/**
	 * creates a new schedule worker
	 * @param code
	 */
	public static ScheduleWorker createWorker(int code){

		// at this point there is only one type of worker
		return new ScheduleWorkerNoOp();
	}
}
