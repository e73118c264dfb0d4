/*
 * Launches a fullscreen screen that posts to Twitter through a web-intent fragment. Callers build
 * the launch intent with a createIntent method. onCreate reads and validates the extras into
 * fields. onPostCreate then reads those fields to choose the matching fragment factory and attach
 * the fragment. onResume and onPause start and pause two analytics SDKs in pairs.
 */
package com.brivovex.mobile.android.sports120.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.brivovex.mobile.android.sports120.R;
import com.comscore.analytics.comScore;

/**
 * Activity hosting a {@link TwitterWebIntentFragment} to retweet, reply to or favorite an existing tweet, or to
 * compose a new tweet with text and hashtags.
 * <p/>
 * Create the launch intent with one of the createIntent methods. Retweet, reply and favorite require a tweetId; if it
 * is missing an error message is shown and the activity finishes.
 */
public class TwitterActivity extends FragmentActivity {

    public static final String EXTRA_TWEET_ID = "TweetId";
    public static final String EXTRA_TWEET_ACTION = "TweetAction";

    public static final int ACTION_RETWEET = 101;
    /**
     * The codes run 101, 102, 103 and 104, so none is 0. That lets a 0 read from getIntExtra mean
     * that no action was given. The fragment uses its own separate set of codes.
     */
    public static final int ACTION_REPLY = ACTION_RETWEET + 1;
    public static final int ACTION_FAVORITE = ACTION_REPLY + 1;
    public static final int ACTION_TWEET_WITH_TEXT = ACTION_FAVORITE + 1;

    public static final String FRAGMENT_TAG = "TwitterFrag";
    public static final String EXTRA_TWEET_MSG = "TweetMsg";
    public static final String EXTRA_HASH_TAGS = "HashTags";

    private long tweetId;
    private int tweetAction;

    private String tweetMessage;
    private String hashTags;

    /**
     * Used for retweet, reply and favorite. A tweetId of 0 makes onCreate show an error and
     * finish.
     */
    public static Intent createIntent(Context context, int action, long tweetId) {
	Intent i = new Intent(context, TwitterActivity.class);
	i.putExtra(EXTRA_TWEET_ACTION, action);
	i.putExtra(EXTRA_TWEET_ID, tweetId);
	return i;
    }

    /**
     * Used for ACTION_TWEET_WITH_TEXT. With any other action the tweetId is read as 0, so onCreate
     * rejects the intent.
     */
    public static Intent createIntent(Context context, int action, String tweetMsg, String hashTags) {
	Intent i = new Intent(context, TwitterActivity.class);
	i.putExtra(EXTRA_TWEET_ACTION, action);
	i.putExtra(EXTRA_TWEET_MSG, tweetMsg);
	i.putExtra(EXTRA_HASH_TAGS, hashTags);
	return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The framework requires window features to be requested before setContentView adds content.
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	// fullscreen
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.activity_twitter);

	// Without an intent, tweetAction stays 0 and onPostCreate attaches no fragment.
	if (getIntent() != null) {
	    tweetId = getIntent().getLongExtra(EXTRA_TWEET_ID, 0);
	    tweetAction = getIntent().getIntExtra(EXTRA_TWEET_ACTION, 0);

	    if (tweetAction != ACTION_TWEET_WITH_TEXT) {
		// For example, action 101 with no id extra reads tweetId as 0 and takes this branch.
		if (tweetId == 0 || tweetAction == 0) {
		    showPostError();
		    finish();
		}
	    } else {
		// Either extra may be null; the fragment's URL builder encodes a null message as empty
		// text.
		tweetMessage = getIntent().getStringExtra(EXTRA_TWEET_MSG);
		hashTags = getIntent().getStringExtra(EXTRA_HASH_TAGS);
	    }
	}
    }

    @Override
    protected void onPostCreate(Bundle saveInstanceState) {
	super.onPostCreate(saveInstanceState);

	Fragment f = null;

	// Maps this activity's action codes onto the fragment's factory methods.
	switch (tweetAction) {
	case ACTION_REPLY:
	    f = TwitterWebIntentFragment.newReply(tweetId);
	    break;
	case ACTION_RETWEET:
	    f = TwitterWebIntentFragment.newRetweet(tweetId);
	    break;
	case ACTION_FAVORITE:
	    f = TwitterWebIntentFragment.newFavorite(tweetId);
	    break;
	case ACTION_TWEET_WITH_TEXT:
	    f = TwitterWebIntentFragment.newTweet(tweetMessage, hashTags);
	    break;
	}

	// unknown or missing action: the activity is already finishing
	if (f == null) {
	    // Reached when tweetAction is 0 or not one of the four codes.
	    return;
	}

	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	// The tag allows the fragment to be found again through the fragment manager.
	ft.replace(R.id.fragmentContainer, f, FRAGMENT_TAG);
	ft.commit();
    }

    private void showPostError() {
	Toast.makeText(this, R.string.could_not_post_to_twitter, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Analytics collection is resumed here and paused in onPause, so the two calls stay paired.
	Config.collectLifecycleData();
	comScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
	super.onPause();
	Config.pauseCollectingLifecycleData();
	comScore.onExitForeground();
    }
}
