/*
 * Shows one quote card on its own. The card travels in the fragment arguments, and the view it
 * binds into is the detailed quote view.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.QuoteCard;

/**
 * {@link Fragment} to show an {@link QuoteCard} object.
 * 
 */
public class QuoteCardFragment extends DataCardFragment {

    /**
     * The card is put into the arguments as a Parcelable under "datacard".
     */
    public static QuoteCardFragment newInstance(DataCard datacard) {
        QuoteCardFragment datacardFrag = new QuoteCardFragment();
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
        // bindView casts the root view back to this type and the card to QuoteCard, so the created
        // view and that cast must agree.
        return new DetailedQuoteDataCardView(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brivovex.mobile.android.sports120.datacards.DataCardFragment#bindView()
     */
    @Override
    protected void bindView() {
        ((DetailedQuoteDataCardView) getRootView()).bindCard((QuoteCard) card);
    }

}
