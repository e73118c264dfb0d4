/*
 * Models one node of the navigation drawer tree. Each node holds a label, an optional target
 * class, normal and active icons, a click listener, extra objects, an activity id and a mutable
 * list of child nodes. Nodes are built through the static factories, which fix the starting type:
 * createGroupItem gives TYPE_STANDARD, createChildItem gives TYPE_SECTION and empty gives
 * TYPE_DIVIDER. The adapter reads the type, name, icons, primary flag and activity id to draw each
 * row.
 */
package com.brivovex.mobile.android.sports120.drawernavigation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is really just a model of the navigation drawer as a tree.
 */
public class NavigationDrawerItem {

	/**
	 * Type codes read by the adapter's getGroupType; keep these values in step with the adapter's
	 * own TYPE_ constants.
	 */
	public static final int TYPE_DIVIDER = 0;
	public static final int TYPE_STANDARD = 1;
	public static final int TYPE_SECTION = 2;
	public static final int TYPE_HEADER = 3;

	private List<NavigationDrawerItem> children;
	protected String name;
	protected Class<?> target;
	/**
	 * 0 means no icon, and the adapter hides the image for 0.
	 */
	private int imageResourceId = 0;
	private int activeImageResourceId = 0;
	private View.OnClickListener onClickListener = null;
	private Object[] objects;
	private String activityId;
	private int type;
	private boolean primary;

	/**
	 * Private, so nodes are created only through the factories below; every node starts with its
	 * own empty ArrayList of children and with no objects.
	 */
	private NavigationDrawerItem(String name, Class<?> classTarget, int type, boolean primary) {
		this.name = name;
		this.target = classTarget;
		this.children = new ArrayList<NavigationDrawerItem>();
		this.objects = null;
		this.type = type;
		this.primary = primary;
	}

	public static NavigationDrawerItem empty() {
		// A divider node: empty name, no target, and not primary.
		return new NavigationDrawerItem("", null, TYPE_DIVIDER, false);
	}

	public static NavigationDrawerItem createChildItem(String name, Class<?> classTarget, boolean primary) {
		return new NavigationDrawerItem(name, classTarget, TYPE_SECTION, primary);
	}

	public static NavigationDrawerItem createGroupItem(String name, Class<?> classTarget, boolean primary) {
		return new NavigationDrawerItem(name, classTarget, TYPE_STANDARD, primary);
	}

	public String getName() {
		return name;
	}

	public Class<?> getTarget() {
		return target;
	}

	public void addChild(NavigationDrawerItem item) {
		children.add(item);
	}

	public void addChildren(List<NavigationDrawerItem> items) {
		// Appends the items in the given order and keeps duplicates.
		children.addAll(items);
	}

	public boolean hasChildren() {
		// A node whose child list is empty counts as childless, so the adapter hides its down
		// marker.
		return children.size() > 0;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	/**
	 * Set the icon resource of the item.
	 */
	public void setImageResourceId(final int imageIconResourceId) {
		this.imageResourceId = imageIconResourceId;
	}

	public List<NavigationDrawerItem> getChildren() {
		// Returns the live list, so adding to or removing from it changes this node.
		return this.children;
	}

	public void setChildren(List<NavigationDrawerItem> subList) {
		// Stores the caller's list itself; passing null would make hasChildren, addChild and
		// addChildren throw.
		this.children = subList;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setObjects(Object... objects) {
		// Stores the varargs array as passed; a call with no arguments stores an empty array, not
		// null.
		this.objects = objects;
	}

	public Object[] getObjects() {
		return objects;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityID) {
		this.activityId = activityID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public int getActiveImageResourceId() {
		return activeImageResourceId;
	}

	public void setActiveImageResourceId(int activeImageIconResourceId) {
		this.activeImageResourceId = activeImageIconResourceId;
	}
}
