package com.brivovex.mobile.android.sports120;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.follow.FollowIntentService;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.timeline.TimelineActivity;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;

/**
 * The launcher screen. On the first run it makes the initial push subscription; it loads the app
 * state flag and hands on to the timeline, opening the live player over it when live is on and
 * the "auto-load live" setting is on, then finishes.
 */
public class SplashActivity extends FragmentActivity {

    private static final String TAG = "SplashActivity";

    /**
     * The "auto-load live" setting, written by the Settings switch in the follow preferences.
     */
    public static final String PREF_LOAD_LIVE_PLAYER = "shouldLoadLivePlayerDefault";

    /**
     * A loader can deliver its result more than once, for example after recreation. This flag
     * keeps the next screens from being started twice.
     */
    private boolean handedOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The breaking-news choice is first written by the initial subscription, so its absence
        // marks the first run.
        SharedPreferences followPrefs = getSharedPreferences(FollowTopic.PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (!followPrefs.contains(FollowTopic.PREF_BREAKINGNEWS_NOTIFICATION)) {
            // This runs on every launch until the initial subscription writes the breaking-news
            // choice.
            FollowIntentService.startInitialSubscribe(this);
        }

        // initLoader reuses a loader already running under this id, so recreating the screen does
        // not start a second load.
        getSupportLoaderManager().initLoader(AppStateLoader.LOADER_ID, null, appStateCallbacks);
    }

    private LoaderManager.LoaderCallbacks<AsyncResult<Boolean>> appStateCallbacks = new LoaderManager.LoaderCallbacks<AsyncResult<Boolean>>() {

        @SuppressWarnings("unchecked")
        @Override
        public Loader<AsyncResult<Boolean>> onCreateLoader(int id, Bundle args) {
            return new AppStateLoader(SplashActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<Boolean>> loader, AsyncResult<Boolean> result) {
            // A failed load counts as live off.
            boolean liveOn = result != null && Boolean.TRUE.equals(result.getData());
            handOn(liveOn);
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<Boolean>> loader) {
        }
    };

    private void handOn(boolean liveOn) {
        if (handedOn) {
            return;
        }
        handedOn = true;
        LogHelper.debug(TAG, "app state live: " + liveOn);
        // The last intent goes on top, so the player shows over the timeline, and Back from it
        // returns to the timeline.
        startActivities(createNextIntents(this, liveOn));
        finish();
    }

    /**
     * The timeline, with the live player on top of it when live is on and the "auto-load live"
     * setting (default on) is on; closing the player comes back to the timeline.
     */
    public static Intent[] createNextIntents(Context context, boolean liveOn) {
        Intent timeline = TimelineActivity.createNewTaskIntent(context);
        SharedPreferences followPrefs = context.getSharedPreferences(FollowTopic.PREF_FILE_NAME, Context.MODE_PRIVATE);
        // A setting never written counts as on.
        if (liveOn && followPrefs.getBoolean(PREF_LOAD_LIVE_PLAYER, true)) {
            return new Intent[] { timeline, VideoPlayerActivity.newLiveIntent(context, true) };
        }
        return new Intent[] { timeline };
    }
}
