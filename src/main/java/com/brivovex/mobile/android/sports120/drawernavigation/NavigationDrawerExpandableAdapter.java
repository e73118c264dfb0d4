/*
 * Feeds a two-level ExpandableListView from a list of NavigationDrawerItem objects. Each top-level
 * item is a group, and its getChildren() list supplies that group's rows. Every group row uses the
 * drawer_item layout and shows either a divider or a titled entry, depending on the group view
 * type. Child rows are inflated from drawer_child_item. Both kinds of row compare the item's
 * activity id with the adapter's activityId, set through setActivityId, to draw the current screen
 * as active. Neither setter triggers a redraw by itself.
 */
package com.brivovex.mobile.android.sports120.drawernavigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;

import java.util.List;

public class NavigationDrawerExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * View types handed to the list; they must stay within 0 to getGroupTypeCount()-1 so that
	 * recycled group views are matched to the right kind.
	 */
	private static final int TYPE_DIVIDER = 0;
	private static final int TYPE_STANDARD = 1;
	private static final int TYPE_SECTION = 2;
	private static final int TYPE_HEADER = 3;

	private List<NavigationDrawerItem> items;
	private LayoutInflater inflater;

	/**
	 * Activity id of the screen shown now; while it is null, no row is drawn as active.
	 */
	private String activityId;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	/**
	 * Keeps the caller's list reference, not a copy, so later changes to that list show up on the
	 * next redraw; the inflater built here is used only for child rows.
	 */
	public NavigationDrawerExpandableAdapter(Context context, List<NavigationDrawerItem> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public NavigationDrawerItem getChildItem(int groupPosition, int childPosition) {
		return items.get(groupPosition).getChildren().get(childPosition);
	}

	/**
	 * The id is the sum of the two positions, so group 2, child 3 gives 5.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition + childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).getChildren().size();
	}

	/**
	 * All children share one layout, so there is a single child type.
	 */
	@Override
	public int getChildTypeCount() {
		return 1;
	}

	public NavigationDrawerItem getGroupItem(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupTypeCount() {
		// Four kinds, matching the TYPE_ constants 0 to 3 that getGroupType can return.
		return 4;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Item types other than the four known codes fall back to the standard type.
		int type = TYPE_STANDARD;
		NavigationDrawerItem item = getGroupItem(groupPosition);
		if (item.getType() == NavigationDrawerItem.TYPE_DIVIDER) {
			type = TYPE_DIVIDER;
		} else if (item.getType() == NavigationDrawerItem.TYPE_STANDARD) {
			// follow default currently
		} else if (item.getType() == NavigationDrawerItem.TYPE_SECTION) {
			type = TYPE_SECTION;
		} else if (item.getType() == NavigationDrawerItem.TYPE_HEADER) {
			type = TYPE_HEADER;
		}
		return type;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// This inflater comes from the parent's context, not from the field set in the
		// constructor.
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// for now drawer_item is our only group view.
		if (convertView == null) {
			// A recycled view may arrive in either the divider or the standard state, so the
			// branches below set every visibility they rely on instead of assuming a fresh layout.
			convertView = inflater.inflate(R.layout.drawer_item, null);
		}

		NavigationDrawerItem item = getGroupItem(groupPosition);
		int groupType = getGroupType(groupPosition);
		if (groupType == TYPE_DIVIDER) {
			// only the divider
			convertView.findViewById(R.id.drawer_divider).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.drawer_item_standardcontainer).setVisibility(View.GONE);
		} else {
			TextView textView;
			ImageView imageView;
			// standard.
			convertView.findViewById(R.id.drawer_divider).setVisibility(View.GONE);
			convertView.findViewById(R.id.drawer_item_standardcontainer).setVisibility(View.VISIBLE);
			textView = ((TextView) convertView.findViewById(R.id.drawer_item_title));
			imageView = ((ImageView) convertView.findViewById(R.id.drawer_item_image));

			// set text for item.
			textView.setText(item.getName());

			// A resource id of 0 means no icon, and the image is then removed from the layout with
			// GONE.
			if (item.getImageResourceId() != 0) {
				imageView.setBackgroundResource(item.getImageResourceId());
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}

			// The down marker is shown only when the group has children to expand.
			if (item.hasChildren()) {
				convertView.findViewById(R.id.down).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.down).setVisibility(View.GONE);
			}

			// Ids are matched ignoring case, so "Scores" and "scores" both mark the row active; a
			// null on either side never does.
			if (activityId != null && item.getActivityId() != null && activityId.equalsIgnoreCase(item.getActivityId())) {
				convertView.setBackgroundColor(parent.getResources().getColor(R.color.NavDrawerTextColor_Active));
				// The active icon replaces the normal one only when an active icon is set and the
				// normal icon was made visible above.
				if (item.getActiveImageResourceId() != 0 && imageView.getVisibility() == View.VISIBLE) {
					imageView.setBackgroundResource(item.getActiveImageResourceId());
				}
				textView.setTextColor(parent.getResources().getColor(R.color.NavDrawerTextColor));
			} else {
				// Restores the normal background and icon, which a recycled view last drawn as
				// active would otherwise keep.
				convertView.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.navdrawer_primary_item));
				if (item.getImageResourceId() != 0 && imageView.getVisibility() == View.VISIBLE) {
					imageView.setBackgroundResource(item.getImageResourceId());
				}
				textView.setTextColor(parent.getResources().getColor(R.color.NavDrawerTextColor));
			}

		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		NavigationDrawerItem item = getChildItem(groupPosition, childPosition);
		// convertView is not reused here; each call inflates a fresh child row, so no earlier
		// state carries over.
		View drawerView = inflater.inflate(R.layout.drawer_child_item, null);

		TextView textView;
		ImageView imageView;

		textView = (TextView) drawerView.findViewById(R.id.drawer_item_title);
		imageView = (ImageView) drawerView.findViewById(R.id.drawer_item_image);

		textView.setText(item.getName());

		if (item.getImageResourceId() != 0) {
			imageView.setImageResource(item.getImageResourceId());
			imageView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space in the layout, so a child without an icon takes the
			// same room as one with an icon.
			imageView.setVisibility(View.INVISIBLE);
		}

		// Primary children get the primary drawable and the others get the secondary one; the
		// active check below may then replace it with a flat color.
		if (item.isPrimary()) {
			drawerView.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.navdrawer_primary_item));
		} else {
			drawerView.setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.navdrawer_secondary_item));
		}

		if (activityId != null && item.getActivityId() != null && activityId.equalsIgnoreCase(item.getActivityId())) {
			drawerView.setBackgroundColor(parent.getResources().getColor(R.color.NavDrawerTextColor_Active));
			if (item.getActiveImageResourceId() != 0 && imageView.getVisibility() == View.VISIBLE) {
				imageView.setImageResource(item.getActiveImageResourceId());
			}
		}

		return drawerView;

	}

	@Override
	public boolean hasStableIds() {
		// Ids are declared stable, so the list uses getGroupId and getChildId to track rows across
		// data changes.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returns true whenever the group has any child, which holds for every child row the list
		// can show.
		NavigationDrawerItem item = items.get(groupPosition);
		if (item.getChildren().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces the list reference; the rows change only when the list view next rebuilds them.
	 */
	public void setItems(List<NavigationDrawerItem> items) {
		this.items = items;
	}

	public void setActivityId(String activityID) {
		activityId = activityID;
	}

	public String getActivityId() {
		return activityId;
	}
}
