/*
 * Hosts the drawer screen that lists score topics and places a ScoreTopicsFragment in its fragment
 * container once creation finishes. Each start reports the screen to the tracker. The banner ad
 * follows the visible lifecycle: onResume builds an ad view, attaches it and loads it, and onPause
 * destroys it and empties the container. bannerContainer and adView are shared by onResume,
 * onPause and the ad-loaded callback, which makes the container visible.
 */
package com.brivovex.mobile.android.sports120.scores;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivovex.mobile.android.sports120.DrawerActivity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Searchable;
import com.brivovex.mobile.android.sports120.ads.DfpAdsListener;
import com.brivovex.mobile.android.sports120.ads.DfpAdsUtil;
import com.brivovex.mobile.android.sports120.ads.HasInterstitialAd;
import com.brivovex.mobile.android.sports120.tracking.Tracker;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 *  Activity that hosts the list of score topics
 */
public class ScoreTopicsActivity extends DrawerActivity implements Searchable, DfpAdsListener, HasInterstitialAd {


    /**
     * Activity Tag to Log
     */
    public static final String TAG = "ScoreTopicsActivity";

    /**
     * DFP Ads
     */
    private FrameLayout bannerContainer;
    /**
     * Rebuilt on every onResume and set to null in onPause, so it is non-null only while the
     * activity is resumed and an ad view was returned.
     */
    private PublisherAdView adView;

    /**
     * @see com.brivovex.mobile.android.sports120.DrawerActivity#onCreate(Bundle)
     *
     * @param savedInstanceState Saved bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the banner_ad and fragmentContainer ids used in onResume and
        // onPostCreate.
        setContentView(R.layout.activity_score_topics);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from a topic's scores screen reports this state
        // again.
        Tracker.getInstance().trackState("120 Sports: Scores And More");
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        bannerContainer = (FrameLayout) findViewById(R.id.banner_ad);
        // This activity is passed as the listener so onDfpAdsLoaded can reveal the container.
        // mDfpAdsConfig is inherited from the base activity. A null result means no ad view is
        // added and nothing is loaded.
        adView = (PublisherAdView) DfpAdsUtil.getAdView(this, this, mDfpAdsConfig, "scoresandmore");
        if (adView != null) {
            // Full width, with height wrapping the ad's own size.
            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bannerContainer.addView(adView);
            adView.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            // Destroying and clearing the view lets the next onResume create a fresh one. Removing
            // the container's children stops ad views from piling up, since each resume adds one.
            adView.destroy();
            adView = null;
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }

    /**
     * @see android.app.Activity#onPostCreate(Bundle)
     *
     * @param savedInstanceState Saved bundle
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After recreation the fragment manager may already hold the fragment under this tag.
        // Reusing it keeps its state instead of creating a second list.
        Fragment scoreTopicsFragment = getSupportFragmentManager().findFragmentByTag(ScoreTopicsFragment.getFragmentTag());
        if (scoreTopicsFragment == null) {
            scoreTopicsFragment = ScoreTopicsFragment.newInstance();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, scoreTopicsFragment, ScoreTopicsFragment.getFragmentTag());
        fragmentTransaction.commit();
    }

    /**
     * @see com.brivovex.mobile.android.sports120.ads.DfpAdsListener#onDfpAdsLoaded()
     */
    @Override
    public void onDfpAdsLoaded() {
        // Guarded because the container is only looked up in onResume.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }
}
