/*
 * Screen that shows the trending list. onCreate sets the layout, and onStart reports a tracking
 * state each time the screen becomes visible. onPostCreate places TrendingFragment in the fragment
 * container, reusing an instance the fragment manager already holds under the fragment's tag so
 * that a recreated activity does not build a second list.
 */
package com.brivovex.mobile.android.sports120.trending;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brivovex.mobile.android.sports120.DrawerActivity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Searchable;
import com.brivovex.mobile.android.sports120.ads.HasInterstitialAd;
import com.brivovex.mobile.android.sports120.tracking.Tracker;

public class TrendingActivity extends DrawerActivity implements Searchable, HasInterstitialAd {

    public static final String TAG = "TrendingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trending);
    }

    @Override
    protected void onStart() {
        // for activity tracking
        super.onStart();
        // This runs on every start, not only on creation, so returning to the screen reports the
        // state again.
        Tracker.getInstance().trackState("120 Sports: Trending");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Fragment trendingFragment = getSupportFragmentManager().findFragmentByTag(TrendingFragment.getFragmentTag());
        trendingFragment = (trendingFragment == null) ? TrendingFragment.newInstance() : trendingFragment;

        // Add the fragment to the fragment container
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentContainer, trendingFragment, TrendingFragment.getFragmentTag());
        ft.commit();
    }
}
