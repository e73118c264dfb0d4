/*
 * Hosts the catch-up list screen inside a drawer layout that has a right-hand drawer for the
 * next-then-later panel. On creation it installs a drawer listener. After creation it places the
 * catch-up list fragment into the main container, reusing one already registered under its tag.
 * The panel's fragment is attached only while the drawer is open: opening replaces the drawer
 * container's content with it, and closing removes it. The action bar item toggles the same
 * drawer, so both the swipe gesture and the menu button go through the listener.
 */
package com.brivovex.mobile.android.sports120.catchup;

import android.app.Activity;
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
import com.brivovex.mobile.android.sports120.timeline.NextThenLaterFragment;
import com.brivovex.mobile.android.sports120.tracking.Tracker;

public class CatchUpActivity extends DrawerActivity implements Searchable, HasInterstitialAd, Transparentable {

	static final public String TAG = "CatchUpActivity";

	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catchup);
		drawerLayout = (DrawerLayout) findViewById(R.id.catchup_drawer_layout);
		// Only open and close events matter; slides and state changes are ignored, so the panel
		// fragment exists only between a full open and a full close.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				openNextThenLaterFragment();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				closeNextThenLaterFragment();
			}
		});
		// The shadow is drawn on the end edge, to match the right-hand drawer.
		drawerLayout.setDrawerShadow(R.drawable.right_drawer_shadow,
				Gravity.END);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.getInstance().trackState("120 Sports: Catch Up");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Looking the fragment up by tag first means a fragment that the fragment manager restored
		// after recreation is put back rather than duplicated.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				CatchUpFragment.getFragmentTag());

		if (fragment == null) {
			fragment = CatchUpFragment.newInstance();
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragmentContainer, fragment,
				CatchUpFragment.getFragmentTag());
		transaction.commit();
	}

	/**
	 * Creates an intent used to start the {@link CatchUpActivity}.
	 * 
	 * @param context
	 *            The requesting context.
	 * @return Returns a configured {@link CatchUpActivity} intent.
	 */
	public static Intent newIntent(Activity context) {
		Intent intentCatchUp = new Intent(context, CatchUpActivity.class);
		intentCatchUp.putExtra("activityID", CatchUpActivity.TAG);
		// Together these flags bring an existing instance in the task forward and finish the
		// activities above it, instead of pushing a second copy.
		intentCatchUp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intentCatchUp;
	}

	public void openNextThenLaterFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				NextThenLaterFragment.getFragmentTag());

		// Closing removes the fragment from the manager, so reopening after a close normally
		// creates a new instance.
		if (fragment == null) {
			fragment = NextThenLaterFragment.newInstance();
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.catchup_right_drawer, fragment,
				NextThenLaterFragment.getFragmentTag());
		transaction.commit();
	}

	public void closeNextThenLaterFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				NextThenLaterFragment.getFragmentTag());
		// A close with no panel fragment attached does nothing.
		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retVal = super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		// The menu resource comes from getTransparency, so this screen always inflates the
		// transparent themed menu.
		inflater.inflate(getTransparency(), menu);

		MenuItem upcoming = menu.findItem(R.id.menu_upcoming);
		if ((this instanceof Transparentable) && (upcoming != null)) {
			upcoming.setIcon(R.drawable.upcoming_actionbar1);
		}

		return retVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// respond to menu item selection
		if (id == android.R.id.home) {
			// When the drawer indicator is active, home goes to the toggle. Otherwise home
			// finishes the activity only if shouldFinishOnHome allows it. Either way the event
			// counts as handled.
			if (item != null && this.getDrawerToggle() != null
					&& this.getDrawerToggle().isDrawerIndicatorEnabled()) {
				this.getDrawerToggle().onOptionsItemSelected(item);
			} else if (shouldFinishOnHome()) {
				finish();
			}
		} else {
			if (id == R.id.action_next_then_later && drawerLayout != null) {
				// Child index 1 of the drawer layout is taken to be the right drawer. Touch
				// interception is disallowed while it is open and allowed again on close, so the
				// open drawer's content receives its own touches.
				if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
					drawerLayout.closeDrawer(drawerLayout.getChildAt(1));
					drawerLayout.requestDisallowInterceptTouchEvent(false);
				} else {
					drawerLayout.openDrawer(drawerLayout.getChildAt(1));
					drawerLayout.requestDisallowInterceptTouchEvent(true);
				}
			}
			// Every non-home item, including the drawer toggle above, reports the result of the
			// superclass handler.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public int getTransparency() {
		return R.menu.upcoming_menu_theme_trasparent;
	}
}
