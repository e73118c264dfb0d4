package com.brivovex.mobile.android.sports120.util;

import org.json.JSONObject;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestFactory;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

/**
 * Loads the remote overrides of the data-request config (entries in the config's own format) and
 * applies them, so later requests use the overridden sources.
 */
public class DataConfigOverrideHelper {
	private static final String TAG = DataConfigOverrideHelper.class.getSimpleName();

	public static final String DATA_CONFIG_OVERRIDE_KEY = "dataconfigoverride";

	public static final Runnable FETCH_OVERRIDES_TASK = new Runnable() {

		@Override
		public void run() {
			try {
				// forceRefresh so an earlier cached copy cannot hide newly published overrides.
				Object overrides = DataRequestBuilder.build(DATA_CONFIG_OVERRIDE_KEY).forceRefresh().execute();
				// A null or non-object result leaves the current config as it is.
				if (overrides instanceof JSONObject) {
					DataRequestFactory.overrideConfig((JSONObject) overrides);
				}
			} catch (Exception e) {
				// Failures are only logged; requests keep using the config they had.
				LogHelper.error(TAG, "error loading the data config overrides", e);
			}
		}
	};
}
