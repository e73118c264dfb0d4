package com.brivovex.mobile.android.sports120.scores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.extras.Topic;
import com.brivovex.mobile.android.sports120.holders.KeyWordViewHolder;

import java.util.List;

/**
 * Every row uses the single item_keyword layout, holding a KeyWordViewHolder in the view tag.
 */
public class ScoreTopicsListAdapter extends BaseListAdapter<Topic> {

    private final static int VIEW_TYPE_DEFAULT = 0;
    private final static int VIEW_TYPE_ALT = 1;

    /**
     *  The constructor takes in a context and a list of topics
     * @param context The base context
     * @param objects The list of topics
     */
    public ScoreTopicsListAdapter(Context context, List<Topic> objects) {
        super(context, objects);
    }


    /**
     * This method returns the view for a particular index in the listview.
     * It also takes care of the view holder optimization
     *
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Topic topic = getItem(position);
        int type = getItemViewType(position);

        //null check and else inflate the view
        if (convertView == null) {
            // The view is inflated only when no recycled view is available; inflation returns null
            // when no inflater exists, and null is then returned as-is.
            convertView = getInflatedLayoutForType(type);
        }

        if (convertView != null) {
            // Relies on the tag set in getInflatedLayoutForType; a recycled view without that
            // holder is returned unchanged.
            KeyWordViewHolder holder = (KeyWordViewHolder) convertView.getTag();
            if (holder != null && topic != null) {
                holder.keywordText.setText(topic.getDisplayName());
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

            // There is only one row type; if more are added, getViewTypeCount must grow to match,
            // or view recycling hands back the wrong layout.
            return VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getViewTypeCount() {
        return 1;

    }

    /**
     * Inflates the layout for a given type
     *
     * @param type int that represents one of the view types available
     * @return the requested view or null
     */
    public View getInflatedLayoutForType(int type) {
        View container = null;
        LayoutInflater inflater = LayoutInflater.from(getCtx());
        KeyWordViewHolder holder = new KeyWordViewHolder();

        if (inflater != null) {
            switch(type) {
                case VIEW_TYPE_DEFAULT:
                default:
                    // A null parent means no parent layout params reach the root view.
                    container = inflater.inflate(R.layout.item_keyword, null);
                    if (container != null) {
                        holder.keywordText = (TextView) container.findViewById(R.id.tv_keyword);
                        // The holder is attached so getView can find the TextView again without
                        // another lookup.
                        container.setTag(holder);
                    }
                    break;
            }
        }

        return container;
    }

}
