/*
 * Hands out one shared two-thread scheduled executor and builds a new one on demand after
 * shutdownScheduler stops it, so callers should fetch it through getScheduler each time rather
 * than keep a reference.
 */
package com.brivovex.mobile.android.lib.bamnet_services.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadHelper {
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
	
	public static ScheduledExecutorService getScheduler() {
		if(scheduler.isShutdown()||scheduler.isTerminated()){
			// recreate the scheduler if it was shut down
			scheduler=Executors.newScheduledThreadPool(2);
		}
		return scheduler;
	}
	
	public static void shutdownScheduler(){
		LogHelper.debug("ThreadHelper","Clearing scheduler thread");
		if(scheduler!=null&&!scheduler.isShutdown())
		 scheduler.shutdownNow();
	}
}
