/*
 * Card view for a tweet in the item_twitter_datacard layout. After the superclass inflates the
 * layout, inflateLayout finds the social icon, avatar, user name, handle and body views. bindCard
 * then fills them from a TweetCard. Null values leave earlier text in place, and a missing avatar
 * URL shows a placeholder image.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.TweetCard;

public class TwitterDataCardView extends DataCardView<TweetCard> {
    protected ImageView avatarView;
    protected TextView userNameView;
    protected TextView userHandleView;
    protected TextView bodyView;


    public TwitterDataCardView(Context context) {
        super(context);
    }

    public TwitterDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        // The superclass call must run first because the lookups read inflatedView; if it is null,
        // every field stays null and the setters do nothing.
        super.inflateLayout();
        if (inflatedView != null) {
            socialIcon = (ImageView) inflatedView.findViewById(R.id.iv_social_icon);
            avatarView = (ImageView) inflatedView.findViewById(R.id.iv_social_avatar);
            userNameView = (TextView) inflatedView.findViewById(R.id.tv_social_user_name);
            userHandleView = (TextView) inflatedView.findViewById(R.id.tv_social_user_handle);
            bodyView = (TextView) inflatedView.findViewById(R.id.tv_social_txt_body);
        }
    }

    public void setSocialIcon(int resourceId) {
        if (socialIcon != null) {
            socialIcon.setImageResource(resourceId);
        }
    }

    public void setSocialAvatar(final String urlAvatar) {
        // A null or whitespace-only URL skips imageLoader and sets the placeholder drawable, so
        // the avatar slot is always set when the view exists.
        if (avatarView != null && urlAvatar != null && urlAvatar.trim().length() != 0) {
            imageLoader.displayImage(urlAvatar, avatarView);
        }
        else {
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.place_holder_icon_white);
            }
        }
    }

    public void setUserName(final String username) {
        if (userNameView != null && username != null) {
            userNameView.setText(username);
        }
    }

    public void setUserHandle(final String socialHandle) {
        if (userHandleView != null && socialHandle != null) {
            userHandleView.setText("@" + socialHandle);
        }
    }

    /**
     * The text is parsed as HTML, so markup and entities are rendered; for example "Go&nbsp;team"
     * displays as "Goteam". Null text leaves the earlier body.
     */
    public void setText(final String socialText) {
        if (bodyView != null && socialText != null) {
            // "&nbsp;" entities are removed before Html.fromHtml, not turned into spaces.
            bodyView.setText(Html.fromHtml(socialText.replace("&nbsp;", "")));
        }
    }

    @Override
    public void bindCard(final TweetCard card) {
        // A null card leaves every field unchanged.
        if (card != null) {
            setText(card.getText());
            setUserHandle(card.getUserHandle());
            setUserName(card.getUsername());
            setSocialAvatar(card.getImageUrl());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_twitter_datacard;
    }

}
