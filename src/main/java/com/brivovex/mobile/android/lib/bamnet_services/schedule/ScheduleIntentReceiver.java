package com.brivovex.mobile.android.lib.bamnet_services.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

/**
 * the thing that receives an intent for a particular code and begins doing the "work"
 */
public class ScheduleIntentReceiver extends BroadcastReceiver {
	
	private static final String TAG = ScheduleIntentReceiver.class.getSimpleName();
	
	public static final String EXTRA_CODE_KEY = "extra_code";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogHelper.debug(TAG, "ScheduledBroadCast received");
		
		LogHelper.debug(TAG, intent==null?"null":intent.toString());
		
		// The intent can be null here, but getCodeFromIntent still returns 0 for it.
		int code = getCodeFromIntent(intent);
			
		ScheduleWorker worker = getWorker(code);
		
		worker.execute(intent);
		

	}
	
	
	public static int getCodeFromIntent(Intent intent) {
		int code=0;
		// extract the code from the intent
		if (intent!=null) {
			Uri uri = intent.getData();
			if (uri!=null) {
				try {
					// A missing parameter reaches parseInt as null and throws. A non-numeric value
					// also throws. Both cases are caught and leave the code at 0.
					code = Integer.parseInt(uri.getQueryParameter(EXTRA_CODE_KEY));
				}catch(Exception e) {
					LogHelper.debug(TAG, "no intent extra");
					
					// TODO: Determine if we need to handle this differently?
				}
			}
		}
		
		// A code of 0 also means a null intent, no data URI, or an unparsable value. A real id of
		// 0 cannot be told apart from these.
		return code;
	}
	
	   
	public ScheduleWorker getWorker(int code) {
	   
		return ScheduleFactory.createWorker(code);
	}
	
	



}
