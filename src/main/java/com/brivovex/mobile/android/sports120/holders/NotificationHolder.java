package com.brivovex.mobile.android.sports120.holders;

import android.widget.Switch;
import android.widget.TextView;

/**
 * Notification View holders for Settings Screen
 * 
 */
public class NotificationHolder {
	/**
	 * Label and toggle for one notification row; both are set by the code that inflates the row.
	 */
	public TextView notificationText;
	public Switch notificationSwitch;
}
