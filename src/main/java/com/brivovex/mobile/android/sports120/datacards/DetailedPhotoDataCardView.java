/*
 * Detailed photo card view that shows the card's large image and a credit line in place of the
 * small image and caption. Every constructor turns on the detailed flag.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.PhotoCard;

/**
 * {@link DataCardView} for {@link PhotoCard}.
 *
 */
public class DetailedPhotoDataCardView extends PhotoDataCardView {

    /**
     * {@inheritDoc}
     */
    public DetailedPhotoDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDetailedView(true);
    }

    /**
     * {@inheritDoc}
     */
    public DetailedPhotoDataCardView(Context context) {
        super(context);
        setDetailedView(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        if (inflatedView != null) {

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_detailedphoto_datacard;
    }

    @Override
    public void bindCard(PhotoCard card) {
        if (card != null) {
            // The large image URL is used here, where the list view uses the small one.
            setImage(card.getLargeImageUrl());
            // A single space is blank after trimming, so with no usable credit setCaption hides
            // the caption view. For example, credit " Staff " gives the credit label, a space,
            // then "Staff".
            String caption = " ";
            if (card.getPhotoCredit() != null && card.getPhotoCredit().trim().length() != 0) {
                caption =
                        context.getResources().getString(R.string.label_credit) + " "
                                + card.getPhotoCredit().trim();
            }
            setCaption(caption);
        }
    }
}
