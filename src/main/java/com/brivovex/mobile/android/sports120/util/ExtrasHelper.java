package com.brivovex.mobile.android.sports120.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.BaseListViewerFragment;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.ads.DfpAdsConfig;
import com.brivovex.mobile.android.sports120.ads.freewheel.FreewheelConfig;
import com.brivovex.mobile.android.sports120.extras.AppSetting;
import com.brivovex.mobile.android.sports120.extras.Extras;
import com.brivovex.mobile.android.sports120.extras.Scores;
import com.brivovex.mobile.android.sports120.extras.Topic;
import com.brivovex.mobile.android.sports120.extras.VideoShareUrl;
import com.brivovex.mobile.android.sports120.settings.ItemLink;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's remote extras configuration ("extras" request, parsed into {@link Extras}). The
 * scheduled LOAD_EXTRAS_TASK fetches it and keeps its text in the preferences, so screens built
 * before a fetch of this run answer from the last one; with none yet the getters answer null,
 * false or empty.
 */
public class ExtrasHelper {

	private static final String TAG = "ExtrasHelper";

	public static final String EXTRAS_REQUEST = "extras";
	public static final String PREFS_NAME = "extrasPref";
	public static final String PREF_EXTRAS_JSON = "extrasJson";

	private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	/**
	 * Volatile so extras set on the loading thread are seen by UI threads without a lock.
	 */
	private static volatile Extras extras;

	public static final Runnable LOAD_EXTRAS_TASK = new Runnable() {
		@Override
		public void run() {
			try {
				Object json = DataRequestBuilder.build(EXTRAS_REQUEST).forceRefresh().execute();
				if (json != null) {
					// Memory is updated before the preferences; apply() writes the preferences in
					// the background.
					setExtrasJson(json.toString());
					Context context = Sports120Application.getAppContext();
					// Without an application context only the in-memory copy changes for this run.
					if (context != null) {
						context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
								.putString(PREF_EXTRAS_JSON, json.toString()).apply();
					}
				}
			} catch (Exception e) {
				LogHelper.error(TAG, "error loading the extras", e);
			}
		}
	};

	/**
	 * Replaces the current extras with the given JSON text; text that does not parse keeps the old
	 * ones.
	 */
	public static void setExtrasJson(String json) {
		try {
			Extras parsed = gson.fromJson(json, Extras.class);
			// Gson gives null for empty text, which also keeps the old extras.
			if (parsed != null) {
				extras = parsed;
			}
		} catch (Exception e) {
			LogHelper.error(TAG, "error parsing the extras", e);
		}
	}

	/**
	 * The current extras: the last fetched, else the copy kept from an earlier fetch, else null.
	 */
	public static Extras getExtras() {
		// Once extras is set the preferences are never read again. Two threads arriving together
		// may both parse the stored text; both set it from the same text.
		if (extras == null) {
			Context context = Sports120Application.getAppContext();
			if (context != null) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				String json = prefs.getString(PREF_EXTRAS_JSON, null);
				if (json != null) {
					setExtrasJson(json);
				}
			}
		}
		// Still null when nothing was fetched and no stored text parses.
		return extras;
	}

	public static DfpAdsConfig getDfpAdsConfig(Context context, String key, String market) {
		Extras e = getExtras();
		return e != null ? e.getDfpAdsConfig() : null;
	}

	public static FreewheelConfig getFreewheelConfig(Context context, String key, String market) {
		Extras e = getExtras();
		return e != null ? e.getFreewheelConfig() : null;
	}

	public static boolean isChromecastEnabled(Context context) {
		Extras e = getExtras();
		// Chromecast is off unless the extras say enabled.
		return e != null && e.getChromecast() != null && e.getChromecast().isEnabled();
	}

	private static Scores getScores() {
		Extras e = getExtras();
		return e != null ? e.getScores() : null;
	}

	public static boolean isScoresEnabled() {
		Scores scores = getScores();
		return scores != null && scores.isEnabled();
	}

	public static String getScoresUrl() {
		Scores scores = getScores();
		return scores != null ? scores.getUrl() : null;
	}

	public static List<Topic> getScoreTopics() {
		Scores scores = getScores();
		// An empty list rather than null when there are no scores; with scores, whatever they hold
		// is returned as is.
		return scores != null ? scores.getTopics() : new ArrayList<Topic>();
	}

	public static List<ItemLink> getSettingsLinks(Context context) {
		Extras e = getExtras();
		// Null, not an empty list, when there are no extras.
		return e != null ? e.getSettings() : null;
	}

	private static int refreshSeconds(int configured) {
		// A missing setting arrives as 0; 0 and negative values fall back to the list default,
		// while 90 stays 90.
		return configured > 0 ? configured : BaseListViewerFragment.REFRESH_INTERVAL_DEFAULT_INSECONDS;
	}

	/**
	 * The catch-up refresh period; the list default when the extras give none.
	 */
	public static int getCatchupRefreshSeconds() {
		Extras e = getExtras();
		AppSetting setting = e != null ? e.getAppSetting() : null;
		return refreshSeconds(setting != null ? setting.getCatchupRefreshInSeconds() : 0);
	}

	/**
	 * The timeline refresh period; the list default when the extras give none.
	 */
	public static int getTimelineRefreshSeconds() {
		Extras e = getExtras();
		AppSetting setting = e != null ? e.getAppSetting() : null;
		return refreshSeconds(setting != null ? setting.getTimelineRefreshInSeconds() : 0);
	}

	private static VideoShareUrl getVideoShareUrl() {
		Extras e = getExtras();
		return e != null ? e.getVideoShareUrl() : null;
	}

	public static String getVideoShareLiveUrl() {
		VideoShareUrl url = getVideoShareUrl();
		return url != null ? url.getLive() : null;
	}

	public static String getVideoShareVodUrl() {
		VideoShareUrl url = getVideoShareUrl();
		return url != null ? url.getVod() : null;
	}
}
