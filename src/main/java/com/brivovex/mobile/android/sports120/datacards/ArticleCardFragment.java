package com.brivovex.mobile.android.sports120.datacards;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.model.ArticleCard;
import com.brivovex.mobile.android.sports120.model.DataCard;

/**
 * Hosts one article card; tapping the card's detail area opens the article URL in whatever app
 * handles a VIEW intent.
 */
public class ArticleCardFragment extends DataCardFragment implements DetailedArticleDataCardView.ArticleCardHandler {

    public static final String TAG = ArticleCardFragment.class.getSimpleName();

    // Use this method instead of new Instance
    public static ArticleCardFragment newInstance(DataCard datacard) {
        // Instantiate it
        ArticleCardFragment datacardFrag = new ArticleCardFragment();

        Bundle args = new Bundle();
        // The "datacard" key must match the one DataCardFragment.onCreateView reads, or
        // onCreateView throws.
        args.putParcelable("datacard", datacard);

        datacardFrag.setArguments(args);

        return datacardFrag;
    }

    @Override
    protected View createView(Context context) {
        return new DetailedArticleDataCardView(context, this);
    }

    @Override
    protected void bindView() {
        ((DetailedArticleDataCardView) getRootView()).bindCard((ArticleCard) card);

    }

    @Override
    public void onClick() {

    }

    @Override
    public void onDetailClick() {
        // Returns without doing anything when there is no card, no URL, or the fragment is
        // detached, since startActivity needs an attached activity.
        if (card == null || ((ArticleCard) card).getUrl() == null || getActivity() == null)
            return;

        String weburl = ((ArticleCard) card).getUrl();

        // Only a null URL is filtered; an empty or malformed string is still parsed and handed to
        // the intent, and a URL no installed app handles is logged instead of crashing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weburl)));
        } catch (ActivityNotFoundException e) {
            LogHelper.error(TAG, "No app handles the article url " + weburl, e);
        }
    }
}
