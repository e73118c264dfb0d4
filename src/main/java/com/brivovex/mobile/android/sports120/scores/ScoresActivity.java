/*
 * Shows the scores web page for one topic, which it receives as a Parcelable intent extra built by
 * createIntent. onPostCreate sets the action bar title and up arrow from the topic. It then builds
 * the page URL by putting the topic key into the scores URL template, and shows it in a
 * WebViewFragment tagged with that key. The banner ad follows the same resume/pause lifecycle as
 * the topic list, under its own ad key. The up arrow finishes the activity.
 */
package com.brivovex.mobile.android.sports120.scores;

import android.support.v7.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivovex.mobile.android.sports120.BaseDevice120Activity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.WebViewFragment;
import com.brivovex.mobile.android.sports120.ads.DfpAdsListener;
import com.brivovex.mobile.android.sports120.ads.DfpAdsUtil;
import com.brivovex.mobile.android.sports120.ads.HasInterstitialAd;
import com.brivovex.mobile.android.sports120.extras.Topic;
import com.brivovex.mobile.android.sports120.tracking.Tracker;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 *  Activity that shows the scores web page for a topic
 */
public class ScoresActivity extends BaseDevice120Activity implements DfpAdsListener, HasInterstitialAd {

    /**
     * Intent extra for this topic
     */
    private final static String EXTRA_TOPIC = "TOPIC";

    /**
     * DFP Ads
     */
    private FrameLayout bannerContainer;
    /**
     * Non-null only between onResume and onPause, when DfpAdsUtil returned an ad view.
     */
    private PublisherAdView adView;

    /**
     * @see com.brivovex.mobile.android.sports120.BaseDevice120Activity#onCreate(Bundle)
     *
     * @param savedInstanceState Saved bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the fragmentContainer and banner_ad ids used later.
        setContentView(R.layout.activity_scores);
    }



    /**
     * @see android.app.Activity#onPostCreate(Bundle)
     *
     * @param savedInstanceState Saved bundle
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Now fetch the topic and create the new frag if required
        Topic topic = getIntent().getParcelableExtra(EXTRA_TOPIC);
        // Set the title

        ActionBar ab = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(topic.getDisplayName());

        // Tagging by topic key lets a recreated activity reuse the restored web fragment instead
        // of rebuilding the URL and page.
        Fragment webViewFragment = getSupportFragmentManager().findFragmentByTag(topic.getTopic());
        if (webViewFragment == null) {
            String scoresUrl = ExtrasHelper.getScoresUrl();
            // String.replace swaps every literal "$topic", with no regex meaning for the dollar
            // sign. For example, a template ending in "/scores/$topic" with topic key "nba"
            // becomes ".../scores/nba".
            scoresUrl = scoresUrl.replace("$topic",topic.getTopic());
            webViewFragment =  WebViewFragment.newInstance(scoresUrl, topic.getDisplayName());
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer,webViewFragment,topic.getTopic());
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tracker.getInstance().trackState("120 Sports: Scores And More Detail");
    }


    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        bannerContainer = (FrameLayout) findViewById(R.id.banner_ad);
        // Same ad setup as the list screen, but with the "leaguemenu" key.
        adView = (PublisherAdView) DfpAdsUtil.getAdView(this, this, mDfpAdsConfig, "leaguemenu");
        if (adView != null) {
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
            // Clearing the view and the container lets the next resume add exactly one new ad
            // view.
            adView.destroy();
            adView = null;
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }



    /**
     * Creates an Intent to bring up a {@link com.brivovex.mobile.android.sports120.scores.ScoresActivity}
     *
     * @param context Context that maps to this ScoresActivity
     * @param topic The topic whose scores to show
     * @return a new Scores Activity
     */
    public static Intent createIntent(Context context, Topic topic) {
        Intent intent = new Intent(context, ScoresActivity.class);
        // Stored as a Parcelable, which onPostCreate reads back with getParcelableExtra under the
        // same key.
        intent.putExtra(EXTRA_TOPIC, topic);
        return intent;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closing this activity returns to whatever screen started it, usually the topic list.
            // The item is still passed to the superclass, and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @see com.brivovex.mobile.android.sports120.ads.DfpAdsListener#onDfpAdsLoaded()
     */
    @Override
    public void onDfpAdsLoaded() {
        // Guarded because the container is only assigned in onResume.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }
}
