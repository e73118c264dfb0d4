package com.brivovex.mobile.android.sports120;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.brivovex.mobile.android.sports120.catchup.CatchUpActivity;
import com.brivovex.mobile.android.sports120.drawernavigation.BaseDrawerActivity;
import com.brivovex.mobile.android.sports120.drawernavigation.DrawerConfigHelper;
import com.brivovex.mobile.android.sports120.drawernavigation.NavigationDrawerExpandableAdapter;
import com.brivovex.mobile.android.sports120.following.FollowingActivity;
import com.brivovex.mobile.android.sports120.scores.ScoreTopicsActivity;
import com.brivovex.mobile.android.sports120.timeline.TimelineActivity;
import com.brivovex.mobile.android.sports120.trending.TrendingActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen with the navigation drawer. It builds the drawer once, or, when its intent asks for
 * an Up screen (DrawerConfigHelper.KEY_SET_AS_UP_ENABLED), turns the drawer off and sets the
 * action bar from the intent's title, icon and background.
 */
public class DrawerActivity extends BaseDrawerActivity {

    public static final String EXTRA_ACTIVITY_ID = "activityID";

    /**
     * Each screen's own drawer id, used when its intent carries none (the launcher's, for one).
     */
    private static final Map<Class<?>, String> DEFAULT_ACTIVITY_IDS = new HashMap<Class<?>, String>();
    static {
        // The map is keyed by exact class, so a subclass of one of these screens gets no default,
        // and getActivityId returns null for it.
        DEFAULT_ACTIVITY_IDS.put(TimelineActivity.class, TimelineActivity.ACTIVITY_NAME);
        DEFAULT_ACTIVITY_IDS.put(CatchUpActivity.class, CatchUpActivity.TAG);
        DEFAULT_ACTIVITY_IDS.put(TrendingActivity.class, TrendingActivity.TAG);
        DEFAULT_ACTIVITY_IDS.put(FollowingActivity.class, FollowingActivity.TAG);
        DEFAULT_ACTIVITY_IDS.put(ScoreTopicsActivity.class, ScoreTopicsActivity.TAG);
    }

    private NavigationDrawerExpandableAdapter drawerAdapter;

    /**
     * Starts true and changes only through setDrawerEnabled; shouldFinishOnHome reads it.
     */
    private boolean drawerEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A null intent or an absent extra both lead to the normal drawer setup.
        if (intent != null && intent.getBooleanExtra(DrawerConfigHelper.KEY_SET_AS_UP_ENABLED, false)) {
            // A value of 0 means no resource, and the action bar is then given null for that
            // drawable.
            int iconId = intent.getIntExtra(DrawerConfigHelper.KEY_ICON_ID, 0);
            int backgroundId = intent.getIntExtra(DrawerConfigHelper.KEY_BACKGROUND_ID, 0);
            Drawable icon = iconId != 0 ? getResources().getDrawable(iconId) : null;
            Drawable background = backgroundId != 0 ? getResources().getDrawable(backgroundId) : null;
            DrawerConfigHelper.setupActionBar(this, intent.getCharSequenceExtra(DrawerConfigHelper.KEY_TITLE), icon, background);
        } else {
            DrawerConfigHelper.setupDrawer(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle is null when no drawer was set up. Syncing after onCreate lets the indicator
        // match the drawer state restored from the saved bundle.
        if (getDrawerToggle() != null) {
            getDrawerToggle().syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle stays in step with the new configuration.
        if (getDrawerToggle() != null) {
            getDrawerToggle().onConfigurationChanged(newConfig);
        }
    }

    /**
     * Home opens the drawer while its indicator shows; on an Up screen it finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The drawer toggle is tried first. When its indicator is off, Home finishes only if
            // the drawer is disabled; otherwise the item goes to super.
            if (getDrawerToggle() != null && getDrawerToggle().isDrawerIndicatorEnabled()) {
                return getDrawerToggle().onOptionsItemSelected(item);
            } else if (shouldFinishOnHome()) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The "activityID" of the intent, else this screen's own id.
     */
    public String getActivityId() {
        // The intent extra takes precedence; the class default is used only when the extra is
        // absent.
        String activityId = getIntent() != null ? getIntent().getStringExtra(EXTRA_ACTIVITY_ID) : null;
        if (activityId == null) {
            activityId = DEFAULT_ACTIVITY_IDS.get(getClass());
        }
        return activityId;
    }

    /**
     * Keeps the drawer's adapter and tells it which row is the current screen.
     */
    public void setDrawerAdapter(NavigationDrawerExpandableAdapter adapter) {
        this.drawerAdapter = adapter;
        if (adapter != null) {
            // A null adapter just clears the field and marks no row.
            adapter.setActivityId(getActivityId());
        }
    }

    public void setDrawerEnabled(boolean enabled) {
        this.drawerEnabled = enabled;
        // The indicator and the drawer lock always follow the same flag.
        setDrawerIndicator(enabled);
        if (enabled) {
            unlockDrawer();
        } else {
            lockDrawer();
        }
    }

    /**
     * Home finishes the screen when it has no drawer, i.e. when it shows as an Up screen.
     */
    protected boolean shouldFinishOnHome() {
        // Subclasses can override this to change what Home does once the indicator is off.
        return !drawerEnabled;
    }
}
