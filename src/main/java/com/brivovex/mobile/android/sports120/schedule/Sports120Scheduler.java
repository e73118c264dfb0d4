/*
 * Keeps a static list of four repeating alarms, one per background refresh job, and rebuilds and
 * restarts them together in rescheduleAll.
 */
package com.brivovex.mobile.android.sports120.schedule;

import java.util.ArrayList;
import java.util.List;

public class Sports120Scheduler{

	/**
	 * 4 × 3600 = 14400 seconds. Reading HOUR_IN_SECONDS before its declaration works only because
	 * both fields are compile-time constants.
	 */
	final static int SCHEDULE_INTERVAL_SECONDS = Sports120Scheduler.HOUR_IN_SECONDS * 4; //four hours

	final static int HOUR_IN_SECONDS = 3600;

	private long lastScheduledTime;
	
	private static List<Sports120Alarm>alarms = new ArrayList<Sports120Alarm>();
	
	public static void rescheduleAll(){
		for (Sports120Alarm mortalAlarm : alarms) {
			mortalAlarm.cancel();
		}
		createAlarms();
		for (Sports120Alarm mortalAlarm : alarms) {
			mortalAlarm.start();
		}
	}
	
	private static void createAlarms(){
		// Identifiers 0 to 3 must match the cases in SportsScheduleFactory.
		alarms.clear();
		Sports120Alarm alarmForDataConfigOverrideLoadIntent = new Sports120Alarm(2, SCHEDULE_INTERVAL_SECONDS);
		alarms.add(alarmForDataConfigOverrideLoadIntent);
		
		Sports120Alarm alarmForServerMessageLoadIntent = new Sports120Alarm(1, SCHEDULE_INTERVAL_SECONDS);
		alarms.add(alarmForServerMessageLoadIntent);
		
		Sports120Alarm sportsAlarmForSearchTermLoadIntent = new Sports120Alarm(0, SCHEDULE_INTERVAL_SECONDS);
		alarms.add(sportsAlarmForSearchTermLoadIntent);

		Sports120Alarm sportsAlarmForExtrasLoadIntent = new Sports120Alarm(3, SCHEDULE_INTERVAL_SECONDS);
		alarms.add(sportsAlarmForExtrasLoadIntent);
	}
}
