package com.brivovex.mobile.android.lib.bamnet_services.schedule;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

/**
 * an automated alarm object representing an alarm that is "scheduled" and is then destroyed 
 * perfect for things like a background thread to send/retrieve data to/from a web service on a schedule
 * 
 * The guts of the mechanism are a handler runnable.
 * Included are some basic conditions to determine if the alarm is actually executed on it's schedule
 */
public abstract class MortalAlarm extends BamnetAlarm{

	private static final String logTag = MortalAlarm.class.getSimpleName();
	
	/**
	 * A single handler on the main looper is shared by every alarm, so alarm callbacks run on the
	 * UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	
	// when set, the next run happens regardless of the entitlement/login conditions
	private boolean runImmediately;
	
	private long nextRunTime;
	
	private int id;
	
	private boolean runOnlyIfEntitled;
	
	private boolean runOnlyIfLoggedIn;
	
	private Intent intent;
	
	private long scheduleTimeInSeconds;
	
	
	private Runnable alarmRunnable = new Runnable() {
		@Override
		public void run() {
			LogHelper.debug(logTag, intent==null?"null":intent.toString());
			
			
			
			// Each flag that is set must hold: with both set, the user must be entitled and
			// logged in. When the condition fails, nothing is reposted, so the alarm stops until
			// start() is called again.
			if (runImmediately || ((!runOnlyIfEntitled || isEntitled())
					&& (!runOnlyIfLoggedIn || isLoggedIn()))) {
				
				LogHelper.debug(logTag, "running alarm:" + id);
				
				dispatchIntent(intent);
				
				runImmediately=false;
				
				// The runnable reposts itself, so the alarm keeps repeating until cancel() removes
				// it. For example, 300 seconds gives a 300000 ms delay.
				handler.postDelayed(this, scheduleTimeInSeconds*1000);
				
				nextRunTime = System.currentTimeMillis() + (scheduleTimeInSeconds*1000);
			}
			

		}
	};
	
	
	public MortalAlarm(int id, long scheduleTimeInSeconds) {
		super();
		this.id = id;
		this.scheduleTimeInSeconds = scheduleTimeInSeconds;
		// create the basic scheduleIntent for this alarm
		this.intent = new Intent();
		// The id is encoded as a query parameter so that getCodeFromIntent can recover it. For
		// example, id 5 gives base URL plus "?extra_code=5".
		this.intent.setData(Uri.parse(getBaseUrl()+"?"+ScheduleIntentReceiver.EXTRA_CODE_KEY+"="+id));
		
	}

	
	/**
	 * determines which worker handles a specific code for a specific alarm
	 * then sends the intent to the worker's execute method
	 * @param intent
	 */
	public void dispatchIntent(Intent intent) {
		
		int code = ScheduleIntentReceiver.getCodeFromIntent(intent);
		
		LogHelper.debug(logTag, "scheduleIntent received for code:" + code);
		
		ScheduleWorker worker = getWorker(code);
		
		// createWorker never returns null, so execute is always reached.
		worker.execute(intent);

	}

	   
	   
	   
	public ScheduleWorker getWorker(int code) {
	   
		return ScheduleFactory.createWorker(code);
	}

	
	public String getBaseUrl() {
		return "http://schedule.example";
	}
	   
	   

	/**
	 * toggle this parameter to instruct the schedule service to run this alarm ONLY if the user is
	 * entitled
	 * @param runOnlyIfEntitled
	 */
	public void setRunOnlyIfEntitled(boolean runOnlyIfEntitled) {
		this.runOnlyIfEntitled = runOnlyIfEntitled;
	}

	/**
	 * toggle this parameter to instruct the schedule service to run this alarm ONLY if the user is
	 * logged in
	 * @param runOnlyIfLoggedIn
	 */
	public void setRunOnlyIfLoggedIn(boolean runOnlyIfLoggedIn) {
		this.runOnlyIfLoggedIn = runOnlyIfLoggedIn;
	}
	
	
	
	public long getNextRunTime() {
		return this.nextRunTime;
	}

	
	
	/* (non-Javadoc)
	 * @see com.brivovex.mobile.android.lib.bamnet_services.schedule.BamnetAlarm#start()
	 */
	@Override
	public void start() {

		// run the alarm immediately in 2 seconds
		runImmediately = true;
		// Setting runImmediately makes the first run, about 2000 ms later, skip the entitlement
		// and login checks. Calling start() twice posts two runnables, but one cancel() removes
		// both.
		handler.postDelayed(alarmRunnable,2000);


	}	
	

	public void cancel() {

		// remove the pending runnable
		LogHelper.debug(logTag, "removing alarm id:" + id);
		// This removes only pending posts of this alarm's runnable. A run that is already
		// executing still reposts itself.
		handler.removeCallbacks(alarmRunnable);

	}
	



}
