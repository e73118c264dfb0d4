/*
 * Binds a QuoteCard onto the item_quote_datacard layout. After the superclass inflates the layout,
 * inflateLayout looks up the social icon, avatar, name and body views. bindCard then pushes the
 * card's image URL, title and text through the setters. Every setter checks its view for null
 * first, so a layout without one of these ids only leaves that part unfilled.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.QuoteCard;

public class QuoteDataCardView extends DataCardView<QuoteCard> {
    protected ImageView avatarView;

    private TextView titleView;

    private TextView quoteView;

    public QuoteDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuoteDataCardView(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        // The superclass call comes first because the lookups below read inflatedView afterwards;
        // if it is null, every view field stays null and the setters do nothing.
        super.inflateLayout();
        if (inflatedView != null) {
            socialIcon = (ImageView) inflatedView.findViewById(R.id.iv_social_icon);
            avatarView = (ImageView) inflatedView.findViewById(R.id.iv_avatar);
            titleView = (TextView) inflatedView.findViewById(R.id.tv_user_name);
            quoteView = (TextView) inflatedView.findViewById(R.id.tv_txt_body);
        }
    }

    public void setSocialIcon(int resourceId) {
        if (socialIcon != null) {
            socialIcon.setImageResource(resourceId);
        }
    }

    /**
     * A null, empty or whitespace-only URL such as "  " never reaches imageLoader; the placeholder
     * drawable is set instead, so the avatar slot is always given an image when the view exists.
     */
    public void setAvatar(final String url) {
        if (avatarView != null && url != null && url.trim().length() != 0) {
            imageLoader.displayImage(url, avatarView);
        }
        else {
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.place_holder_icon_white);
            }
        }
    }

    /**
     * A null name leaves whatever text the view already had.
     */
    public void setTitle(final String name) {
        if (titleView != null && name != null) {
            titleView.setText(name);
        }
    }

    /**
     * For example " Go team " is shown as "Go team" wrapped in double quotes after trimming. Null
     * text writes a single space, which clears any earlier quote.
     */
    public void setQuote(final String text) {
        // wrap the quote in leading and trailing quotation marks
        if (quoteView != null && text != null) {
            quoteView.setText("\"" + text.trim() + "\"");
        }
        else if (quoteView != null) {
            quoteView.setText(" ");
        }
    }

    @Override
    public void bindCard(final QuoteCard quotecard) {
        if (quotecard != null) {
            setAvatar(quotecard.getImageUrl());
            setTitle(quotecard.getTitle());
            setQuote(quotecard.getText());
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_quote_datacard;
    }

}
