/*
 * Static helpers that configure a DrawerActivity's action bar and navigation drawer. setupDrawer
 * enables the home button, fills the drawer frame with an expandable list built from
 * buildNavigationItems, and handles taps on groups and children. setupActionBar is the counterpart
 * for screens without a drawer: it disables the drawer indicator and locks the drawer closed.
 * buildNavigationItems returns four fixed groups, plus a scores group when ExtrasHelper enables
 * scores.
 */
package com.brivovex.mobile.android.sports120.drawernavigation;

import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.brivovex.mobile.android.sports120.DrawerActivity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.catchup.CatchUpActivity;
import com.brivovex.mobile.android.sports120.following.FollowingActivity;
import com.brivovex.mobile.android.sports120.scores.ScoreTopicsActivity;
import com.brivovex.mobile.android.sports120.timeline.TimelineActivity;
import com.brivovex.mobile.android.sports120.trending.TrendingActivity;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;

import java.util.ArrayList;
import java.util.List;

public class DrawerConfigHelper {

    public final static String KEY_TITLE = "actionBar_title";
    public final static String KEY_ICON_ID = "actionBar_iconId";
    public final static String KEY_BACKGROUND_ID = "actionBar_backgroundId";
    public final static String KEY_SET_AS_UP_ENABLED = "actionBar_setAsUpEnabled";
    public final static String KEY_SUPPRESS_ACTION_ITEMS = "actionBar_suppressActionItems";

    public static String currentActivityName;

    /**
     * Build the data structures for the default navigation list and configure
     * the ActionBar with the drawer icon.
     */
    public static void setupDrawer(final DrawerActivity activity) {

        ActionBar actionBarHelper = activity.getSupportActionBar();
        // Without a support action bar nothing is set up, and that includes the drawer list.
        if (null != actionBarHelper) {
            // activate the "Up" icon on activities with the drawer
            actionBarHelper.setDisplayShowTitleEnabled(true);
            actionBarHelper.setDisplayHomeAsUpEnabled(true);
            actionBarHelper.setHomeButtonEnabled(true);
            actionBarHelper.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            int backgroundColor = activity.getResources().getColor(R.color.NavDrawerBackgroundColor);
            activity.getDrawerFrame().setBackgroundColor(backgroundColor);
            // The list is added to the drawer frame on each call, so calling setupDrawer twice
            // would add a second copy.
            LayoutInflater.from(activity).inflate(R.layout.drawer_expandablelist_view, activity.getDrawerFrame());
            final ExpandableListView listView = (ExpandableListView) activity.getDrawerFrame().findViewById(R.id.drawer_list_view);
            // The cast holds because buildNavigationItems builds an ArrayList.
            final ArrayList<NavigationDrawerItem> list = (ArrayList<NavigationDrawerItem>) buildNavigationItems(activity, false);
            final NavigationDrawerExpandableAdapter adp = new NavigationDrawerExpandableAdapter(activity, list);
            activity.setDrawerAdapter(adp);

            listView.setAdapter(adp);

            // enable ActionBar app icon to behave as action to toggle nav drawer
            activity.setDrawerToggle(activity.getDrawerToggle());
            // Turns the indicator on and unlocks the drawer, the reverse of what setupActionBar
            // does.
            activity.setDrawerIndicator(true);
            activity.unlockDrawer();
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true tells the list the tap was handled, so it does not expand or
                    // collapse on its own. Groups with children are toggled by hand below and
                    // return true. Childless groups without a listener or target, or whose target
                    // is the current screen, return false.
                    boolean processed = true;
                    NavigationDrawerItem item = adp.getGroupItem(groupPosition);
                    // A childless group tries, in order, its own click listener, then no target,
                    // then a target that is already the current activity, and finally starting the
                    // target.
                    if (!item.hasChildren()) {
                        Class<?> classTarget = item.getTarget();

                        if (item.getOnClickListener() != null) {
                            activity.getDrawerLayout().closeDrawer(Gravity.LEFT);
                            item.getOnClickListener().onClick(v);
                        }
                        else if (classTarget == null) {
                            processed = false;
                        }
                        else if (item.getTarget().isInstance(activity)) {
                            activity.getDrawerLayout().closeDrawer(Gravity.LEFT);
                            processed = false;
                        }
                        else {
                            Intent intent = new Intent(activity, classTarget);
                            intent.putExtra("activityID", item.getActivityId());
                            // With these flags, an existing instance of the target in the task is
                            // brought forward and the activities above it are finished, instead of
                            // a new copy being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // When the current activity has an id other than "TimelineActivity",
                            // navigateUpFromSameTask first moves up to the manifest-declared
                            // parent and finishes this activity. The target activity is then
                            // started.
                            if (activity.getActivityId() == null || activity.getActivityId().equals("TimelineActivity")) {
                                //Do Nothing
                            }
                            else {
                                //Navigate to up for timeLine
                                NavUtils.navigateUpFromSameTask(activity);
                            }
                            activity.startActivity(intent);
                        }
                    }
                    else {
                        if (parent.isGroupExpanded(groupPosition)) {
                            parent.collapseGroup(groupPosition);
                        }
                        else {
                            parent.expandGroup(groupPosition);
                        }
                    }

                    return processed;
                }

            });

            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    boolean consumed = false;

                    // The item is read from the list's flat position for the clicked view rather
                    // than from groupPosition and childPosition. Only items with a click listener
                    // count as consumed.
                    int pos = parent.getPositionForView(v);

                    NavigationDrawerItem item = (NavigationDrawerItem) parent.getItemAtPosition(pos);

                    if (item != null && item.getOnClickListener() != null) {
                        item.getOnClickListener().onClick(v);
                        consumed = true;
                    }

                    return consumed;
                }
            });

        }
    }

    /**
     * Create the list of navigation drawer items.
     */
    public static List<NavigationDrawerItem> buildNavigationItems(DrawerActivity activity, boolean isTablet) {
        Resources resource = activity.getResources();
        List<NavigationDrawerItem> navigationItems = new ArrayList<NavigationDrawerItem>();

        NavigationDrawerItem timelineGroup = NavigationDrawerItem.createGroupItem(resource.getString(R.string.activityTitle_timeline),
                TimelineActivity.class, true);
        timelineGroup.setActivityId("TimelineActivity");
        timelineGroup.setImageResourceId(R.drawable.timeline_icon);
        timelineGroup.setActiveImageResourceId(R.drawable.timeline_active_2x);
        navigationItems.add(timelineGroup);
        NavigationDrawerItem catchUpGroup = NavigationDrawerItem.createGroupItem(resource.getString(R.string.activityTitle_catchUp),
        		CatchUpActivity.class, true);
        catchUpGroup.setActivityId("CatchUpActivity");
        catchUpGroup.setImageResourceId(R.drawable.catchup_icon);
        catchUpGroup.setActiveImageResourceId(R.drawable.catchup_active_2x);
        navigationItems.add(catchUpGroup);
        NavigationDrawerItem trendingGroup = NavigationDrawerItem.createGroupItem(resource.getString(R.string.activityTitle_trending),
                TrendingActivity.class, true);
        trendingGroup.setActivityId("TrendingActivity");
        trendingGroup.setImageResourceId(R.drawable.trending_icon);
        trendingGroup.setActiveImageResourceId(R.drawable.trending_active_2x);
        navigationItems.add(trendingGroup);
        NavigationDrawerItem followingGroup = NavigationDrawerItem.createGroupItem(resource.getString(R.string.activityTitle_following),
                FollowingActivity.class, true);
        followingGroup.setActivityId("FollowingTestActivity");
        followingGroup.setImageResourceId(R.drawable.following_icon);
        followingGroup.setActiveImageResourceId(R.drawable.following_active_2x);
        navigationItems.add(followingGroup);
        // The scores group is added last and only when enabled, so the list holds either four or
        // five groups.
        if (ExtrasHelper.isScoresEnabled()) {
            NavigationDrawerItem score = NavigationDrawerItem.createGroupItem(resource.getString(R.string.activityTitle_scoresAndStandings),
                    ScoreTopicsActivity.class, true);
            score.setActivityId("ScoreTopicsActivity");
            score.setImageResourceId(R.drawable.scores_icon);
            score.setActiveImageResourceId(R.drawable.scores_active_2x);
            navigationItems.add(score);
        }

        return navigationItems;
    }

    /**
     * Set some basic ActionBar configuration components.
     */
    public static void setupActionBar(DrawerActivity activity, CharSequence title) {
        // Passing null for the icon and background leaves those as they are.
        setupActionBar(activity, title, null, null);
    }

    /**
     * Set some basic ActionBar configuration components. If values are null,
     * they are ignored.
     */
    public static void setupActionBar(DrawerActivity activity, CharSequence title, Drawable icon, Drawable background) {
        // Unlike setupDrawer, this expects a non-null support action bar. The drawer is disabled,
        // its indicator is hidden, and it is locked closed.
        activity.setDrawerEnabled(false);

        ActionBar actionBarHelper = activity.getSupportActionBar();

        activity.setDrawerIndicator(false);

        // activate the "Up" icon
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowTitleEnabled(true);
        activity.lockDrawer();

        actionBarHelper.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // A null title, icon or background leaves the current value on the action bar.
        if (title != null) {
            actionBarHelper.setTitle(title);
        }
        if (icon != null) {
            actionBarHelper.setIcon(icon);
        }
        if (background != null) {
            actionBarHelper.setBackgroundDrawable(background);
        }

    }


}
