/*
 * Callback fired when a DFP banner view first shows a loaded ad.
 */
package com.brivovex.mobile.android.sports120.ads;

public interface DfpAdsListener {
    public void onDfpAdsLoaded();
}
