/*
 * Marker interface that declares no methods.
 */
package com.brivovex.mobile.android.sports120.ads;

public interface HasInterstitialAd {
}
