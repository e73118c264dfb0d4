/*
 * Hosts one fragment slot that shows the following list when any topics are stored as followed and
 * the trending list when none are. Three flags drive it. hasFollowings decides whether the edit
 * menu item shows, editMode is toggled from that item and passed to whichever fragment is
 * attached, and trendingEmpty keeps the two fragments from handing the screen back and forth when
 * both have nothing to show. While resumed, it listens for FollowIntentService broadcasts and
 * refreshes both fragments when one carries comments.
 */
package com.brivovex.mobile.android.sports120.following;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.DrawerActivity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Searchable;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.ads.HasInterstitialAd;
import com.brivovex.mobile.android.sports120.follow.FollowIntentService;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.tracking.Tracker;
import com.brivovex.mobile.android.sports120.trending.TrendingListWithFollowingsFragment;

import java.util.List;

import org.json.JSONException;

public class FollowingActivity extends DrawerActivity implements Searchable, HasInterstitialAd, FollowingFragment.FollowingFragmentInerface, TrendingListWithFollowingsFragment.TrendingListInteractionInterface {

	public static final String TAG = "FollowingTestActivity";

	FrameLayout headerContainer, footerContainer, fragmentContainer;

	boolean hasFollowings = false;
	boolean editMode = false;
	/**
	 * Set when the trending list came back empty, so the following list then shows its own
	 * no-data view instead of handing the screen back to trending.
	 */
	boolean trendingEmpty = false;

	/**
	 * Refreshes only when the broadcast carries a non-blank EXTRA_COMMENTS value; broadcasts
	 * without extras, or with blank comments, are ignored.
	 */
	private BroadcastReceiver followUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String notificationCommnets = bundle.getString(FollowIntentService.EXTRA_COMMENTS);
				if (null != notificationCommnets && notificationCommnets.trim().length() != 0) {
					refreshFollowingFragments();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_following);

	}

	/**
	 * Refreshes the views when the Following topics list is updated.
	 */
	protected void refreshFollowingFragments() {
		// A follow change clears trendingEmpty, and a switch between having and not having
		// followings also leaves edit mode and rebuilds the menu, so the edit item's visibility
		// matches.
		trendingEmpty = false;
		if (hasNoFollowings()) {
			if (hasFollowings) {
				hasFollowings = false;
				editMode = false;
				invalidateOptionsMenu();
			}
		} else {
			if (!hasFollowings) {
				hasFollowings = true;
				editMode = false;
				invalidateOptionsMenu();
			}
		}

		// Fragments are looked up by the tags they were added with, and onResume is called on each
		// one found so it re-runs its resume code; the displayed fragment is not swapped here.
		Fragment frag = getSupportFragmentManager().findFragmentByTag(FollowingFragment.getFragmentTitle());
		if (frag != null) {
			frag.onResume();
		}
		frag = getSupportFragmentManager().findFragmentByTag(TrendingListWithFollowingsFragment.getLogTag());
		if (frag != null) {
			frag.onResume();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver is live only while the
		// activity is in front and each unregister has a matching register.
		registerReceiver(followUpdateReceiver, new IntentFilter(FollowIntentService.ACTION_FOLLOW));

		updateFollowingState();
	}

	/**
	 * Unlike refreshFollowingFragments, this keeps editMode, and it swaps fragments only when
	 * there are no followings, moving to trending.
	 */
	private void updateFollowingState() {
		if (hasNoFollowings()) {
			if (hasFollowings) {
				hasFollowings = false;
				invalidateOptionsMenu();
			}

			trendingEmpty = false;
			showTrendingFragment();
		} else {
			if (!hasFollowings) {
				hasFollowings = true;
				invalidateOptionsMenu();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.getInstance().trackState(Tracker.FOLLOWING_PAGE_NAME);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Picks the first fragment once the content view exists; a failed topic read counts as
		// having followings, so the following list shows.
		if (hasNoFollowings()) {
			showTrendingFragment();
		} else {
			showFollowingFragment();
		}
	}

	private void showFollowingFragment() {
		fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
		if (fragmentContainer != null) {
			fragmentContainer.setVisibility(View.VISIBLE);
		}

		// An instance already attached under the tag is reused. Replacing with the same tag keeps
		// later lookups by tag working, and commitAllowingStateLoss avoids the exception a plain
		// commit throws after state is saved.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FollowingFragment.getFragmentTitle());
		if (fragment == null) {
			fragment = FollowingFragment.newInstance(false);
		}

		ft.replace(R.id.fragmentContainer, fragment, FollowingFragment.getFragmentTitle());
		ft.commitAllowingStateLoss();
	}

	private void showTrendingFragment() {
		fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
		if (fragmentContainer != null) {
			fragmentContainer.setVisibility(View.VISIBLE);
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TrendingListWithFollowingsFragment.getLogTag());
		if (fragment == null) {
			fragment = TrendingListWithFollowingsFragment.newInstance();
		}

		ft.replace(R.id.fragmentContainer, fragment, TrendingListWithFollowingsFragment.getLogTag());
		ft.commitAllowingStateLoss();
	}

	/**
	 * True only when the topic list loads and is empty; on a JSONException the list stays null and
	 * this returns false.
	 */
	private boolean hasNoFollowings() {
		List<FollowTopic> followings = null;
		try {
			followings = FollowTopic.getAllTopics(Sports120Application.getAppContext());
		} catch (JSONException e) {
			LogHelper.error(TAG, "Error getting following topics", e);
		}
		return (followings != null && followings.size() == 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(followUpdateReceiver);

	}

	@Override
	public void onTrendingEmpty() {
		// Set before switching, so that if the following list then finds no data,
		// noFollowingDataToShowHandled declines rather than going back to trending.
		trendingEmpty = true;
		showFollowingFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retVal = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.edit_app_menu, menu);
		MenuItem item = menu.findItem(R.id.action_edit);
		if (item != null) {
			if (hasFollowings) {
				item.setVisible(true);
				item.setChecked(editMode);

				// The icon is picked by setting the checked or empty state on the selector and
				// taking the drawable that state selects.
				StateListDrawable stateListDrawable = (StateListDrawable) getResources().getDrawable(R.drawable.edit_action_selector);
				int[] state = { (item.isChecked()) ? android.R.attr.state_checked : android.R.attr.state_empty };
				stateListDrawable.setState(state);
				item.setIcon(stateListDrawable.getCurrent());

			} else {
				item.setVisible(false);
			}
		}

		return retVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = false;
		if (itemId == R.id.action_edit) {
			// Each tap flips the checked state, and editMode follows it before both fragments are
			// told.
			item.setChecked(!item.isChecked());

			StateListDrawable stateListDrawable = (StateListDrawable) getResources().getDrawable(R.drawable.edit_action_selector);
			int[] state = { (item.isChecked()) ? android.R.attr.state_checked : android.R.attr.state_empty };
			stateListDrawable.setState(state);
			item.setIcon(stateListDrawable.getCurrent());

			if (item.isChecked()) {
				editMode = true;
			} else {
				editMode = false;
			}

			notifyEditModeChanged();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void notifyEditModeChanged() {
		Fragment frag = getSupportFragmentManager().findFragmentByTag(FollowingFragment.getFragmentTitle());
		// Each fragment is told only if it is attached and implements EditableFragmentInterface.
		if (frag != null && frag instanceof EditableFragmentInterface) {
			EditableFragmentInterface editAwareFragment = (EditableFragmentInterface) frag;
			editAwareFragment.onEditClick(editMode);
		}

		frag = getSupportFragmentManager().findFragmentByTag(TrendingListWithFollowingsFragment.getLogTag());
		if (frag != null && frag instanceof EditableFragmentInterface) {
			EditableFragmentInterface editAwareFragment = (EditableFragmentInterface) frag;
			editAwareFragment.onEditClick(editMode);
		}
	}

	@Override
	public boolean noFollowingDataToShowHandled() {
		// Returns false to let the following list show its own no-data view when trending was
		// already empty; otherwise it switches to trending and returns true.
		if (trendingEmpty) {
			return false;
		}
		showTrendingFragment();
		return true;
	}

	/**
	 * Both this and isFollowingEditActivated return editMode.
	 */
	@Override
	public boolean shouldShowFollow() {
		return editMode;
	}

	@Override
	public boolean isFollowingEditActivated() {
		return editMode;
	}
}
