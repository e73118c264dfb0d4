/*
 * Describes one row of the settings list: its text, an optional URL with an external flag, and the
 * handler run when the row is tapped. The list adapter calls newView to inflate the layout named
 * by resId, then bindView to put the title into it, and reads getLayoutTypeId as the row's
 * recycling type. A click reaches onOptionSelected, which passes the row to its handler. Only
 * title, url and external carry the Gson Expose mark.
 */
package com.brivovex.mobile.android.sports120.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.holders.KeyWordViewHolder;
import com.google.gson.annotations.Expose;

public class ItemLink {
	
	/**
	 * Default row layout; a subclass changes it together with layoutTypeId so that rows of one
	 * type share one layout.
	 */
	private int resId = R.layout.item_settings_option;
	/**
	 * View type reported to the adapter; 0 is the plain row, and every value must stay below the
	 * adapter's type count.
	 */
	private int layoutTypeId = 0;
	
	@Expose
	private String title;
	@Expose
	private String url;
	@Expose
	private boolean external;
	
	private boolean nativeHandle;

	private SettingsFragment.SettingsOptionHandler handler;
	
	public ItemLink() {};
	
	public ItemLink(String title, String url, boolean external, boolean nativeHandle, SettingsFragment.SettingsOptionHandler handler) {
		this.title = title;
		this.url = url;
		this.external = external;
		this.nativeHandle = nativeHandle;
		this.handler = handler;
	}
	
	/**
	 * Leaves the handler null, so setHandler must be called before the row can be selected.
	 */
	public ItemLink(String title, String url, boolean external, boolean nativeHandle) {
		this(title, url, external, nativeHandle, null);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}
	
	public boolean isNativeHandle() {
		return nativeHandle;
	}

	public void setNativeHandle(boolean nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	@Override
	public String toString() {
		return title;
	}

	public SettingsFragment.SettingsOptionHandler getHandler() {
		return handler;
	}

	public void setHandler(SettingsFragment.SettingsOptionHandler handler) {
		this.handler = handler;
	}

	public int getLayoutTypeId() {
		return layoutTypeId;
	}

	public void setLayoutTypeId(int layoutTypeId) {
		this.layoutTypeId = layoutTypeId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
	
	public View newView(LayoutInflater inflater) {
		return inflater.inflate(resId, null);
	}
	
	/**
	 * Expects a view inflated from a layout that contains tv_option, as newView produces.
	 */
	public void bindView(View view) {
		KeyWordViewHolder holder = (KeyWordViewHolder) view.getTag();
		if (holder == null) {
			holder = new KeyWordViewHolder();
			holder.keywordText = (TextView) view.findViewById(R.id.tv_option);
		}
		holder.keywordText.setText(title);
	}
	
	/**
	 * When the option is selected, let the parent handle the event
	 */
	public void onOptionSelected() {
		// Requires a handler; the no-argument and four-argument constructors leave it null.
		handler.onOptionSelected(this);
	}
}
