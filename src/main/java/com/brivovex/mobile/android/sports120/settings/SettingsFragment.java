/*
 * Settings list screen: fetchData builds the rows once per fragment instance and hands them to the
 * inherited list code, which shows them through SettingsListAdapter. Each row carries a handler; a
 * tap calls the row's onOptionSelected, which runs that handler, and the handlers call into
 * SettingsActivity to open the notifications screen, the push id dialog or a URL. Rows with
 * nothing to do get NO_OPERATION, so every row built here has a handler.
 */
package com.brivovex.mobile.android.sports120.settings;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.BaseListViewerFragment;
import com.brivovex.mobile.android.sports120.MarketType;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseListViewerFragment<ItemLink>{
	
	public static final String FRAG_TITLE = "SettingsFragment";
	
	private List<ItemLink> settingsOptions;
	
	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}
	
	public static String getFragmentTitle() {
		return FRAG_TITLE;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected void fetchData() {
		// The cast means the fragment can only run inside SettingsActivity.
		final SettingsActivity settingsActivity = (SettingsActivity) getActivity();
		SettingsOptionHandler openNofitications = new SettingsOptionHandler() {
			@Override
			public void onOptionSelected(ItemLink option) {
				settingsActivity.openNotificationsFragment();
			}
		};
		SettingsOptionHandler openAppId = new SettingsOptionHandler() {
			@Override
			public void onOptionSelected(ItemLink option) {
				settingsActivity.openAppIdDialog();
			}
		};
		SettingsOptionHandler openUrl = new SettingsOptionHandler() {
			@Override
			public void onOptionSelected(ItemLink option) {
				settingsActivity.openUrl(option);
			}
		};
		
		// Rows are built only on the first fetch; later fetches reuse the list together with the
		// handlers created in that first call.
		if (settingsOptions == null) {
			Resources resources = getResources();
			settingsOptions = new ArrayList<ItemLink>();
			// Switch row bound to the shouldLoadLivePlayerDefault preference; tapping the row does
			// nothing, as the switch stores the value itself.
			settingsOptions.add(new SwitchItemLink(resources.getString(R.string.auto_load_live_settings),
					"shouldLoadLivePlayerDefault", NO_OPERATION));
			String market = resources.getString(R.string.android_market);
			// The notifications screen is offered only when the market resource names Google.
			if (MarketType.GOOGLE == MarketType.fromString(market)) {
				settingsOptions.add(new ItemLink(resources.getString(R.string.notification_settings),
					null, false, true, openNofitications));
			}
			// Every server-defined link opens through openUrl, which picks another app or the
			// in-app web view from the link's external flag.
			List<ItemLink> links = ExtrasHelper.getSettingsLinks(settingsActivity);
			if (links != null) {
				for (ItemLink l : links) {
					l.setHandler(openUrl);
					settingsOptions.add(l);
				}
			}
			// Shows the app version only; tapping it does nothing.
			settingsOptions.add(new ItemLink(resources.getString(R.string.version_settings) + " " + ContextProvider.getAppVersion(),
					null, false, true, NO_OPERATION));
			settingsOptions.add(new ItemLink(resources.getString(R.string.label_push_id), null, false, true, openAppId));
		}
		updateAdapterData(settingsOptions);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceBundle) {
		super.onActivityCreated(savedInstanceBundle);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.lable_settings);
		}
	}
	
	@Override
	protected int getListItemLayoutId() {
		// 0 because each ItemLink inflates its own layout.
		return 0;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_settings;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener(
			final List<ItemLink> dataSet) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ItemLink option = mAdapter.getItem(position);
				// The tapped row's own handler decides the action.
				option.onOptionSelected();
			}
		};
	}

	@Override
	protected BaseListAdapter<ItemLink> getAdapterForType(
			List<ItemLink> dataSet) {
		return new SettingsListAdapter(getActivity(), dataSet);
	}

	@Override
	protected int getListViewInsideLayoutId() {
		return R.id.lv_settings;
	}

	@Override
	protected boolean updateDataPeriodically() {
		return false;
	}

	@Override
	protected int getProgressIndicator() {
		return R.id.pb_loading_indicator;
	}
	
	public interface SettingsOptionHandler {
		public void onOptionSelected(ItemLink option);
	}
	
	/**
	 * Shared handler for rows that react to no tap, so onOptionSelected always has a handler to
	 * call.
	 */
	public static final SettingsOptionHandler NO_OPERATION = new SettingsOptionHandler() {
		
		@Override
		public void onOptionSelected(ItemLink option) {
			// Do nothing
		}
	};
}
