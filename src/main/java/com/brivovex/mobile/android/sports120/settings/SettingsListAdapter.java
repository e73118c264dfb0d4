/*
 * Adapts ItemLink rows to the list by letting each row inflate and bind its own view. It reports
 * the row's layoutTypeId as the view type, so a recycled view goes only to a row of the same
 * layout.
 */
package com.brivovex.mobile.android.sports120.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.sports120.BaseListAdapter;

import java.util.List;

public class SettingsListAdapter extends BaseListAdapter<ItemLink> {
	
	private static final int MAX_ROW_TYPES = 2;

	public SettingsListAdapter(Context context, List<ItemLink> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemLink item = getItem(position);
		if (convertView == null) {
			convertView = item.newView(LayoutInflater.from(getCtx()));
		}
		item.bindView(convertView);
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getLayoutTypeId();
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types, 0 for plain rows and 1 for SwitchItemLink; every layoutTypeId must stay below
		// this count.
		return MAX_ROW_TYPES;
	}

	@Override
	public boolean isEnabled(int position) {
		// TODO we can disable views via this method. If there are multiple layout types, disable row types that can't be selected
		return true;
	}

	@Override
	public View getInflatedLayoutForType(int type) {
		// Views come from the items in getView, so this path is not supported.
		throw new UnsupportedOperationException("This is not used here");
	}
}
