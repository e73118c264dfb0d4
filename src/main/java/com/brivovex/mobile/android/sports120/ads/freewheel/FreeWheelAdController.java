/*
 * Runs FreeWheel preroll ads before a main video and reports the outcome to an
 * AdControllerListener. SubmitAdRequest calls initializeAdRequest, which reads FreewheelConfig,
 * builds a fresh ad context, registers the display frame and listens for request completion; the
 * request is then submitted with the configured timeout. On success, the preroll slots are queued
 * and played one at a time, each slot-ended event starting the next, until onAdRequestCompleted
 * fires. Setup exceptions and unsuccessful requests go to adRequestFailed. Lifecycle and
 * main-video calls reach the context only once it exists.
 */
package com.brivovex.mobile.android.sports120.ads.freewheel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.brivovex.mobile.android.lib.bamnet_services.util.DeviceHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.ads.AdController;
import com.brivovex.mobile.android.sports120.ads.AdControllerListener;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;

import java.util.List;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class FreeWheelAdController extends AdController {

    private static final String TAG = FreeWheelAdController.class.getSimpleName();

    private IAdManager fwAdm = null;

    /**
     * Null until the first initializeAdRequest; every lifecycle and video-state method checks it,
     * so calls made before a request are ignored.
     */
    private IAdContext fwContext = null;

    private IConstants fwConstants = null;

    /**
     * A queue consumed from the front by playNextPreroll; it stays null until a request completes
     * successfully.
     */
    private List<ISlot> fwPrerollSlots;

    /**
     * Passed as the asset duration to setVideoAsset, so setVideoDuration affects only requests
     * submitted after it.
     */
    private int mVideoDuration = 600;

    /**
     * Registered as the surface where the SDK draws ads; it is shown while a slot plays and hidden
     * on completion or failure.
     */
    private FrameLayout mAdVideoFrame;

    // freewheel configs which are initialized from ads configurations
    private String fwAdsURL;
    private String fwSiteSectionId;
    private String fwProfile;
    private int siteFallBackId;
    private int timeOutInSeconds;
    private int fwNetworkId;

    public FreeWheelAdController(Activity activity, Context context, AdControllerListener adListener) {
        super(activity, context, adListener);
    }

    /**
     * Each call reads the config again and builds a new ad context, replacing fwContext and
     * fwConstants. The page-view and video-play ids come from Math.random() times
     * Integer.MAX_VALUE, floored: 0.5 gives 1073741823. It throws when the config or the frame is
     * missing, and SubmitAdRequest turns either case into a failure callback.
     */
    public void initializeAdRequest(String contentId) throws Exception {

        FreewheelConfig freewheelConfig = ExtrasHelper.getFreewheelConfig(mContext, "freewheelConfig",
                mContext.getString(R.string.android_market));

        // if config is not found throw exception to prevent trying to play ad
        if (freewheelConfig == null) {
            throw new Exception("FreewheelConfig is null");
        }

        fwNetworkId = freewheelConfig.getNetworkId();
        fwAdsURL = freewheelConfig.getAdURL();
        fwSiteSectionId = freewheelConfig.getSiteSectionId();
        fwProfile = freewheelConfig.getProfileId();
        siteFallBackId = freewheelConfig.getFallbackSiteSectionId();
        // getTimeoutSeconds turns 0 or a negative value into 10, so a missing timeout means a
        // 10-second request.
        timeOutInSeconds = freewheelConfig.getTimeoutSeconds();

        // Get an AdManager instance
        fwAdm = AdManager.getInstance(this.mContext);

        // Setup a server for AdManager
        fwAdm.setServer(this.fwAdsURL);

        // Setup the network id for AdManager
        fwAdm.setNetwork(fwNetworkId);

        // Initialize an ad context
        fwContext = fwAdm.newContext();

        // Get constants object
        fwConstants = fwContext.getConstants();

        // Setup the profile for this context
        fwContext.setProfile(fwProfile, null, null, null);

        // Setup the site section with a random page view id
        fwContext.setSiteSection(fwSiteSectionId,
                (int) Math.floor(Math.random() * Integer.MAX_VALUE),
                fwNetworkId, fwConstants.ID_TYPE_CUSTOM(),
                siteFallBackId);

        // Setup the video asset with a random video play id
        fwContext.setVideoAsset(contentId,
                mVideoDuration,
                null,
				fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(),
                (int) Math.floor(Math.random() * Integer.MAX_VALUE), fwNetworkId,
				fwConstants.ID_TYPE_CUSTOM(), 0, fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());

        // Set the activity on the ad context
        fwContext.setActivity(mActivity);

        /*
         * Register the ad video frame in which the FreeWheel SDK displays
         * video ads.
         */
        if (mAdVideoFrame != null) {
            // The frame is checked only after the context is set up, so a missing frame fails
            // after the config has been read.
            fwContext.registerVideoDisplayBase(mAdVideoFrame);
        } else {
            throw new IllegalStateException("AdVideoFrame cannot be null when sending AdRequest");
        }

        fwContext.setVisitor(DeviceHelper.getDeviceUuid(), null, 0, null);

        /*
         * Register event listeners.
         * Constants are defined in tv.freewheel.ad.interfaces.IConstants.
         */
        IEventListener requestCompleteListener = new IEventListener() {
            @Override
            public void run(IEvent e) {
                // A failure is reported when the event type differs or the success flag is not
                // "true". A missing flag becomes the string "null", which Boolean.valueOf reads as
                // false.
                String eType = e.getType();
                if (fwConstants != null) {
                    String eSuccess = String.valueOf(e.getData().get(fwConstants.INFO_KEY_SUCCESS()));
                    if (fwConstants.EVENT_REQUEST_COMPLETE().equals(eType) && Boolean.valueOf(eSuccess)) {
                        LogHelper.debug(TAG, "Request completed successfully");
                        handleAdManagerRequestComplete();
                    } else {
                        LogHelper.debug(TAG, "Request failed. Playing main content.");
                        adRequestFailed();
                    }
                }
            }
        };
        // Add AdManager request complete event listener
        fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), requestCompleteListener);
    }

    @Override
    public void SubmitAdRequest(String contentId) {
        // if exception occurs playing ad return ad load failed
        try {
            LogHelper.debug(TAG, "Attempting to play ad for video " + contentId);
            initializeAdRequest(contentId);
            // The timeout comes from the config, which falls back to its default when absent.
            fwContext.submitRequest(timeOutInSeconds);
        } catch (Exception e) {
            LogHelper.error(TAG, "Ad Request Failed " + e.getMessage());
            adRequestFailed();
        }
    }

    /**
     * After AdManager returns the requestComplete event, registers a listener
     * for ended slots and starts playing the preroll ads.
     */
    private void handleAdManagerRequestComplete() {
        // The returned list is consumed by playNextPreroll; if it is null, playback completes at
        // once.
        fwPrerollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_PREROLL());

        IEventListener slotEndedListener = new IEventListener() {
            @Override
            public void run(IEvent e) {
                String completedSlotID = (String) e.getData().get(fwConstants.INFO_KEY_CUSTOM_ID());
                ISlot completedSlot = fwContext.getSlotByCustomId(completedSlotID);
                LogHelper.debug(TAG, "Completed playing slot: " + completedSlotID);
                // Only the end of a preroll slot advances the queue; other slot types ending are
                // logged and ignored.
                if (completedSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_PREROLL()) {
                    // Preroll finished, play next.
                    playNextPreroll();
                }
            }
        };

        // Add slot ended listener so we can start main content after preroll
        // ends.
        fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), slotEndedListener);

        // Starts the first slot; each later slot is started from slotEndedListener.
        playNextPreroll();
    }

    /**
     * With two slots A and B: A plays (one left), A ends and B plays (none left), B ends and
     * adRequestComplete fires. With an empty or null queue, it completes immediately.
     */
    private void playNextPreroll() {
        if (fwPrerollSlots != null) {
            if (fwPrerollSlots.size() > 0) {
                ISlot nextSlot = fwPrerollSlots.remove(0);
                LogHelper.debug(TAG, "Playing preroll slot: " + nextSlot.getCustomId());
                nextSlot.play();
                // Runs once per slot, so onAdStarted fires for each preroll, not once per request.
                adPlaying();
            } else {
                // Start feature content.
                LogHelper.debug(TAG, "Finished all prerolls. Starting main content.");
                adRequestComplete();
            }
        } else {
            adRequestComplete();
        }
    }

    @Override
    public void onCreate() {
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_CREATE());
        }
    }

    @Override
    public void onStart() {
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_START());
        }
    }

    @Override
    public void onStopped() {
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_STOP());
        }
    }

    @Override
    public void onResume() {
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESUME());
        }
    }

    @Override
    public void onPaused() {
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_PAUSE());
        }
    }

    @Override
    public void onRestart() {
        if (fwContext != null) {
            fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESTART());
        }
    }

    @Override
    public void mainVideoPlaying() {
        if (fwContext != null) {
            fwContext.setVideoState(fwConstants.VIDEO_STATE_PLAYING());
        }
    }

    @Override
    public void mainVideoPaused() {
        if (fwContext != null) {
            fwContext.setVideoState(fwConstants.VIDEO_STATE_PAUSED());
        }
    }

    @Override
    public void mainVideoStopped() {
        if (fwContext != null) {
            fwContext.setVideoState(fwConstants.VIDEO_STATE_STOPPED());
        }
    }

    @Override
    public void mainVideoCompleted() {
        if (fwContext != null) {
            fwContext.setVideoState(fwConstants.VIDEO_STATE_COMPLETED());
        }
    }

    public int getVideoDuration() {
        return mVideoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        mVideoDuration = videoDuration;
    }

    public FrameLayout getAdVideoFrame() {
        return mAdVideoFrame;
    }

    /**
     * Must be called before SubmitAdRequest; without a frame, the request fails and the listener
     * gets onAdRequestFailed.
     */
    public void setAdVideoFrame(FrameLayout adVideoFrame) {
        mAdVideoFrame = adVideoFrame;
    }

    private void adPlaying() {
        // No null check here: this is reached only after initializeAdRequest has accepted a
        // non-null frame.
        this.mAdVideoFrame.setVisibility(View.VISIBLE);
        mAdListener.onAdStarted();
    }

    private void adRequestComplete() {
        this.mAdVideoFrame.setVisibility(View.GONE);
        mAdListener.onAdRequestCompleted();
    }

    private void adRequestFailed() {
        // the request also fails when no ad video frame was set
        if (this.mAdVideoFrame != null) {
            this.mAdVideoFrame.setVisibility(View.GONE);
        }
        mAdListener.onAdRequestFailed();
    }
}
