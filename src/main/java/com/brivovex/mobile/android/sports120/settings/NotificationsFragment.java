/*
 * Notification settings screen built on the following list: switches for all notifications, sound
 * and breaking news sit above the followed topics shown by FollowingNotificationsListAdapter.
 * Starting values come from shared preferences and FollowTopic. The sound switch saves its choice
 * at once, while the global and breaking-news choices and the topic list go to FollowIntentService
 * only when the fragment pauses. Turning the global switch off disables the other two switches and
 * tells the adapter, and turning it on enables them again.
 */
package com.brivovex.mobile.android.sports120.settings;

import android.support.v7.app.AppCompatActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.follow.FollowIntentService;
import com.brivovex.mobile.android.sports120.following.FollowingFragment;
import com.brivovex.mobile.android.sports120.following.FollowingNotificationsListAdapter;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.tracking.Tracker;

import java.util.List;

/**
 * Fragment that will display Following Notifications and associated properties
 * 
 */
public class NotificationsFragment extends FollowingFragment {

	public static final String FRAG_TITLE = "FollowingNotificationsFragment";
	public static final String PREF_BREAKINGNEWS_NOTIFICATION = "prefBrekingNewsNotifications";

	protected Switch sGlobalNotifications;
	protected Switch sBreakingNews;
	protected Switch sNotificationsSound;
	/**
	 * Value read when the view is made; onPause compares the global switch against it to tell
	 * whether that setting changed.
	 */
	boolean isSubscribedToNotifications;
	boolean isSubscribedToBreakingNews;
	boolean isSoundOn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		SharedPreferences preferences = Sports120Application.getInstance().getSharedPreferences(FollowTopic.PREF_FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to on when nothing is stored.
		isSubscribedToNotifications = preferences.getBoolean(FollowTopic.PREF_NOTIFICATIONS, true);

		sGlobalNotifications = (Switch) view.findViewById(R.id.s_global_notifications);
		sGlobalNotifications.setChecked(isSubscribedToNotifications);
		// The listener is attached after setChecked, so the stored value does not fire it; it uses
		// the sound and breaking-news switches, which are assigned below before any user toggle
		// can reach it.
		sGlobalNotifications.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sBreakingNews.setEnabled(isChecked);
				sNotificationsSound.setEnabled(isChecked);

				// The adapter exists only once the topic list has loaded.
				if (mAdapter != null) {
					((FollowingNotificationsListAdapter) mAdapter).setNotificationsEnabled(isChecked);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// Sound defaults to off when nothing is stored.
		isSoundOn = preferences.getBoolean(FollowTopic.PREF_NOTIFICATIONS_SOUND, false);
		sNotificationsSound = (Switch) view.findViewById(R.id.s_notification_sound);
		sNotificationsSound.setChecked(isSoundOn);
		// Disabled while global notifications are off, matching what the global listener does on a
		// toggle.
		sNotificationsSound.setEnabled(isSubscribedToNotifications);
		sNotificationsSound.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sNotificationsSound.setChecked(isChecked);
				// Sound is saved immediately through FollowTopic, unlike the other two switches.
				FollowTopic.updateSoundPrefs(isChecked);
			}
		});

		// Read with the default the rest of the code uses (on). Its checked state is sent to the
		// server in onPause and is never written back to preferences here.
		isSubscribedToBreakingNews = FollowTopic.isBreakingNewsnotificationsOn();
		sBreakingNews = (Switch) view.findViewById(R.id.s_breakingNews);
		sBreakingNews.setChecked(isSubscribedToBreakingNews);
		sBreakingNews.setEnabled(isSubscribedToNotifications);
		sBreakingNews.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only tracked here; the choice itself is read from the switch in onPause.
				Tracker.getInstance().trackBreakingNewsToggle(isChecked);
			}
		});

		return view;
	}

	public static NotificationsFragment newInstance(boolean isSwipeToDismissEnabled) {
		Bundle args = new Bundle();
		// Kept in the fragment arguments so the flag survives recreation of the fragment.
		args.putBoolean("SwipeToDissmiss", isSwipeToDismissEnabled);
		NotificationsFragment frag = new NotificationsFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceBundle) {
		super.onActivityCreated(savedInstanceBundle);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// The host's support action bar.
			((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.notification_settings);
		}
	}

	public static String getFragmentTitle() {
		return FRAG_TITLE;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_notifications;
	}

	@Override
	protected BaseListAdapter<FollowTopic> getAdapterForType(List<FollowTopic> dataSet) {
		// The adapter starts with the stored global state; later toggles reach it through
		// setNotificationsEnabled.
		return new FollowingNotificationsListAdapter(getActivity(), dataSet, isSubscribedToNotifications);
	}

	@Override
	protected void updateAdapterData(List<FollowTopic> followings) {
		// The inherited reuse branch casts to FollowingListAdapter, which this list's adapter is
		// not: every fetch builds a new adapter, as it does when the list has a header.
		mAdapter = null;
		super.updateAdapterData(followings);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each pause sends the current choices, whether or not they changed.
		checkUserPrefChangesAndUpdate();
	}

	private void checkUserPrefChangesAndUpdate() {
		if (mAdapter != null) {
			// Sends every listed topic with the breaking-news state; if the list never loaded,
			// null goes in place of the topics.
			FollowIntentService.startSubscribeAll(getActivity(), mAdapter.getAllItems(), sBreakingNews.isChecked());
		} else {
			FollowIntentService.startSubscribeAll(getActivity(), null, sBreakingNews.isChecked());
		}

		// Reads as (!stored) == checked, which is true only when the switch differs from the
		// stored value: stored on and switch now off gives false == false, so the user is
		// deactivated; an unchanged setting sends nothing here.
		if (!isSubscribedToNotifications == sGlobalNotifications.isChecked()) {
			if (sGlobalNotifications.isChecked()) {
				FollowIntentService.startReactivateUser(getActivity());
			} else {
				FollowIntentService.startDeactivateUser(getActivity());
			}
		}
	}
}
