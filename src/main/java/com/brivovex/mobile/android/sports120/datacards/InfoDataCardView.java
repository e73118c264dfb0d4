/*
 * Card view for info cards that shows the card's description in a body text view. It also lets
 * callers set a social icon image. Subclasses change the layout through getLayoutId, and the
 * lookups here run on whichever layout is inflated.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.InfoCard;

/**
 * {@link DataCardView} for {@link InfoCard}.
 *
 */
public class InfoDataCardView extends DataCardView<InfoCard> {

    /**
     * {@inheritDoc}
     */
    public InfoDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public InfoDataCardView(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        if (inflatedView != null) {

            // Both lookups run only after a successful inflation. Until then the setters below do
            // nothing, because of their null checks.
            socialIcon = (ImageView) inflatedView.findViewById(R.id.iv_social_icon);
            bodyView = (TextView) inflatedView.findViewById(R.id.tv_txt_body);
        }
    }

    /**
     * Does nothing when the layout has no iv_social_icon view.
     */
    public void setSocialIcon(int resourceId) {
        if (socialIcon != null) {
            socialIcon.setImageResource(resourceId);
        }
    }


    public void setText(String socialText) {
        // The text is trimmed before display. Null text shows a single space, which clears any
        // earlier text when the view is reused.
        if (bodyView != null && socialText != null) {
            bodyView.setText(socialText.trim());
        } else if (bodyView != null) {
            bodyView.setText(" ");
        }

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void bindCard(InfoCard card) {
        if (card != null) {
            // Only the description is bound, and a null card leaves the view unchanged.
            setText(card.getDescription());
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_info_datacard;
    }

    private TextView bodyView;
}
