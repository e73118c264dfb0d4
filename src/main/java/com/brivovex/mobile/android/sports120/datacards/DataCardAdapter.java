/*
 * Feeds a mixed list of data cards into a list view that uses seven view types. getItemViewType
 * maps each card's class to a type code. getInflatedLayoutForType builds a row only when no
 * recycled view is passed in, and bindView fills the row for that type. Ad rows come from the base
 * adapter's DFP helper and have their ad loaded rather than bound. The tweet-to-120 row is a plain
 * inflated layout that takes no card data.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.AdCard;
import com.brivovex.mobile.android.sports120.model.ArticleCard;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.InfoCard;
import com.brivovex.mobile.android.sports120.model.PhotoCard;
import com.brivovex.mobile.android.sports120.model.QuoteCard;
import com.brivovex.mobile.android.sports120.model.TweetCard;
import com.brivovex.mobile.android.sports120.model.TweetTo120Card;
import com.brivovex.mobile.android.sports120.util.OnSwipeTouchListener;

import java.util.List;

public class DataCardAdapter<DATACARD extends DataCard> extends BaseListAdapter<DATACARD> {

    /**
     * The list view recycles rows by these codes, so they must run from 0 to TYPE_COUNT - 1. A new
     * card type needs a new code, a larger TYPE_COUNT, and cases in getItemViewType,
     * getInflatedLayoutForType and bindView.
     */
    private static final int TYPE_TWITTER = 0;
    private static final int TYPE_QUOTE = 1;
    private static final int TYPE_PHOTO = 2;
    private static final int TYPE_ARTICLE = 3;
    private static final int TYPE_INFO = 4;
    private static final int TYPE_TWEET_TO_120 = 5;
    private static final int TYPE_AD = 6;
    private static final int TYPE_COUNT = 7;

    private final OnSwipeTouchListener swipeListener;

    public DataCardAdapter(Context context, List<DATACARD> objects, OnSwipeTouchListener swipeListener) {
        super(context, objects, true);

        this.swipeListener = swipeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DATACARD item = getItem(position);

        // A recycled convertView handed in by the list view is already of this position's type, so
        // it can be bound directly without rebuilding.
        int type = getItemViewType(position);

        if (convertView == null) {
            convertView = getInflatedLayoutForType(type);
        }

        // The factory returns null for a type it has no case for, and binding is then skipped.
        if (convertView != null) {
            bindView(convertView, type, item);
        }

        if (parent != null) {
            // Reapplied on every getView call, so the parent list keeps the same swipe listener
            // the adapter was given.
            parent.setOnTouchListener(swipeListener);
        }

        return convertView;
    }

    /**
     * TYPE_TWEET_TO_120 falls to the default branch, because its inflated layout is not a
     * DataCardView and shows no card fields.
     */
    private void bindView(View view, int type, DATACARD item) {
        switch (type) {

            case TYPE_QUOTE:
                ((DataCardView) view).bindCard(item);
                break;

            case TYPE_TWITTER:
                ((DataCardView) view).bindCard(item);
                break;

            case TYPE_PHOTO:
                ((DataCardView) view).bindCard(item);
                break;

            case TYPE_ARTICLE:
                ((DataCardView) view).bindCard(item);
                break;

            // Ad rows load the ad into their view rather than binding through DataCardView. Without
            // a DFP config (extras not loaded yet) the row holds no ad view and keeps its
            // placeholder.
            case TYPE_AD:
                AdCard adCard = (AdCard) item;
                if (getAdsConfig() != null) {
                    adCard.loadAd(view);
                }
                break;

            case TYPE_INFO:
                ((DataCardView) view).bindCard(item);
                break;

            default:
                break;
        }


    }

    @Override
    public int getItemViewType(int position) {

        // Null items and any card class not tested below fall back to the Twitter type, so they
        // get a TwitterDataCardView. The checks run in order and the first instanceof match wins,
        // so a subclass of an earlier class takes that earlier type.
        int type = TYPE_TWITTER;

        DATACARD item = getItem(position);
        if (item == null)
            return type;

        if (item instanceof TweetCard) {
            type = TYPE_TWITTER;
        } else if (item instanceof QuoteCard) {
            type = TYPE_QUOTE;
        } else if (item instanceof PhotoCard) {
            type = TYPE_PHOTO;
        } else if (item instanceof ArticleCard) {
            type = TYPE_ARTICLE;
        } else if (item instanceof InfoCard) {
            type = TYPE_INFO;
        } else if (item instanceof TweetTo120Card) {
            type = TYPE_TWEET_TO_120;
        } else if (item instanceof AdCard) {
            type = TYPE_AD;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getInflatedLayoutForType(int type) {

        View view = null;

        switch (type) {
            case TYPE_TWITTER:
                view = new TwitterDataCardView(getCtx());
                break;
            case TYPE_QUOTE:
                view = new QuoteDataCardView(getCtx());
                break;

            case TYPE_ARTICLE:
                view = new ArticleDataCardView(getCtx());
                break;

            case TYPE_PHOTO:
                view = new PhotoDataCardView(getCtx());
                break;

            case TYPE_TWEET_TO_120:
                // The layout is inflated with no parent, so the layout attributes on the XML root
                // are not applied to the returned view.
                view = LayoutInflater.from(getCtx()).inflate(R.layout.item_tweet_to_120_card, null);
                break;
            case TYPE_INFO:
                view = new InfoDataCardView(getCtx());
                break;
            case TYPE_AD:
                // The "datacard" string is passed as is to the base adapter's ad-view helper.
                view = super.getDefaultDfpAdsView("datacard");
                break;

            default:
                break;
        }

        return view;
    }

}
