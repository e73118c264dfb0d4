/*
 * Detailed tweet card view that adds retweet, reply, favorite and options buttons and the tweet
 * time. Each button routes through one listener to the matching TweetCardHandler method. Body text
 * and the user handle are parsed as HTML and then linked for web URLs and Twitter entities.
 * Missing or blank avatars fall back to a grey placeholder. bindCard binds the inherited fields
 * first and then formats the time, and needs inflateLayout to have found timeView.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.TweetCard;
import com.brivovex.mobile.android.sports120.twitter.TwitterLinker;
import com.brivovex.mobile.android.sports120.util.DateUtil;

import java.text.ParseException;

/**
 * Detailed {@link TwitterDataCardView} with tweet actions and time.
 *
 */
public class DetailedTwitterDataCardView extends TwitterDataCardView {

    /**
     * {@inheritDoc}
     */
    public DetailedTwitterDataCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDetailedView(true);
    }

    /**
     * {@inheritDoc}
     */
    public DetailedTwitterDataCardView(Context context) {
        super(context);
        setDetailedView(true);
    }

    public DetailedTwitterDataCardView(Context context, TweetCardHandler handler) {
        super(context);
        cardHandler = handler;
        setDetailedView(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        if (inflatedView != null) {
            // Each lookup may return null if the layout lacks that id, and setClickListeners skips
            // those buttons.
            retweetButton = (ImageView) inflatedView.findViewById(R.id.iv_retweet);
            replyButton = (ImageView) inflatedView.findViewById(R.id.iv_reply);
            favoriteButton = (ImageView) inflatedView.findViewById(R.id.iv_fevorite);
            optionsButton = (ImageView) inflatedView.findViewById(R.id.iv_options);
            timeView = (TextView) inflatedView.findViewById(R.id.tv_tweet_time);
            setClickListeners();
        }
    }

    private void setClickListeners() {

        // A single listener tells the buttons apart by view id. Clicks are dropped while no
        // handler is set.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cardHandler != null) {
                    if (v.getId() == R.id.iv_retweet) {
                        cardHandler.onRetweetClick();
                    } else if (v.getId() == R.id.iv_reply) {
                        cardHandler.onReplyClick();
                    } else if (v.getId() == R.id.iv_fevorite) {
                        cardHandler.onFavoriteClick();
                    } else if (v.getId() == R.id.iv_options) {
                        cardHandler.onOptionsClick();
                    }
                }
            }
        };
        if (retweetButton != null) {
            retweetButton.setOnClickListener(onClickListener);
        }

        if (replyButton != null) {
            replyButton.setOnClickListener(onClickListener);
        }

        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(onClickListener);
        }

        if (optionsButton != null) {
            optionsButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setText(String socialText) {
        if (bodyView != null && socialText != null) {
            String text = socialText.trim();
            // The "&nbsp;" entity is stripped before HTML parsing, so it leaves no space in the
            // body.
            text = text.replace("&nbsp;", "");
            bodyView.setText(Html.fromHtml(text));
            Linkify.addLinks(bodyView, Linkify.WEB_URLS);
            TwitterLinker.addTwitterLinks(bodyView, false);
        } else if (bodyView != null) {
            // Null text becomes a single space, which replaces any text the view showed before.
            bodyView.setText(" ");
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSocialAvatar(String urlAvatar) {
        if (avatarView != null && urlAvatar != null && urlAvatar.trim().length() != 0) {
            imageLoader.displayImage(urlAvatar, avatarView);
        } else if (avatarView != null) {
            // Null, empty or all-space URLs all show the grey placeholder.
            avatarView.setImageResource(R.drawable.place_holder_icon_grey);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserHandle(String userHandle) {
        if (userHandleView != null && userHandle != null) {
            // The handle is prefixed before parsing, so "team" shows as "@team". A null handle
            // leaves the view as it was.
            userHandle = "@" + userHandle;
            userHandleView.setText(Html.fromHtml(userHandle));
            Linkify.addLinks(userHandleView, Linkify.WEB_URLS);
            TwitterLinker.addTwitterLinks(userHandleView, false);
        }
    }

    @Override
    public void bindCard(TweetCard card) {
        super.bindCard(card);
        if (card != null && card.getTime() != null) {
            try {
                // The time string is parsed with the pattern "EEE MMM dd HH:mm:ss Z yyyy" and
                // shown as hour, minute and am/pm, then day, short month and year. A string that
                // fails to parse shows "--". A null time leaves the view unchanged.
                timeView.setText(DateUtil.convertDateFormat("EEE MMM dd HH:mm:ss Z yyyy",
                        "h:mm a - d MMM yyyy", card.getTime()));
            } catch (ParseException e) {
                timeView.setText("--");
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_detailedtwitter_datacard;
    }

    /**
     * Required interface that the container should implement.
     */
    public interface TweetCardHandler extends DataCardHandler {
        void onReplyClick();

        void onRetweetClick();

        void onFavoriteClick();

        void onOptionsClick();
    }

    /**
     * Set only by the constructor that takes a handler.
     */
    protected TweetCardHandler cardHandler;

    protected ImageView retweetButton;
    protected ImageView replyButton;
    protected ImageView favoriteButton;
    protected ImageView optionsButton;
    protected TextView timeView;
}
