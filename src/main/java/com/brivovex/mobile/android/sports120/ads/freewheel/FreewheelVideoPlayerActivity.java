/*
 * Abstract activity that plays FreeWheel prerolls before its main video. startAdRequest either
 * hides the player and submits a request through FreeWheelAdController, or plays the main video
 * straight away. The controller's failure and completion callbacks both end in playVideo, which
 * shows the player and reports the playing state. The subclass supplies the ad frame, which is
 * handed to the controller in each onStart, and lifecycle events are forwarded to the controller.
 */
package com.brivovex.mobile.android.sports120.ads.freewheel;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.BaseDevice120Activity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.ads.AdControllerListener;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;

public abstract class FreewheelVideoPlayerActivity extends BaseDevice120Activity implements AdControllerListener {
    private final static String TAG = FreewheelVideoPlayerActivity.class.getSimpleName();
    /**
     * Starts true; setAdEnabled(false) sends every startAdRequest straight to playVideo.
     */
    private boolean adEnabled;
    /**
     * True from submission until playVideo. It is saved in onSaveInstanceState and restored in
     * onCreate, so a recreated activity does not submit a second request.
     */
    private boolean adRequested;

    protected FreeWheelAdController adController;
    protected String contentId;
    protected FrameLayout mAdVideoFrame;
    protected FreewheelConfig freewheelConfig;
    protected ViewGroup mainVideoContainer;

    public FreewheelVideoPlayerActivity() {
        this.adEnabled = true;
        this.adRequested = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        freewheelConfig = ExtrasHelper.getFreewheelConfig(this, "freewheelConfig",
                getString(R.string.android_market));

        if (savedInstanceState != null) {
            this.adRequested = savedInstanceState.getBoolean("adRequested", true);
        }

        // This activity serves as the controller's activity, context and listener.
        adController = new FreeWheelAdController(this, this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.debug(TAG, "OnStart Called");
        // The frame is fetched again in each onStart, so getAdVideoFrame must return it by then. A
        // request made before the first onStart has no frame and falls back to playVideo.
        adController.setAdVideoFrame(getAdVideoFrame());
        adController.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHelper.debug(TAG, "OnStop Called");
        adController.onStopped();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogHelper.debug(TAG, "OnRestart Called");
        adController.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.debug(TAG, "OnResume Called");
        adController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.debug(TAG, "OnPause Called");
        adController.onPaused();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("adRequested", adRequested);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAdRequestFailed() {
        LogHelper.debug(TAG, "AdRequestFailed Called");
        playVideo();
    }

    @Override
    public void onAdRequestCompleted() {
        LogHelper.debug(TAG, "AdRequestComplete Called");
        playVideo();
    }

    @Override
    public void onAdStarted() {
        LogHelper.debug(TAG, "AdStarted Called");
    }

    protected abstract FrameLayout getAdVideoFrame();

    protected abstract void hideVideoPlayer();

    protected abstract void showVideoPlayer();

    protected void startAdRequest(String contentId) {

        // Ads run only if enabled on this activity, not already requested, and configured and
        // enabled; any failed check plays the main video at once.
        if (adEnabled && !adRequested && freewheelConfig != null && freewheelConfig.isEnabled()) {
            // Set before submitting: a failed or finished request ends in playVideo, which clears it.
            adRequested = true;
            hideVideoPlayer();
            adController.SubmitAdRequest(contentId);
        } else {
            playVideo();
        }
    }

    /**
     * Clearing adRequested lets a later startAdRequest submit a new ad request.
     */
    protected void playVideo() {
        LogHelper.debug(TAG, "Playing main video");
        adRequested = false;
        showVideoPlayer();
        adController.mainVideoPlaying();
    }

    protected void pauseVideo() {
        LogHelper.debug(TAG, "pausing main video");
        adController.mainVideoPaused();
    }

    protected void stopVideo() {
        LogHelper.debug(TAG, "stopping main video");
        adController.mainVideoStopped();
    }

    protected void completedVideo() {
        LogHelper.debug(TAG, "completedVideo");
        adController.mainVideoCompleted();
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    protected String getContentId() {
        return contentId;
    }

    protected void setContentId(String guid) {
        this.contentId = guid;
    }
}
