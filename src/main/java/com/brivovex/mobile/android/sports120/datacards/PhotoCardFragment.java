/*
 * Shows one photo card on its own. The card travels in the fragment arguments, and the view it
 * binds into is the detailed photo view.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.PhotoCard;

/**
 * {@link Fragment} to show a {@link PhotoCard} object.
 *
 */
public class PhotoCardFragment extends DataCardFragment {

    /**
     * The card is put into the arguments as a Parcelable under "datacard".
     */
    public static PhotoCardFragment newInstance(DataCard datacard) {
        PhotoCardFragment datacardFrag = new PhotoCardFragment();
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
        // bindView casts the root view back to this type and the card to PhotoCard, so this view
        // type and that cast must match.
        return new DetailedPhotoDataCardView(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.brivovex.mobile.android.sports120.datacards.DataCardFragment#bindView()
     */
    @Override
    protected void bindView() {
        ((DetailedPhotoDataCardView) getRootView()).bindCard((PhotoCard) card);

    }
}
