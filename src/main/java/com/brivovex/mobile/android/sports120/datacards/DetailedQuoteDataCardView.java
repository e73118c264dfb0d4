/*
 * Detailed quote card view with its own layout. It shows a white placeholder in place of an avatar
 * that is missing or blank.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;

import com.brivovex.mobile.android.sports120.R;

/**
 * Detailed {@link QuoteDataCardView}.
 *
 */
public class DetailedQuoteDataCardView extends QuoteDataCardView {

    /**
     * {@inheritDoc}
     */
    public DetailedQuoteDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * {@inheritDoc}
     */
    public DetailedQuoteDataCardView(Context context) {
        super(context);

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
    public void setAvatar(String urlAvatar) {
        // A URL made only of spaces counts as missing, so the placeholder is shown instead of a
        // load being attempted.
        if (avatarView != null && urlAvatar != null && urlAvatar.trim().length() != 0) {
            imageLoader.displayImage(urlAvatar, avatarView);
        } else if (avatarView != null) {
            avatarView.setImageResource(R.drawable.place_holder_icon_white);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_detailedquote_datacard;
    }
}
