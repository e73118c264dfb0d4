/*
 * Base activity for the app's screens, giving each one search, an interstitial ad, a headless cast
 * fragment and analytics lifecycle calls. Which features apply is chosen at runtime by checking
 * the subclass against the marker interfaces Searchable, Transparentable and HasInterstitialAd.
 * The interstitial runs as a chain: addInterstitialAd builds the ad and attaches a listener,
 * loadAd requests it, onAdLoaded posts interstatialAdTask on adHandler after a short delay, and
 * that task shows the ad only if the field is still set. onPause removes the queued task and nulls
 * the ad, so a pending show is dropped, and onNewIntent builds the ad again. Search intents are
 * turned into FollowActivity launches both on creation and on each new intent.
 */
package com.brivovex.mobile.android.sports120;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.adjust.sdk.Adjust;
import com.adobe.mobile.Config;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.ads.DfpAdsConfig;
import com.brivovex.mobile.android.sports120.ads.DfpAdsUtil;
import com.brivovex.mobile.android.sports120.ads.HasInterstitialAd;
import com.brivovex.mobile.android.sports120.chromecast.CastIntegrationFragment;
import com.brivovex.mobile.android.sports120.drawernavigation.Transparentable;
import com.brivovex.mobile.android.sports120.follow.FollowActivity;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.comscore.analytics.comScore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class BaseDevice120Activity extends ActionBarActivity {

    private static final String TAG = BaseDevice120Activity.class.getSimpleName();

    /**
     * Action for search suggestion intents whose data URI's last path segment holds a keyword and
     * type joined by "$$%".
     */
    public static final String ACTION_SEARCH_RESULT = "com.brivovex.mobile.android.sports120.SearchResult";

    /**
     * Set only in onCreateOptionsMenu for Searchable activities, so it stays null for other
     * screens.
     */
    SearchView _searchView;
    MenuItem _searchMenuItem;

    //ads callbacks
    private PublisherInterstitialAd interstitialAd;

    /**
     * Read only for HasInterstitialAd activities; it stays null for the rest.
     */
    protected DfpAdsConfig mDfpAdsConfig;

    /**
     * Delay in milliseconds between an interstitial finishing loading and being shown, since it is
     * passed straight to postDelayed.
     */
    protected int interstitialAdDelay = 10;

    /**
     * Created on the activity's construction thread, so the queued show task runs on that thread's
     * looper.
     */
    protected Handler adHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Handles a search or suggestion intent that started this activity; later ones arrive
        // through onNewIntent.
        checkForSearchIntent(intent);

        addInterstitialAd();
        addChromeCastFragment();

    }

    private void addInterstitialAd() {

        // Only activities marked HasInterstitialAd get an ad; for the rest the field is null, so
        // the listener and show task never act.
        if(this instanceof HasInterstitialAd) {

            try {
                // Failures reading the ad config are caught below and logged, leaving no ad for
                // this screen.
                mDfpAdsConfig = ExtrasHelper.getDfpAdsConfig(this, "dfpAdsSetUp", getString(R.string.android_market));

                if (mDfpAdsConfig != null) {
                    interstitialAd = DfpAdsUtil.getInterstitialAdView(this, mDfpAdsConfig);
                    // The listener is attached before the request so that onAdLoaded can queue the
                    // delayed show.
                    interstitialAd.setAdListener(new InterstitialAdListener());
                    loadAd();
                }
            } catch(Exception e) {
                LogHelper.error("BaseListAdapter", "Error getting DfpAds extras setting");
            }
        }  else {
            interstitialAd = null;
        }
    }

    private void addChromeCastFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Looked up by tag so a recreated activity reuses the existing fragment instead of adding
        // a second one; it is added without a container view.
        Fragment castIntegrationFragment = fm.findFragmentByTag("castIntegrationFragment");
        if (castIntegrationFragment == null) {
            castIntegrationFragment = new CastIntegrationFragment();
            fm.beginTransaction()
                    .add(castIntegrationFragment, "castIntegrationFragment")
                    .commit();
        }

    }

    @Override
    public void onBackPressed() {
        // With search expanded, back first collapses the search view rather than leaving the
        // activity.
        if (this instanceof Searchable && !_searchView.isIconified()) {
            _searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one, not the one that
        // started the activity.
        setIntent(intent);
        checkForSearchIntent(intent);

        // onPause nulled interstitialAd, so a new intent sets the ad up again and loads it.
        if (this instanceof HasInterstitialAd) {
            addInterstitialAd();
        }
    }

    private void checkForSearchIntent(Intent intent) {
        if (ACTION_SEARCH_RESULT.equals(intent.getAction())) {
            Uri data = intent.getData();
            LogHelper.debug(TAG, data.getLastPathSegment());
            LogHelper.debug(TAG, intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));

            String keywordAndType = data.getLastPathSegment();
            String extraData = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);

            // The text before "$$%" is the keyword and the text after it is the type; for
            // "soccer$$%sport" the keyword is "soccer" and the type "sport".
            String keyword = keywordAndType.substring(0, keywordAndType.indexOf("$$%"));
            String keywordType = keywordAndType.substring(keywordAndType.indexOf("$$%")+3, keywordAndType.length());

            // The suggestion's extra data string becomes the topic's second field.
            FollowTopic followTopic = new FollowTopic(keyword, extraData, keywordType);
            Intent searchResultIntent = FollowActivity.createTopicIntent(this, followTopic);
            startActivity(searchResultIntent);

        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            LogHelper.debug(TAG, "query is :" + query);

            // A free-text query has no type or id, so the query string fills all three fields and
            // the topic is flagged as a query.
            FollowTopic followTopic = new FollowTopic(query, query, query);
            followTopic.setQuery(true);
            Intent searchResultIntent = FollowActivity.createTopicIntent(this, followTopic);
            startActivity(searchResultIntent);

        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	if  (this instanceof Searchable) {
    		MenuInflater inflater = getMenuInflater();

            // Transparentable screens get the transparent variant of the search menu.
            if (this instanceof Transparentable) {
                inflater.inflate(R.menu.search_menu_transparent, menu);
            } else {
                inflater.inflate(R.menu.search_menu, menu);
            }


            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            _searchMenuItem = menu.findItem(R.id.menu_search);

    		_searchView = (SearchView) _searchMenuItem.getActionView();
            // Binds the searchable configuration of this activity's component, so suggestions and
            // searches arrive as intents handled in checkForSearchIntent.
            _searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                // Returning true marks the submit as handled, so SearchView launches no search
                // intent of its own when the user presses submit.
                @Override
                public boolean onQueryTextSubmit(String query) {
                    LogHelper.debug(TAG, "onQueryTextSubmit:" + query);

                    // Use this method to disable default search.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    LogHelper.debug(TAG, "onQueryTextChange:" + newText);

                    // Returning false leaves text changes to SearchView's default handling.
                    return false;
                }
            });

            _searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus in the search box closes the soft keyboard.
                    if (!hasFocus) {
                        LogHelper.debug(TAG, "no focus");
                        hideKeyboard();
                    }
                }
            });
    	}
    	
        return super.onCreateOptionsMenu(menu);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search view's window token, which is set before this listener is registered.
        inputManager.hideSoftInputFromWindow(_searchView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //ad specific
    private void loadAd()
    {
        // The ad can be null here when the config was missing or onPause cleared it.
        if (interstitialAd != null) {
            interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Non-null only after a Searchable activity built its menu; collapsing clears the search
        // box on return.
        if (_searchMenuItem != null) {
            //reset search, collapse the action bar when we come back to the fragment,
            //to reset the input box of search
            _searchView.setIconified(true);
            _searchMenuItem.collapseActionView();
        }

        // These three resume calls pair with the pause calls in onPause.
        Config.collectLifecycleData();
        comScore.onEnterForeground();

        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //kill the queued interstitialAd task
        adHandler.removeCallbacks(interstatialAdTask);
        // With the field null, a later onAdLoaded queues nothing and any run of the task shows
        // nothing; the ad is only rebuilt in onNewIntent.
        interstitialAd = null;

        //end Adobe lifecycle
        Config.pauseCollectingLifecycleData();
        comScore.onExitForeground();
        Adjust.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has set up the action bar, so getSupportActionBar is available for
        // the gradient background.
        if (this instanceof Transparentable) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradient_light));
		}
    }


    private class InterstitialAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
            LogHelper.debug(TAG, "on Interstitial AdLoaded");

            // Queues the show only if the activity has not been paused since the request was made.
            if (interstitialAd != null) {
                //queue the ad display call with delay
                adHandler.postDelayed(interstatialAdTask, interstitialAdDelay);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            String message = String.format("onAdFailedToLoad (%s)", describeAdError(errorCode));
            LogHelper.error(TAG, message);
        }

        /**
         * Maps the four known request error codes to labels, with any other code reported as
         * "Unknown error"; for ERROR_CODE_NO_FILL the log reads "onAdFailedToLoad (No fill)".
         */
        private String describeAdError(int errorCode) {
            String errorDescription = "Unknown error";
            switch (errorCode) {
                case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorDescription = "Internal error";
                    break;
                case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorDescription = "Invalid request";
                    break;
                case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorDescription = "Network Error";
                    break;
                case PublisherAdRequest.ERROR_CODE_NO_FILL:
                    errorDescription = "No fill";
                    break;
            }
            return errorDescription;
        }

        @Override
        public void onAdOpened() {
            LogHelper.debug(TAG, "onAdOpened");
        }

        @Override
        public void onAdClosed() {
            LogHelper.debug(TAG, "onAdClosed");
        }

        @Override
        public void onAdLeftApplication() {
            LogHelper.debug(TAG, "onAdLeftApplication");
        }
    }

    //runnables to wrap actions to be queued for later execution
    Runnable interstatialAdTask = new Runnable() {
        // Runs on adHandler after interstitialAdDelay, and must be the same instance onPause
        // passes to removeCallbacks; the null check drops the show if the ad was cleared
        // meanwhile.
        @Override
        public void run() {
            //Now try to show the intersitial...
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        }
    };
}
