/*
 * Shows one info card on its own. The card travels in the fragment arguments, and the view it
 * binds into is the detailed info view.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.InfoCard;

/**
 * {@link Fragment} to show an {@link InfoCard} object.
 *
 */
public class InfoCardFragment extends DataCardFragment {

    /**
     * The card is put into the arguments as a Parcelable under "datacard".
     */
    public static InfoCardFragment newInstance(DataCard datacard) {
        InfoCardFragment datacardFrag = new InfoCardFragment();
        Bundle args = new Bundle();
        args.putParcelable("datacard", datacard);
        datacardFrag.setArguments(args);
        return datacardFrag;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.brivovex.mobile.android.sports120.datacards.DataCardFragment#createView(android.content.Context
     * )
     */
    @Override
    protected View createView(Context context) {
        // bindView casts the root view back to this type and the card to InfoCard, so the view
        // created here must stay in step with that cast.
        return new DetailedInfoDataCardView(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.brivovex.mobile.android.sports120.datacards.DataCardFragment#bindView()
     */
    @Override
    protected void bindView() {
        ((DetailedInfoDataCardView) getRootView()).bindCard((InfoCard) card);
    }

}
