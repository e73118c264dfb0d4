package com.brivovex.mobile.android.lib.bamnet_services.util;

import com.brivovex.mobile.android.lib.bamnet_services.identity.Feature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * IdentityJsonParser handles parsing list of features.
 */
public class IdentityJsonParser {

	private static final String TAG = "IdentityJsonParser";
	private static final String PARSE_ERROR_FORMAT = "Failed to parse feature JSON at position %d, skipping element.";

	/**
	 * Creates a list of Features from a JSONArray.
	 * @param featuresJson The array to parse.
	 * @return The list of Features (possibly empty but not null).
	 */
	public List<Feature> parseFeatures(final JSONArray featuresJson) {
		List<Feature> features = new ArrayList<Feature>();

		if(featuresJson != null) {
			// Elements that cannot be read as strings are logged and skipped, so the result can be
			// shorter than the input.
			for(int i=0; i<featuresJson.length(); i++) {
				try {
					String featureName = featuresJson.getString(i);
					features.add(new Feature(featureName));
				} catch (JSONException e) {
					LogHelper.warn(TAG, String.format(PARSE_ERROR_FORMAT, i), e);
				}

			}
		}
		return features;
	}

	/**
	 * Creates a JSONArray from a list of features.
	 * @param features The list of features.
	 * @return The JSONArray representing the list of features (possibly empty but not null).
	 */
	public JSONArray toJsonArray(final List<Feature> features) {
		JSONArray featuresJson = new JSONArray();
		if(features != null) {
			for (Feature feature: features) {
				// Names only; any other Feature state is not written and is lost on a round trip
				// through parseFeatures.
				featuresJson.put(feature.getName());
			}
		}
		return featuresJson;
	}

}
