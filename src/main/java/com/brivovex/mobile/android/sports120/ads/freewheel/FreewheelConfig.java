package com.brivovex.mobile.android.sports120.ads.freewheel;

import com.brivovex.mobile.android.sports120.ads.AbstractExtrasModel;
import com.google.gson.annotations.Expose;

/**
 * Settings loaded from extras; fields are read only when marked with Expose.
 */
public class FreewheelConfig extends AbstractExtrasModel {

    /**
     * Returned by getTimeoutSeconds when the value is absent.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

    @Expose
    private int networkId;
    @Expose
    private String url;
    @Expose
    private String profileId;
    @Expose
    private String siteSectionId;
    /**
     * The setter and getter call this the fallback site section id.
     */
    @Expose
    private int siteFallbackId;
    @Expose
    private String adWaitMessage;
    /**
     * Passed as the request timeout in seconds.
     */
    @Expose
    private int timeoutSeconds;

    /**
     * @return the networkId
     */
    public int getNetworkId() {
        return this.networkId;
    }

    /**
     * @param networkId the networkId to set
     */
    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /**
     * @return the adURL
     */
    public String getAdURL() {
        return this.url;
    }

    /**
     * @param adURL the adURL to set
     */
    public void setAdURL(String adURL) {
        this.url = adURL;
    }

    /**
     * @return the profileId
     */
    public String getProfileId() {
        return this.profileId;
    }

    /**
     * @param profileId the profileId to set
     */
    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * @return the siteSectionId
     */
    public String getSiteSectionId() {
        return this.siteSectionId;
    }

    /**
     * @param siteSectionId the siteSectionId to set
     */
    public void setSiteSectionId(String siteSectionId) {
        this.siteSectionId = siteSectionId;
    }

    /**
     * @return the fallbackSiteSectionId
     */
    public int getFallbackSiteSectionId() {
        return this.siteFallbackId;
    }

    /**
     * @param fallbackSiteSectionId the fallbackSiteSectionId to set
     */
    public void setFallbackSiteSectionId(int fallbackSiteSectionId) {
        this.siteFallbackId = fallbackSiteSectionId;
    }

    public String getAdWaitMessage() {
        return adWaitMessage;
    }

    public void setAdWaitMessage(String adWaitMessage) {
        this.adWaitMessage = adWaitMessage;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_TIMEOUT_SECONDS;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
