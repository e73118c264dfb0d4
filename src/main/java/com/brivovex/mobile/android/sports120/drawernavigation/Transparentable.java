package com.brivovex.mobile.android.sports120.drawernavigation;

/**
 * Implemented by screens that support a transparency setting.
 */
public interface Transparentable {

	/**
	 * Returns the transparency value.
	 */
	public int getTransparency();
}
