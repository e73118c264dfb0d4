/*
 * Holds the DFP ad settings that Gson reads: the ad size, the base ad unit id, list spacing and
 * one switch per screen. DfpAdsUtil turns the width and height into each banner's AdSize and
 * appends a sport id to the unit id. Its interstitial helper reads the interstitial switch.
 */
package com.brivovex.mobile.android.sports120.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DfpAdsConfig extends AbstractExtrasModel {

    @Expose
    private int adWidth;
    @Expose
    private int adHeight;
    /**
     * Interstitials use it as given; banners add "/" and the sport id after it.
     */
    @Expose
    private String adUnitId;
    /**
     * Gap between ads in a list; BaseListAdapter uses it when it is above zero.
     */
    @Expose
    private int adSpacing;
    @SerializedName("isTimelineAdsEnabled")
    @Expose
    private boolean timelineAdsEnabled;
    @SerializedName("isCatchUpAdsEnabled")
    @Expose
    private boolean catchupAdsEnabled;
    @SerializedName("isSearchResultsAdsEnabled")
    @Expose
    private boolean searchResultsAdsEnabled;
    @SerializedName("isInterstitialAdsEnabled")
    @Expose
    private boolean interstitialAdsEnabled;

    /**
     * @return the adWidth
     */
    public int getAdWidth() {
        return this.adWidth;
    }

    /**
     * @param adWidth the adWidth to set
     */
    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    /**
     * @return the adHeight
     */
    public int getAdHeight() {
        return this.adHeight;
    }

    /**
     * @param adHeight the adHeight to set
     */
    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    /**
     * @return the adUnitId
     */
    public String getAdUnitId() {
        return this.adUnitId;
    }

    /**
     * @param adUnitId the adUnitId to set
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getAdSpacing() {
        return adSpacing;
    }

    public void setAdSpacing(int adSpacing) {
        this.adSpacing = adSpacing;
    }

    public boolean isTimelineAdsEnabled() {
        return timelineAdsEnabled;
    }

    public void setTimelineAdsEnabled(boolean timelineAdsEnabled) {
        this.timelineAdsEnabled = timelineAdsEnabled;
    }

    public boolean isCatchupAdsEnabled() {
        return catchupAdsEnabled;
    }

    public void setCatchupAdsEnabled(boolean catchupAdsEnabled) {
        this.catchupAdsEnabled = catchupAdsEnabled;
    }

    public boolean isSearchResultsAdsEnabled() {
        return searchResultsAdsEnabled;
    }

    public void setSearchResultsAdsEnabled(boolean searchResultsAdsEnabled) {
        this.searchResultsAdsEnabled = searchResultsAdsEnabled;
    }

    public boolean isInterstitialAdsEnabled() {
        return interstitialAdsEnabled;
    }

    public void setInterstitialAdsEnabled(boolean interstitialAdsEnabled) {
        this.interstitialAdsEnabled = interstitialAdsEnabled;
    }
}
