/*
 * Hosts the timeline screen. After onCreate sets up the drawer layout, onPostCreate places the
 * timeline fragment in the main container, reusing the one the fragment manager already holds
 * under its tag. A right-hand drawer holds the next-then-later fragment only while it is open: the
 * drawer listener adds the fragment on open and removes it on close. The action bar item opens or
 * closes that drawer. Static factories build the start intents, and each onStart reports the
 * timeline page to the tracker.
 */
package com.brivovex.mobile.android.sports120.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.brivovex.mobile.android.sports120.DrawerActivity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Searchable;
import com.brivovex.mobile.android.sports120.ads.HasInterstitialAd;
import com.brivovex.mobile.android.sports120.drawernavigation.Transparentable;
import com.brivovex.mobile.android.sports120.tracking.Tracker;

/**
 * TimelineActivity responsible for showing the timeline fragment, with a right drawer
 * that shows the next-then-later fragment.
 *
 */
public class TimelineActivity extends DrawerActivity implements Searchable, HasInterstitialAd,Transparentable {

    /**
     * Sent as the "activityID" extra by both intent factories.
     */
    public static final String ACTIVITY_NAME = "TimelineActivity";

    /**
     * Set in onCreate; onOptionsItemSelected checks it for null before toggling the drawer.
     */
    private DrawerLayout drawerLayout;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_timeline);

        drawerLayout = (DrawerLayout) findViewById(R.id.timieline_drawer_layout);
        // The shadow is drawn on the END edge, so the layout is expected to place the
        // next-then-later panel on the right.
        drawerLayout.setDrawerShadow(R.drawable.right_drawer_shadow, Gravity.END);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {
                // The panel's fragment is added only once the drawer is fully open, so the panel
                // is empty while it slides open.
                showNextThenLaterFragment();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Removing the fragment here means the next opening finds no fragment under the
                // tag and creates a new instance.
                hideNextThenLaterFragment();
            }

            @Override
            public void onDrawerStateChanged(final int newState) {}
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so each time the screen
        // becomes visible it is reported as a page view.
        Tracker.getInstance().trackState(Tracker.TIMELINE_PAGE_NAME);

    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so this transaction is committed after the page has
        // been tracked. Looking up the tag first reuses a fragment the manager restored after
        // recreation, so a second timeline is not created.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TimeLineFragment.getFragmentTag());
        if (fragment == null) {
            // there is no existing fragment, create one and add it to the container
            fragment = TimeLineFragment.newInstance();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the container view with this fragment
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, TimeLineFragment.getFragmentTag());
        fragmentTransaction.commit();
    }


    /**
     * static method to create the intent to start TimelineActivity
     *
     * @param activity
     *            parent activity
     */
    public static Intent createIntent(final Activity activity) {
        final Intent intent = new Intent(activity, TimelineActivity.class);
        intent.putExtra("activityID", ACTIVITY_NAME);
        // With CLEAR_TOP and SINGLE_TOP, if a TimelineActivity is already in the task, the
        // activities above it are closed and that instance receives the intent in onNewIntent
        // instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * static method to create the intent to start TimelineActivity in a new task
     *
     * @param context
     *            parent context
     * @return Intent
     */
    public static Intent createNewTaskIntent(final Context context) {
        final Intent intent = new Intent(context, TimelineActivity.class);
        intent.putExtra("activityID", ACTIVITY_NAME);
        // NEW_TASK lets this intent be started from a Context that is not an Activity, such as a
        // service or application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public void showNextThenLaterFragment() {
        // Reuses a fragment still registered under the tag, otherwise creates one; either way it
        // is placed in the right_drawer container.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NextThenLaterFragment.getFragmentTag());
        if (fragment == null) {
            // there is no existing fragment, create one and add it to the container
            fragment = NextThenLaterFragment.newInstance();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the container view with this fragment
        fragmentTransaction.replace(R.id.right_drawer, fragment, NextThenLaterFragment.getFragmentTag());
        fragmentTransaction.commit();
    }

    public void hideNextThenLaterFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NextThenLaterFragment.getFragmentTag());
        // Does nothing when the panel holds no fragment, so a close without a matching open needs
        // no special handling.
        if (fragment != null) {
            // remove the existing fragment from the drawer
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();

        }
    }


    /**
     * Override to add custom menu context options.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retVal = super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        // The menu resource comes from getTransparency(), which returns the transparent upcoming
        // menu.
        inflater.inflate(getTransparency(), menu);
        MenuItem upcomingActionBar =  menu.findItem(R.id.menu_upcoming);

        // The instanceof test always holds because this class implements Transparentable, so the
        // icon change is skipped only when menu_upcoming is missing.
        if(   (this instanceof Transparentable)
            &&(upcomingActionBar != null)){
            upcomingActionBar.setIcon(R.drawable.upcoming_actionbar1);
        }
        return retVal;
    }

    /*
     * Override to toggle the next-then-later drawer and handle home navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {

            case R.id.action_next_then_later:
                if (drawerLayout != null) {
                    // Child 1 of the drawer layout is taken to be the right drawer, so the layout
                    // must keep the main content first and the drawer second.
                    if (!drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {

                        drawerLayout.openDrawer(drawerLayout.getChildAt(1));
                        // While the drawer is open, the drawer layout's parents are asked not to
                        // intercept touches; closing the drawer lifts that request.
                        drawerLayout.requestDisallowInterceptTouchEvent(true);
                    } else {
                        drawerLayout.closeDrawer(drawerLayout.getChildAt(1));
                        drawerLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
                // After toggling the drawer, the superclass still handles the item, and its result
                // is returned.
                retVal = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                // With the drawer indicator enabled, the navigation drawer toggle handles home;
                // otherwise the activity finishes only if shouldFinishOnHome allows it. Either way
                // retVal stays true.
                if ((item != null) && getDrawerToggle() != null && getDrawerToggle().isDrawerIndicatorEnabled()) {
                    getDrawerToggle().onOptionsItemSelected(item);
                } else if (shouldFinishOnHome()) {
                    finish();

                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public int getTransparency() {
        return R.menu.upcoming_menu_theme_trasparent;
    }
}
