/*
 * Base for ad controllers: it keeps the activity, context and listener, and declares the lifecycle
 * and main-video hooks each subclass must implement.
 */
package com.brivovex.mobile.android.sports120.ads;

import android.app.Activity;
import android.content.Context;

public abstract class AdController {

    protected Activity mActivity;
    protected AdControllerListener mAdListener;
    protected Context mContext;

    /**
     * Use this constructor when the subclass needs an activity; the two-argument one leaves
     * mActivity null.
     */
    public AdController(Activity activity, Context context, AdControllerListener adListener) {
        this(context, adListener);

        mActivity = activity;
    }

    public AdController(Context context, AdControllerListener adListener) {
        mContext = context;
        mAdListener = adListener;
    }

    // called on submit of ad request
    public void SubmitAdRequest() {
    }

    public void SubmitAdRequest(String contentId) {
    }
    // activity life cycle events
    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onStopped();

    public abstract void onPaused();

    public abstract void onResume();

    public abstract void onRestart();

    // main content video playback events
    public abstract void mainVideoPlaying();

    public abstract void mainVideoPaused();

    public abstract void mainVideoStopped();

    public abstract void mainVideoCompleted();
}
