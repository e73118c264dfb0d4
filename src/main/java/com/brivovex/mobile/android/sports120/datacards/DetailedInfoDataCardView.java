/*
 * Supplies the detailed info layout through getLayoutId. The view lookups and the binding of the
 * card description are inherited unchanged from InfoDataCardView.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;

import com.brivovex.mobile.android.sports120.R;

/**
 * Detailed {@link InfoDataCardView}.
 *
 */
public class DetailedInfoDataCardView extends InfoDataCardView {

    /**
     * {@inheritDoc}
     */
    public DetailedInfoDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public DetailedInfoDataCardView(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see com.brivovex.mobile.android.sports120.datacards.InfoDataCardView#getLayoutId()
     */
    @Override
    protected int getLayoutId() {
        // InfoDataCardView looks up iv_social_icon and tv_txt_body in the inflated layout.
        return R.layout.item_detailedinfo_datacard;
    }

}
