/*
 * Fragment that shows one tweet card in a DetailedTwitterDataCardView and handles that view's
 * action buttons by passing itself as the TweetCardHandler. Retweet, reply and favourite each
 * start TwitterActivity with the matching action constant and the card's tweet id. A zero id shows
 * a short error toast instead. The card is supplied through the argument bundle by newInstance,
 * and bindView casts it to TweetCard.
 */
package com.brivovex.mobile.android.sports120.datacards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.TweetCard;
import com.brivovex.mobile.android.sports120.twitter.TwitterActivity;

public class TweetCardFragment extends DataCardFragment implements DetailedTwitterDataCardView.TweetCardHandler {

    /**
     * create a fragment instance with data card set as its argument.
     * 
     * @param datacard the datacard to set.
     * @return fragment instance.
     */
    public static TweetCardFragment newInstance(DataCard datacard) {
        TweetCardFragment datacardFrag = new TweetCardFragment();
        Bundle args = new Bundle();
        // The card is stored as a Parcelable under "datacard" in the arguments, which are kept
        // with the fragment when it is recreated.
        args.putParcelable("datacard", datacard);
        datacardFrag.setArguments(args);
        return datacardFrag;
    }

    @Override
    protected View createView(Context context) {
        return new DetailedTwitterDataCardView(context, this);
    }
    
    /**
     * Expects the root view to come from createView and the card to be a TweetCard; either cast
     * throws otherwise.
     */
    @Override
    protected void bindView() {
        ((DetailedTwitterDataCardView) getRootView()).bindCard((TweetCard) card);
    }

    /**
     * Taps on the card body and on the options button have no effect in this fragment.
     */
    @Override
    public void onClick() {

    }

    @Override
    public void onRetweetClick() {
        // A tweet id of 0 is treated as missing, so no activity is started and the toast is shown;
        // reply and favourite follow the same rule.
        long tweetid = ((TweetCard) card).getTweetId();
        if (tweetid != 0) {
            Intent intent = TwitterActivity.createIntent(getActivity(), TwitterActivity.ACTION_RETWEET, tweetid);
            startActivity(intent);
        }
        else {
            showPostError();
        }
    }

    @Override
    public void onReplyClick() {
        long tweetid = ((TweetCard) card).getTweetId();
        if (tweetid != 0) {
            Intent intent = TwitterActivity.createIntent(getActivity(), TwitterActivity.ACTION_REPLY, tweetid);
            startActivity(intent);
        }
        else {
            showPostError();
        }
    }

    @Override
    public void onFavoriteClick() {
        long tweetid = ((TweetCard) card).getTweetId();
        if (tweetid != 0) {
            Intent intent = TwitterActivity.createIntent(getActivity(), TwitterActivity.ACTION_FAVORITE, tweetid);
            startActivity(intent);
        }
        else {
            showPostError();
        }
    }

    @Override
    public void onOptionsClick() {

    }
    
    private void showPostError() {
        Toast.makeText(getActivity(), R.string.could_not_post_to_twitter, Toast.LENGTH_SHORT).show();
    }

}
