/*
 * Abstract list adapter over a list of items that can also carry DFP ad rows. The constructor
 * loads the ad config, takes the ad spacing from it when positive, and lets subclasses merge ads
 * into the list through the hooks isDfpAdsEnabled and updateItemsWithAds, which by default are off
 * and return null. updateAdapterItems runs the same hooks when a new list arrives and then
 * notifies the view. Subclasses supply view types, inflation and getView.
 */
package com.brivovex.mobile.android.sports120;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.ads.DfpAdsConfig;
import com.brivovex.mobile.android.sports120.ads.DfpAdsListener;
import com.brivovex.mobile.android.sports120.ads.DfpAdsUtil;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;

import java.util.List;

public abstract class BaseListAdapter<ITEM> extends BaseAdapter implements DfpAdsListener {

	/**
	 * The list is held by reference, so remove changes the caller's list too.
	 */
	private Context ctx;
	private List<ITEM> items;
    private boolean scrollToTopOnUpdate = false;

    //for ads
    protected final static int ROW_ADS = 2;
    /**
     * Default ad spacing, replaced by the config's spacing when that is positive.
     */
    public int ADS_POS = 3;
    protected DfpAdsConfig mDfpAdsConfig;

	public BaseListAdapter(Context context, List<ITEM> objects) {
		super();
		ctx = context;
		items = objects;

        try
        {
            mDfpAdsConfig = ExtrasHelper.getDfpAdsConfig(ctx, "dfpAdsSetUp", context.getString(R.string.android_market));

            // A spacing of 0 (key missing) keeps the default, since the adapters divide by it.
            if(mDfpAdsConfig != null && mDfpAdsConfig.getAdSpacing() > 0) {
                ADS_POS = mDfpAdsConfig.getAdSpacing();
            }
        } catch (Exception e)
        {
            LogHelper.error("BaseListAdapter", "Error getting DfpAds extras setting");
        }

        // These hooks run from the constructor, so an override runs before the subclass's own
        // fields are assigned.
        if (isDfpAdsEnabled()) {
            List<ITEM> newItems = updateItemsWithAds(items);
            // Swaps and notifies only when the hook returned a different, non-null list; the
            // default null keeps the original items.
            if(newItems != null && newItems != items) {
                items = newItems;
                BaseListAdapter.this.notifyDataSetChanged();
            }
        }
	}

	public BaseListAdapter(Context context, List<ITEM> objects, boolean scrollToTopOnUpdate) {
		// Runs the two-argument constructor first, including the ad setup.
		this(context, objects);
		this.scrollToTopOnUpdate = scrollToTopOnUpdate;
	}
	
	public boolean isScrollToTopOnUpdate() {
		return scrollToTopOnUpdate;
	}
	
	@Override
	public int getCount() {
		// Counts ad rows too when ads were merged into the list.
		return items.size();
	}

	@Override
	public ITEM getItem(int position) {
	    return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when items before it are removed.
		return position;
	}

	public Context getContext() {
		return ctx;
	}

	public void remove(ITEM object) {
	    if (items != null) {
	        // Removes the first element equal to the object, then refreshes the view.
	        items.remove(object);
	        notifyDataSetChanged();
	    }
	}
	
	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}

    public List<ITEM> updateItemsWithAds(List<ITEM> items)
    {
        //for future. let each list to definitely refresh the list
        return null;
    }

    //Adaptor using this support should use this method to update adaptor
    public boolean isDfpAdsEnabled() {
        return false;
    }

    //inheritor should implement the logic to do partial refresh only
    @Override
    public void onDfpAdsLoaded() {
    }

    public Context getCtx() {
        return ctx;
    }

    public List<ITEM> getAllItems() {
        return items;
    }

    public void updateAdapterItems(List<ITEM> items) {
        // Null or the same list reference is ignored, so a caller that changed the current list in
        // place must call notifyDataSetChanged itself.
        if (items != null && items != this.items) {

            if (isDfpAdsEnabled()) {
                this.items = updateItemsWithAds(items);
                // Falls back to the raw list when the hook returns null, as the default does.
                if(this.items == null) this.items = items;
            } else {
                this.items = items;
            }

            notifyDataSetChanged();
        }
    }

    //to give a quick and free ad as fallback, has to tell which two level the add shall be under
    public View getDefaultDfpAdsView(String level2) {
       // Passes this adapter as the DfpAdsListener, with level2 naming the ad's second level.
       return DfpAdsUtil.getDfPView(getCtx(), this, mDfpAdsConfig, level2);
    }

    public DfpAdsConfig getAdsConfig() {
        return mDfpAdsConfig;
    }

    @Override
    public abstract int getViewTypeCount();

	@Override
	public abstract int getItemViewType(int position);

	public abstract View getInflatedLayoutForType(int type);
	
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
