/*
 * Builds Google Publisher banner views from a DfpAdsConfig, loads them with key-value extras, and
 * creates interstitials. A banner starts hidden, and its ad listener reveals it on the first
 * successful load, then notifies the optional DfpAdsListener. Callers build a view with getDfPView
 * or getAdView, then call a public loadAd. loadAd finds the banner by its adView id and sends a
 * request carrying the extras in an AdMobExtras bundle.
 */
package com.brivovex.mobile.android.sports120.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivovex.mobile.android.sports120.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.HashMap;
import java.util.Map;

public class DfpAdsUtil {

    /**
     * Inflates the ad item layout. When a DfpAdsConfig is given, a hidden
     * PublisherAdView is added to it, which is shown once an ad has loaded.
     *
     * @param context
     * @param mDfpAdsConfig
     * @return the inflated ad item view
     */
    public static View getDfPView(Context context, final DfpAdsListener mDfpAdsListener,
                                  DfpAdsConfig mDfpAdsConfig, String sportId) {
        // The layout is inflated without a parent, so the caller must attach the returned view;
        // with a null config it holds only the layout's own children.
        final ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_ads_view, null);
        final View vDivider = view.findViewById(R.id.divider);
        final View vHolder = view.findViewById(R.id.holderview);
        if (mDfpAdsConfig != null) {
            final PublisherAdView adView = new PublisherAdView(context);
            adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The sport id is appended to the unit id: config id "X" and sportId "7" give "X/7",
            // and a null sportId gives "X/null".
            adView.setAdUnitId(mDfpAdsConfig.getAdUnitId() + "/" + sportId);
            adView.setId(R.id.adView);
            adView.setAdSizes(new AdSize(mDfpAdsConfig.getAdWidth(), mDfpAdsConfig.getAdHeight()));
            adView.setVisibility(View.GONE);
            // Index 1 places the banner right after the layout's first child instead of at the
            // end.
            view.addView(adView, 1);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The GONE check lets only the first load swap the views and call the
                    // listener; later loads into the same view change nothing here.
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.VISIBLE);
                        vDivider.setVisibility(View.VISIBLE);
                        vHolder.setVisibility(View.GONE);
                        if (mDfpAdsListener != null) {
                            mDfpAdsListener.onDfpAdsLoaded();
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Returns a hidden PublisherAdView, or null when no DfpAdsConfig is given.
     */
    public static View getAdView(Context context, final DfpAdsListener mDfpAdsListener,
                                 DfpAdsConfig mDfpAdsConfig, String sportId) {

        PublisherAdView adView = null;

        // Same setup as getDfPView, without the wrapping layout or layout params, so the caller
        // adds the returned view to its own parent.
        if (mDfpAdsConfig != null) {

            adView = new PublisherAdView(context);
            adView.setAdUnitId(mDfpAdsConfig.getAdUnitId() + "/" + sportId);
            adView.setId(R.id.adView);
            adView.setAdSizes(new AdSize(mDfpAdsConfig.getAdWidth(), mDfpAdsConfig.getAdHeight()));
            adView.setVisibility(View.GONE);
            final PublisherAdView view = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    if (view.getVisibility() == View.GONE) {
                        view.setVisibility(View.VISIBLE);
                        if (mDfpAdsListener != null) {
                            mDfpAdsListener.onDfpAdsLoaded();
                        }
                    }
                }
            });
        }

        // Null when the config is null, so callers must check before adding the view.
        return adView;
    }

    /**
     * Loads an Ad into the PublisherAdView.
     * <p/>
     * Keep in mind that only an inflated PublisherAdView can be loaded with an ad.
     *
     * @param view
     */
    public static void loadAd(View view, String caId, String sport) {
        // Sends the sport under "sponsor" and the content id under "CAID".
        Map<String, String> params = new HashMap<>();
        params.put("sponsor", sport);
        params.put("CAID", caId);
        loadAd(view, params);
    }

    public static void loadAd(View view, int pos) {
        Map<String, String> params = new HashMap<>();
        // pos arrives zero-based but is sent one-based: pos 0 is sent as "1", and pos 4 as "5".
        params.put("pos", String.valueOf(pos + 1));
        loadAd(view, params);
    }

    private static void loadAd(View view, Map<String, String> params) {
        // findViewById also matches the view itself, so this works both for the layout from
        // getDfPView and for the bare view from getAdView. The view must carry an adView, which
        // neither builder adds without a config.
        PublisherAdView adView = (PublisherAdView) view.findViewById(R.id.adView);
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // A null or empty map sends a plain request; otherwise each pair becomes a String extra in
        // one bundle.
        if (params != null && !params.isEmpty()) {
            Bundle b = new Bundle();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                b.putString(entry.getKey(), entry.getValue());
            }
            builder.addNetworkExtras(new AdMobExtras(b));
        }
        adView.loadAd(builder.build());
    }

    /**
     * Returns null unless a config is given and its interstitial switch is on. The unit id gets no
     * sport suffix, and no ad is loaded here.
     */
    public static PublisherInterstitialAd getInterstitialAdView(Context context, DfpAdsConfig mDfpAdsConfig) {
        PublisherInterstitialAd adView = null;

        if (mDfpAdsConfig != null && mDfpAdsConfig.isInterstitialAdsEnabled()) {
            adView = new PublisherInterstitialAd(context);
            adView.setAdUnitId(mDfpAdsConfig.getAdUnitId());
        }
        return adView;
    }
}
