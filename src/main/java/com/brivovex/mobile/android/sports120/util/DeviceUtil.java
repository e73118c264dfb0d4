package com.brivovex.mobile.android.sports120.util;

import com.brivovex.mobile.android.lib.bamnet_services.util.DeviceHelper;

/**
 * Device id sent with the analytics context data: the app's stored per-install UUID.
 */
public class DeviceUtil {

	public static String getDeviceId() {
		return DeviceHelper.getDeviceUuid();
	}
}
