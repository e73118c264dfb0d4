/*
 * Turns a configured source name into a DataRequest through DataRequestFactory.getRequest, logging
 * any failure and returning null instead of throwing it.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

public class DataRequestBuilder {

	private static final String TAG = "DataRequestBuilder";

	public static DataRequest build(String sourceName) {
		DataRequest req = null;
		try {
			req = DataRequestFactory.getRequest(sourceName);
		} catch (Exception e) {
			LogHelper.error(TAG,"can't create request",e);
		}
		return req;
	}
}
