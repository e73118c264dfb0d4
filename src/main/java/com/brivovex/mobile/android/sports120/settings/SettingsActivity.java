/*
 * Hosts the settings screens in one container: it places the settings list on first creation and
 * swaps in the notifications screen or the following list on request, putting each on the back
 * stack. SettingsFragment's row handlers call its public open methods to show those screens, the
 * push id dialog, or a link in another app or in WebViewActivity. It answers both of the following
 * list's interface questions with false.
 */
package com.brivovex.mobile.android.sports120.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.brivovex.mobile.android.pushservice.v2.exception.GoogleCloudRegistrationException;
import com.brivovex.mobile.android.pushservice.v2.exception.GooglePlayServiceUnavailableException;
import com.brivovex.mobile.android.sports120.BaseDevice120Activity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.WebViewActivity;
import com.brivovex.mobile.android.sports120.following.FollowingFragment;
import com.brivovex.mobile.android.sports120.push.PushMessagingFactory;
import com.brivovex.mobile.android.sports120.tracking.Tracker;

public class SettingsActivity extends BaseDevice120Activity implements FollowingFragment.FollowingFragmentInerface, SettingsFragment.SettingsOptionHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Tracker.getInstance().trackState("120 Sports: Settings");
	}
	
	public static Intent getSettingsIntent(Context context) {
		return new Intent(context, SettingsActivity.class);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After recreation the manager restores the fragments, a sub-screen on the back stack too,
		// so the list is added only on the first creation.
		if (savedInstanceState != null) {
			return;
		}
		
		// A fragment already held under the list's tag is reused rather than created again.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(SettingsFragment.getFragmentTitle());
		if (fragment == null) {
			fragment = SettingsFragment.newInstance();
		}
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragmentContainer, fragment, SettingsFragment.getFragmentTitle());
		transaction.commit(); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back, popping a sub-screen if one is open; the item is still passed on to the
		// superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionSelected(ItemLink option) {
		// Forwards to the row's own handler, so the row must have one set.
		option.getHandler().onOptionSelected(option);
	}

	@Override
	public boolean noFollowingDataToShowHandled() {
		return false;
	}

	@Override
	public boolean isFollowingEditActivated() {
		return false;
	}

	public void openFollowingFragment() {
		Fragment frag = FollowingFragment.newInstance(true);
		String fragName = FollowingFragment.getFragmentTitle();
		openFragment(frag, fragName);
	}
	
	public void openAppIdDialog() {
		// Stays as the dialog text when getting the registration id fails, since both caught
		// exceptions leave this value in place.
		String push_id = getString(R.string.error_no_pushId);
		try {
			push_id = (PushMessagingFactory.createPushMessagingFlow()).getRegistrationId();
		} catch (GooglePlayServiceUnavailableException e) {
			e.printStackTrace();
		} catch (GoogleCloudRegistrationException e) {
			e.printStackTrace();
		}
		View view = getLayoutInflater().inflate(R.layout.dialog_push_id, null);
		TextView tvPushId = (TextView) view.findViewById(R.id.tv_pushId);
		// The null check lets a layout without tv_pushId still show the dialog.
		if (tvPushId != null){
			tvPushId.setText(push_id);
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
		.setTitle(getResources().getString(R.string.label_push_id))
		.setView(view)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show(); 
	}
	
	public void openNotificationsFragment() {
		Fragment frag = NotificationsFragment.newInstance(false);
		String fragName = NotificationsFragment.getFragmentTitle();
		openFragment(frag, fragName);
	}
	
	public void openUrl(ItemLink option) {
		Intent intent;
		// External links go to whichever app handles a VIEW of the URI; others open inside
		// WebViewActivity with the url and title as extras.
		if (option.isExternal()) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(option.getUrl()));
		} else {
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", option.getUrl());
			intent.putExtra("title", option.getTitle());
		}
		
		startActivity(intent);
	}
	
	private void openFragment(Fragment frag, String fragName) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();  
		// Set before replace: FragmentTransaction applies them only to operations added later.
		transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.fade_out_short,R.anim.slide_right_out,R.anim.fade_in_short);
		transaction.replace(R.id.fragmentContainer, frag, fragName);
		// The back stack entry lets back or Home return to the list, and that pop plays the last
		// two animations.
		transaction.addToBackStack(fragName);
		transaction.commit();
	}
}
