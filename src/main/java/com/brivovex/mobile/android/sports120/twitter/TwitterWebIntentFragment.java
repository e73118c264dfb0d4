package com.brivovex.mobile.android.sports120.twitter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.net.URLEncoder;

/**
 * Fragment showing Twitter web intents (tweet, user, reply, retweet, favorite) in a WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TwitterWebIntentFragment extends BaseWebViewFragment implements SocialFragmentListener {

    /**
     * interface required to notice when web intent has returned to caller
     */
    public interface TwitterWIFListener {

	/**
	 * called when the web view navigates to a url containing the referer
	 */
	void onReferrerReturned();

    }

    /** constant for use in logging. */
    public static final String TAG = "TwitterWebIntentFragment";

    private static final String ARG_ACTION = "arg_action";
    /**
     * These codes are internal to this fragment and differ from TwitterActivity's action
     * constants.
     */
    private static final int ACTION_TWEET = 1;
    private static final int ACTION_USER = 2;
    private static final int ACTION_REPLY = 3;
    private static final int ACTION_RETWEET = 4;
    private static final int ACTION_FAVORITE = 5;
    private static final String ARG_REFERER = "arg_referer";

    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_URL = "arg_url";
    private static final String ARG_SCREEN_NAME = "arg_screen_name";
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_HASHTAG = "arg_hashtag";
    private static final String ARG_TWEET_ID = "arg_tweet_id";

    private static final String TWEET_URL = "https://twitter.com/intent/tweet";
    private static final String USER_URL = "https://twitter.com/intent/user";
    private static final String RETWEET_URL = "https://twitter.com/intent/retweet";
    private static final String FAVORITE_URL = "https://twitter.com/intent/favorite";

    private int actionType;
    private String url;
    private ProgressBar progressBar;
    private String referer;

    /**
     * Display a post modal allowing the user to send a tweet.
     */
    public static TwitterWebIntentFragment newTweet(String tweet) {
	return newTweet(tweet, null);
    }

    /**
     * Display a post modal allowing the user to send a tweet with a hashtag.
     */
    public static TwitterWebIntentFragment newTweet(String tweet, String hashtag) {
	return newTweet(tweet, null, hashtag);
    }

    /**
     * Display a post modal allowing the user to send a tweet with a linked URL and a hashtag.
     */
    public static TwitterWebIntentFragment newTweet(String tweet, String url, String hashtag) {
	TwitterWebIntentFragment r = new TwitterWebIntentFragment();

	Bundle args = new Bundle();
	args.putInt(ARG_ACTION, ACTION_TWEET);
	args.putString(ARG_MESSAGE, tweet);
	args.putString(ARG_URL, url);
	args.putString(ARG_HASHTAG, hashtag);

	r.setArguments(args);
	return r;
    }

    /**
     * Go to the profile of a particular user.
     */
    public static TwitterWebIntentFragment newUserByScreenName(String screenName) {
	TwitterWebIntentFragment r = new TwitterWebIntentFragment();

	Bundle args = new Bundle();
	args.putInt(ARG_ACTION, ACTION_USER);
	args.putString(ARG_SCREEN_NAME, screenName);

	r.setArguments(args);
	return r;
    }

    /**
     * Like newUserByScreenName, go to the profile of a user, but use the userId rather than the screen name, which can
     * change.
     */
    public static TwitterWebIntentFragment newUserById(long userId) {
	TwitterWebIntentFragment r = new TwitterWebIntentFragment();

	Bundle args = new Bundle();
	args.putInt(ARG_ACTION, ACTION_USER);
	args.putString(ARG_USER_ID, Long.toString(userId));

	r.setArguments(args);
	return r;
    }

    /**
     * Pops a dialog to retweet an existing tweet for the given tweetId.
     */
    public static TwitterWebIntentFragment newRetweet(long tweetId) {
	TwitterWebIntentFragment r = new TwitterWebIntentFragment();

	Bundle args = new Bundle();
	args.putInt(ARG_ACTION, ACTION_RETWEET);
	args.putLong(ARG_TWEET_ID, tweetId);

	r.setArguments(args);
	return r;
    }

    /**
     * Pops a dialog to reply to an existing tweet for the given tweetId.
     */
    public static TwitterWebIntentFragment newReply(long tweetId) {
	TwitterWebIntentFragment r = new TwitterWebIntentFragment();

	Bundle args = new Bundle();
	args.putInt(ARG_ACTION, ACTION_REPLY);
	args.putLong(ARG_TWEET_ID, tweetId);

	r.setArguments(args);
	return r;
    }

    /**
     * Pops a dialog to favorite an existing tweet for the given tweetId.
     */
    public static TwitterWebIntentFragment newFavorite(long tweetId) {
	TwitterWebIntentFragment r = new TwitterWebIntentFragment();

	Bundle args = new Bundle();
	args.putInt(ARG_ACTION, ACTION_FAVORITE);
	args.putLong(ARG_TWEET_ID, tweetId);

	r.setArguments(args);
	return r;
    }

    /**
     * Required if you want the listener {@link TwitterWIFListener#onReferrerReturned()} to fire. You must specify valid
     * referrer.
     * 
     * @param originalRef
     *            a url that represents you app's referer value
     */
    public void setReferer(String originalRef) {
	if (!originalRef.startsWith("http://") && !originalRef.startsWith("https://")) {
	    originalRef = "http://" + originalRef;
	    URLEncoder.encode(originalRef);
	}
	// getArguments() must be non-null, so call this only on instances made by the factory methods
	// and before onCreate, which reads the referer.
	getArguments().putString(ARG_REFERER, originalRef);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// A missing action reads as 0, which buildUrl matches to no case and leaves url null.
	actionType = getArguments().getInt(ARG_ACTION);
	referer = getArguments().getString(ARG_REFERER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	// build our view in code, filling the whole window
	frameLayout = new FrameLayout(getActivity());
	frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
	frameLayout.setBackgroundColor(Color.rgb(51, 51, 51));

	// add a new pregress bar
	progressBar = new ProgressBar(getActivity());

	FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
		FrameLayout.LayoutParams.WRAP_CONTENT);

	progressBarParams.gravity = Gravity.CENTER;
	progressBar.setLayoutParams(progressBarParams);
	frameLayout.addView(progressBar);

	// add the twitter web view
	webView = new WebView(getActivity());

	// hide webView until the page has loaded
	webView.setVisibility(View.INVISIBLE);

	// The intent pages rely on JavaScript; password and form data saving stay off.
	webView.getSettings().setJavaScriptEnabled(true);
	webView.setWebViewClient(new TwitterIntentWebViewClient());
	webView.getSettings().setSavePassword(false);
	webView.getSettings().setSaveFormData(false);

	// make sure user won't be stuck with no focus in webview - allows
	// typing in input boxes
	webView.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		    // Asking for focus on touch lets the soft keyboard reach the page's input fields;
		    // returning false keeps the WebView's own touch handling.
		    if (!v.hasFocus()) {
			v.requestFocus();
		    }
		    break;
		}
		// pass event to other listeners
		return false;
	    }
	});

	frameLayout.addView(webView);

	Log.d(TAG, "onCreateView");
	// url depends on actionType and referer, which onCreate has already read.
	buildUrl();

	return frameLayout;
    }

    @Override
    public void onStart() {
	super.onStart();

	// Runs on each start, so returning to the fragment reloads the intent page from the beginning.
	webView.loadUrl(url);
    }

    private void buildUrl() {
	String resourceHost = null;
	switch (actionType) {
	case ACTION_TWEET:
	    String message = getArguments().getString(ARG_MESSAGE);
	    String urlToTweet = null;
	    String hashTag = null;
	    // containsKey is always true for tweets made by the factories, which store null values, so
	    // the null and empty checks below do the real filtering.
	    if (getArguments().containsKey(ARG_URL)) {
		urlToTweet = getArguments().getString(ARG_URL);
	    }
	    if (getArguments().containsKey(ARG_HASHTAG)) {
		hashTag = getArguments().getString(ARG_HASHTAG);
		if (hashTag != null && hashTag.startsWith("#"))
		    hashTag = hashTag.substring(1); // remove #
	    }
	    // The text is encoded so that "&", "#" or "+" in it don't cut or garble it.
	    message = URLEncoder.encode(message != null ? message : "");
	    if (referer != null) {
		url = TWEET_URL + "?original_referer=" + URLEncoder.encode(referer) + "&text=" + message;
	    } else {
		url = TWEET_URL + "?text=" + message;
	    }

	    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(urlToTweet)) {
		url += "&url=" + URLEncoder.encode(urlToTweet);
	    }
	    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(hashTag)) {
		url += "&hashtags=" + URLEncoder.encode(hashTag);
	    }
	    break;

	case ACTION_USER:
	    resourceHost = USER_URL;
	    // newUserById stores the id as a string, so it is read back with getString.
	    if (getArguments().containsKey(ARG_USER_ID)) {
		resourceHost += "?user_id=" + getArguments().getString(ARG_USER_ID);
	    } else {
		resourceHost += "?screen_name=" + getArguments().getString(ARG_SCREEN_NAME);
	    }
	    url = resourceHost;

	    break;

	case ACTION_REPLY: {

	    // Reply to a specific tweet.
	    resourceHost = TWEET_URL;
	    // getLong gives 0 when no id was stored.
	    long responseTweet = getArguments().getLong(ARG_TWEET_ID);
	    resourceHost += "?in_reply_to=" + responseTweet;
	    url = resourceHost;

	    break;
	}

	case ACTION_RETWEET: {
	    resourceHost = RETWEET_URL;
	    long responseTweet = getArguments().getLong(ARG_TWEET_ID);
	    resourceHost += "?tweet_id=" + responseTweet;
	    url = resourceHost;
	    break;
	}

	case ACTION_FAVORITE: {
	    resourceHost = FAVORITE_URL;
	    long responseTweet = getArguments().getLong(ARG_TWEET_ID);
	    resourceHost += "?tweet_id=" + responseTweet;
	    url = resourceHost;
	    break;
	}
	}
    }

    private class TwitterIntentWebViewClient extends WebViewClient {
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    Log.w(TAG, "onReceivedError: " + description);
	    super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    boolean handled = true;
	    Log.d(TAG, "url: " + url);
	    // if our referer was specified AND the url contains it
	    // that means we can leave the app and return to the caller
	    if (referer != null && url != null && url.contains(referer)) {
		TwitterWIFListener listener = FragTools.findListener(TwitterWebIntentFragment.this,
			TwitterWIFListener.class);
		if (listener != null) {
		    listener.onReferrerReturned();
		    return handled;
		}
	    }

	    // urls outside the twitter intents open in an external browser
	    if (!url.contains("twitter.com/intent")) {
		try {
		    Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse(url));
		    startActivity(i);

		    onSocialActionDismiss();
		    return handled;
		} catch (Exception e) {
		    Log.w(TAG, "failed to load web url in external browser");
		}
	    }

	    // The default return value is false, which lets the WebView load the URL.
	    return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    Log.d(TAG, "onPageStarted " + url);
	    super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	    Log.d(TAG, "onPageFinished " + url);
	    super.onPageFinished(view, url);

	    // page has finished loading
	    if (webView.getVisibility() == View.INVISIBLE) {
		onSocialActionComplete();
		webView.setVisibility(View.VISIBLE);
	    }
	}

    }

    @Override
    public void onSocialActionComplete() {
	// hide the progress bar
	progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSocialActionDismiss() {
    }

}
