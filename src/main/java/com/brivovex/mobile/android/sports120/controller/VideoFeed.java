/*
 * A selectable video feed: title texts, icon resource, id and archive flag; parcelable.
 */
package com.brivovex.mobile.android.sports120.controller;

import android.os.Parcelable;

public interface VideoFeed extends Parcelable {

	int getIconResId();

	String getTitle();
	
	String getSubtitle();
	
	String getDescription();

	String getId();

	boolean isArchive();

}
