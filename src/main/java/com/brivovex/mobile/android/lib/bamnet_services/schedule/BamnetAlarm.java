package com.brivovex.mobile.android.lib.bamnet_services.schedule;

/**
 * interface for representing the basic things we want to do while we are using a scheduled service
 * based on a repeating thread based alarm
 */
public abstract class BamnetAlarm {



	/**
	 * determines if the user making use of this alarm object is entitled based upon some criteria
	 * @return true any time the user making use of this alarm is entitled, false any other time  
	 */
	public abstract boolean isEntitled();



	/**
	 * determines if the user making use of this alarm object is logged in based upon some criteria
	 * @return true any time the user making use of this alarm is logged in, false any other time
	 */
	public abstract boolean isLoggedIn();

	
	
	/**
	 * start the alarm
	 */
	public abstract void start();


}
