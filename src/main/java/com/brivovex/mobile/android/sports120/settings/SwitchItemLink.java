/*
 * Settings row with a switch that stores its state as a boolean under prefKey in the followPref
 * preferences. bindView shows the stored value, defaulting to on, and the row itself is the
 * switch's listener, so a toggle commits the new value at once. The constructor gives it view type
 * 1 and the checkbox layout, keeping its recycled views apart from plain rows.
 */
package com.brivovex.mobile.android.sports120.settings;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;

public class SwitchItemLink extends ItemLink implements CompoundButton.OnCheckedChangeListener {
	
	private final String prefKey;
	
	public SwitchItemLink(String title, String prefKey, SettingsFragment.SettingsOptionHandler handler) {
		super(title, null, false, true, handler);
		this.prefKey = prefKey;
		// Type 1 stays within the adapter's count of two types.
		setLayoutTypeId(1);
		setResId(R.layout.item_settings_checkbox);
	}
	
	@Override
	public void bindView(View view) {
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder();
			holder.toggle = (Switch) view.findViewById(R.id.switchView);
			holder.titleView = (TextView) view.findViewById(R.id.tv_option);
		}
		SharedPreferences preferences = Sports120Application.getInstance().getSharedPreferences("followPref", ContextWrapper.MODE_PRIVATE);
		// A recycled row's old listener is dropped first, so setting this row's stored value does
		// not write it under the key of the row shown before.
		holder.toggle.setOnCheckedChangeListener(null);
		holder.toggle.setChecked(preferences.getBoolean(prefKey, true));
		holder.toggle.setOnCheckedChangeListener(this);

		holder.titleView.setText(getTitle());
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
		SharedPreferences preferences = Sports120Application.getInstance().getSharedPreferences("followPref", ContextWrapper.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(prefKey, enabled);
		// commit writes synchronously, so the value is saved before the method returns.
		editor.commit();
	}
	
	class Holder {
		Switch toggle;
		TextView titleView;
	}
}
