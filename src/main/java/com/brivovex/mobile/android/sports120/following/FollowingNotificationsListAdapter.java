/*
 * Binds each followed topic to a row with a name label and an on/off switch, and writes each
 * switch change back into that topic's subscribed flag. getInflatedLayoutForType builds a row and
 * stores a NotificationHolder in its tag; getView reads that holder to fill in the row, whether
 * the row is new or recycled. The notificationsEnabled flag decides whether the switches can be
 * toggled.
 */
package com.brivovex.mobile.android.sports120.following;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.holders.NotificationHolder;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.util.TypefaceSpan;

import java.util.List;

public class FollowingNotificationsListAdapter extends BaseListAdapter<FollowTopic> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    /**
     * Applied to every switch in getView; the setter does not notify the list, so rows already on
     * screen show a change only when they are bound again.
     */
    private boolean notificationsEnabled;

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public FollowingNotificationsListAdapter(Context ctx, List<FollowTopic> objects, boolean enabled) {
        super(ctx, objects);
        notificationsEnabled = enabled;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Final because the switch listener captures it, so a toggle writes into this same
        // FollowTopic object.
        final FollowTopic item = getItem(position);

        if (convertView == null) {
            int type = getItemViewType(position);
            convertView = getInflatedLayoutForType(type);
        }

        if (convertView != null) {
            // The holder comes from the tag set in getInflatedLayoutForType; if the holder or the
            // item is null, the row is returned without being filled in.
            NotificationHolder nh = (NotificationHolder) convertView.getTag();
            if(nh != null && item != null) {
                nh.notificationSwitch.setEnabled(notificationsEnabled);
                nh.notificationText.setText(TypefaceSpan.applyTypeface(getCtx(),item.getName(),TypefaceSpan.REGULAR_FONT));
                // A recycled row's old listener is dropped first, so setting this row's state does
                // not write it to the topic the row showed before.
                nh.notificationSwitch.setOnCheckedChangeListener(null);
                nh.notificationSwitch.setChecked(item.isSubscribed());
                nh.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Only the in-memory topic is changed here; nothing is sent to a service.
                        item.setSubscribed(isChecked);
                    }
                });
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type, any recycled row was built by getInflatedLayoutForType and so
        // carries a NotificationHolder.
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    };

    @Override
    public View getInflatedLayoutForType(int type) {
        LayoutInflater inflater = LayoutInflater.from(getCtx());
        NotificationHolder notificationHolder = new NotificationHolder();
        View view = null;
        if (inflater != null) {
            // Because no parent is passed, the layout_ attributes on the layout's root view are
            // not applied.
            view = inflater.inflate(R.layout.item_notification_following, null);
            if (view != null) {
                notificationHolder.notificationSwitch = (Switch) view.findViewById(R.id.s_item);
                notificationHolder.notificationText = (TextView) view.findViewById(R.id.tv_item);

                view.setTag(notificationHolder);
            }
        }

        // Null if inflation failed, in which case getView also returns null.
        return view;
    }

}
