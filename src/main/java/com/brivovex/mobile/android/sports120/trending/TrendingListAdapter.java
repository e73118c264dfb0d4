/*
 * List adapter for trending rows with a single row type. Each row is inflated from item_keyword,
 * and its TextView is cached in a KeyWordViewHolder stored as the view's tag. getView fills that
 * TextView with the item's display name, reusing recycled views instead of inflating again.
 */
package com.brivovex.mobile.android.sports120.trending;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.holders.KeyWordViewHolder;
import com.brivovex.mobile.android.sports120.model.TrendingModel;

import java.util.List;

public class TrendingListAdapter extends BaseListAdapter<TrendingModel> {

    private static final int TYPE_KEYWORD = 0;
    private static final int TYPE_OTHER = 1;

    public TrendingListAdapter(Context context,
                               List<TrendingModel> objects) {
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrendingModel keyword_obj = getItem(position);
        // Only a view the list has not handed back for reuse is inflated; a recycled view already
        // carries its holder tag.
        if (convertView == null) {
            int type = getItemViewType(position);
            convertView = getInflatedLayoutForType(type);
        }

        if (convertView != null) {
            KeyWordViewHolder keywordView = (KeyWordViewHolder) convertView
                    .getTag();
            // If the holder or the item is null, the row keeps whatever text the view already
            // shows.
            if (keywordView != null && keyword_obj != null) {
                keywordView.keywordText.setText(keyword_obj.getDisplayName());

            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to the keyword row type, matching the single type reported by
        // getViewTypeCount.
        return TYPE_KEYWORD;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getInflatedLayoutForType(int type) {
        LayoutInflater inflater = LayoutInflater.from(getCtx());
        KeyWordViewHolder viewHolder = new KeyWordViewHolder();
        View convertView = null;

        if (inflater != null) {
            // The row is inflated with no parent, so layout parameters declared on the layout's
            // root element are not applied.
            convertView = inflater.inflate(
                    R.layout.item_keyword, null);
            if (convertView != null) {
                // find and assign all of the views to the viewholder object
                viewHolder.keywordText = (TextView) convertView
                        .findViewById(R.id.tv_keyword);

                // save the view holder as a tag on the convertview
                // for later access
                convertView.setTag(viewHolder);
            }
        }

        return convertView;
    }
}
