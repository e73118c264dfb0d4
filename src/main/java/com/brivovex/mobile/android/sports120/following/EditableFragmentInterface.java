/*
 * Lets a fragment react when its host turns edit mode on or off.
 */
package com.brivovex.mobile.android.sports120.following;

public interface EditableFragmentInterface {

	public void onEditClick(boolean enable);
}
