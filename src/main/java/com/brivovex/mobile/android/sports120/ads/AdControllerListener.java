/*
 * Callbacks an ad controller fires when an ad request fails, finishes or starts playing.
 */
package com.brivovex.mobile.android.sports120.ads;

public interface AdControllerListener {

    public abstract void onAdRequestFailed();

    public abstract void onAdRequestCompleted();

    public abstract void onAdStarted();

}
