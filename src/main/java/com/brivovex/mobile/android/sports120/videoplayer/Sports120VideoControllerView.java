/*
 * Video controller view that reports no status bar height.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import android.content.Context;

import com.brivovex.mobile.android.sports120.controller.VideoControllerView;

public class Sports120VideoControllerView extends VideoControllerView 
{
	public Sports120VideoControllerView(Context context)
	{
		super(context);
	}
	
	/**
	 * Returns 0 whatever the device's real status bar height is.
	 */
	@Override
	public int getStatusBarHeight()
	{
	    return 0;
	}
}
