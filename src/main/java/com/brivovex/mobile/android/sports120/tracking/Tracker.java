package com.brivovex.mobile.android.sports120.tracking;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.catchup.CatchUpActivity;
import com.brivovex.mobile.android.sports120.follow.FollowActivity;
import com.brivovex.mobile.android.sports120.following.FollowingActivity;
import com.brivovex.mobile.android.sports120.scores.ScoreTopicsActivity;
import com.brivovex.mobile.android.sports120.scores.ScoresActivity;
import com.brivovex.mobile.android.sports120.timeline.TimelineActivity;
import com.brivovex.mobile.android.sports120.trending.TrendingActivity;
import com.brivovex.mobile.android.sports120.util.DeviceUtil;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for Omniture Tagging.
 *
 * Usage:
 *
 * Tracker.getInstance().trackAction("SPECIFIC EVENT");
 *
 */
public class Tracker  {

    public static final String FREE_TEXT_TYPE = "FreeText";
    public static final String TWEET_TYPE = "Tweet";
    public static final String PHOTO_TYPE = "Photo";
    public static final String QUOTE_TYPE = "Quote";
    public static final String APP_VERSION_KEY = "app.version";
    public static final String DEVICE_ID_KEY = "device.id";
    public static final String ACTION_NAME_KEY = "action.name";
    public static final String ACTION_CONTEXT_KEY = "action.context";
    public static final String TIMELINE_CONTEXT = "Timeline";
    public static final String CATCHUP_CONTEXT = "Catchup";
    public static final String SCORES_CONTEXT = "Scores and More";

    public static final String TIMELINE_PAGE_NAME = "120 Sports: Timeline";
    public static final String CATCH_UP_PAGE_NAME = "120 Sports: Catch Up";
    public static final String VIDEO_PLAYBACK_PAGE_NAME = "120 Sports: Video Playback Page";
    public static final String FOLLOWING_PAGE_NAME = "120 Sports: Following";
    public static final String TRENDING_PAGE_NAME = "120 Sports: Trending";
    public static final String SETTINGS_PAGE_NAME = "120 Sports: Settings";
    public static final String SCORES_AND_MORE_PAGE_NAME = "120 Sports: Scores And More";
    public static final String SCORES_DETAIL_PAGE_NAME = "120 Sports: Scores And More Detail";
    public static final String SCORES_DETAIL_TOPIC_FORMAT = SCORES_DETAIL_PAGE_NAME + ": %s";
    public static final String MENU_OPEN_EVENT = "Menu Open";
    public static final String WATCH_CLICK_FORMAT = "%s: Panel %s: Watch Click";
    public static final String DATA_CARD_CLICK_FORMAT = "Video Playback Page: Data Card %s: %s Click";
    public static final String BREAKING_NEWS_TOGGLE_FORMAT = "Settings: Breaking News Notifications: Toggle %s";
    public static final String FOLLOWING_TOGGLE_FORMAT = "Following Notifications: Toggle %s";
    public static final String ON_VALUE = "On";
    public static final String OFF_VALUE = "Off";
    public static final String VIDEO_PLAYBACK_CONTEXT = "Video Playback Page";
    public static final String SETTINGS_CONTEXT = "Settings";

    public final static String ARTICLE_TYPE = "Article";

    // App Version attribute
    public static int appVersion = Sports120Application.getInstance()
            .getVersionCode();


    /**
     * Created eagerly at class load, so the synchronized getter only returns this reference.
     */
    public static Tracker INSTANCE = new Tracker();

    /*
     * prevent other classes from instantiating
     */
    private Tracker() {}

    /*
     * Instance getter
     */
    public static synchronized final Tracker getInstance() {
        return INSTANCE;
    }

    /**
     * This method is used to track a state (or screen) to Adobe.
     * @param pageName
     */
    public void trackState(final String pageName) {
        // Every state and action carries the app version and device id from buildContextData.
        Map<String,Object> contextDataMap = buildContextData();

        Analytics.trackState(pageName, contextDataMap);
    }


    /**
     * This method is used to track a specific Adobe action.
     * @param name - the name of the action
     */
    public void trackAction(final String name) {
        Map<String,Object> contextDataMap = buildContextData();
        contextDataMap.put(ACTION_NAME_KEY, name);

        Analytics.trackAction(name, contextDataMap);
    }


    /**
     * This method is used to track the Watch Click event on a panel
     * @param panelId
     */
    public void trackWatchClick(final String playerStateName, final String panelId) {
        Map<String,Object> contextDataMap = buildContextData();
        String watchClickName = String.format(WATCH_CLICK_FORMAT, playerStateName, panelId);
        contextDataMap.put(ACTION_NAME_KEY, watchClickName);
        contextDataMap.put(ACTION_CONTEXT_KEY, playerStateName);

        Analytics.trackAction(watchClickName, contextDataMap);
    }


    /**
     * This method is used to track go to scores detail click in scores
     * @param topic
     */
    public void trackScoresDetail(final String topic) {
        Map<String,Object> contextDataMap = buildContextData();
        String scoresDetailName = String.format(SCORES_DETAIL_TOPIC_FORMAT, topic);
        contextDataMap.put(ACTION_NAME_KEY, scoresDetailName);
        contextDataMap.put(ACTION_CONTEXT_KEY, SCORES_CONTEXT);

        Analytics.trackAction(scoresDetailName, contextDataMap);
    }


    /**
     * This method is used to track the data card click event in video player
     * @param dataCardType
     * @param viewID
     */
    public void trackDataCardClick(final String dataCardType, final String viewID) {
        Map<String,Object> contextDataMap = buildContextData();
        // The view id fills the first placeholder and the card type the second, which is the
        // reverse of the parameter order. For example, ("Stats", "2") gives "Video Playback Page:
        // Data Card 2: Stats Click".
        String dataCardName = String.format(DATA_CARD_CLICK_FORMAT, viewID, dataCardType);
        contextDataMap.put(ACTION_NAME_KEY, dataCardName);
        contextDataMap.put(ACTION_CONTEXT_KEY, VIDEO_PLAYBACK_CONTEXT);

        Analytics.trackAction(dataCardName, contextDataMap);
    }

    /**
     * This method is used to track the breaking news notification toggle event
     * @param on
     */
    public void trackBreakingNewsToggle(final boolean on) {
        Map<String,Object> contextDataMap = buildContextData();
        String breakingNewsNotificationToggle = String.format(BREAKING_NEWS_TOGGLE_FORMAT, on ? ON_VALUE : OFF_VALUE);
        contextDataMap.put(ACTION_NAME_KEY, breakingNewsNotificationToggle);
        contextDataMap.put(ACTION_CONTEXT_KEY, SETTINGS_CONTEXT);

        Analytics.trackAction(breakingNewsNotificationToggle, contextDataMap);
    }

    /**
     * This method is to get the tracking name of the given activity
     * @param activity
     */
    private String getContextName(final Context activity) {
        String contextName = "";
        // Classes are compared exactly, so a subclass of any listed activity falls through to the
        // default branch.
        if (activity.getClass() == VideoPlayerActivity.class) {
            contextName = "VideoPlayer";
        } else if ((activity.getClass() == FollowActivity.class || activity.getClass() == FollowingActivity.class)) {
            contextName = "Following";
        } else if ((activity.getClass() == TimelineActivity.class)) {
           contextName = "Timeline";
        } else if ((activity.getClass() == CatchUpActivity.class)) {
            contextName = "Catchup";
        } else if ((activity.getClass() == TrendingActivity.class)) {
            contextName = "Trending";
        } else if ((activity.getClass() == ScoresActivity.class || activity.getClass() == ScoreTopicsActivity.class)) {
            contextName = "Scores and Standings";
        } else {
            // The fallback uses the simple class name. For "a.b.FooActivity" it gives
            // "FooActivity". A name without a dot is kept whole, since lastIndexOf returns -1.
            String fullClassName = activity.getClass().getName();
            int startPos = fullClassName.lastIndexOf(".");
            contextName = fullClassName.substring(startPos + 1);
        }
        return contextName;
    }

    /**
     * Build the context data mapping used to track all states/actions.
     *
     * @return context data map
     */
    private Map<String, Object> buildContextData() {
        // A fresh map is built on each call, so callers can add their own keys without affecting
        // other events.
        Map<String,Object> omnitureContextData = new HashMap<String,Object>();
        omnitureContextData.put(APP_VERSION_KEY, appVersion);
        omnitureContextData.put(DEVICE_ID_KEY, DeviceUtil.getDeviceId());

        return omnitureContextData;
    }

	/**
	 * Omniture event tracking for Following list
	 * @param followContext current followcontext activity
	 * @param followName displayed follow item name
	 * @param follow true for following and false for unfollowing
     */
	public void trackFollowToggle(final Context followContext, final String followName, final boolean follow) {
		Map<String,Object> contextDataMap = buildContextData();
        // For example, a follow from the timeline of an item named "NBA" produces "120 Sports:
        // Timeline: NBA: Follow".
        String followClickName = String.format("120 Sports: %s: %s: %s", getContextName(followContext), followName, follow ? "Follow" : "Unfollow");
		contextDataMap.put(ACTION_NAME_KEY, followClickName);
		// The action context is always the settings context, whichever activity the toggle came
		// from.
		contextDataMap.put(ACTION_CONTEXT_KEY, SETTINGS_CONTEXT);
		Analytics.trackAction(followClickName, contextDataMap);
	}
}
