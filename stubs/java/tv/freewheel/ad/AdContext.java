// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), part of the AdManager stand-in: one
// ad request. submitRequest answers on the main looper, through the listeners of the
// request-complete event: with one pre-roll slot for the video asset when the server URL is usable
// and the timeout leaves time for the answer, else as failed.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

class AdContext implements IAdContext {

    private static final String TAG = "FreeWheelAdContext";
    /** How long the ad server takes to answer. */
    static final long ANSWER_MS = 300;
    /** How long a blank pre-roll ad plays. */
    static final long AD_LENGTH_MS = 5000;

    private final String server;
    private final int networkId;
    private final Constants constants = new Constants();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
    private final List<Slot> slots = new ArrayList<Slot>();

    private String profile;
    private String siteSectionId;
    private String videoAssetId;
    private double videoDurationSeconds;
    private String visitorId;
    private Activity activity;
    private FrameLayout displayBase;
    private boolean activityPaused;
    private int videoState;

    AdContext(String server, int networkId) {
        this.server = server;
        this.networkId = networkId;
    }

    @Override
    public IConstants getConstants() {
        return constants;
    }

    @Override
    public void setProfile(String profile, String profile2, String profile3, String profile4) {
        this.profile = profile;
    }

    @Override
    public void setSiteSection(String siteSectionId, int pageViewRandom, int networkId, int idType, int fallbackId) {
        this.siteSectionId = siteSectionId;
    }

    @Override
    public void setVideoAsset(String videoAssetId, double durationSeconds, String detail, int autoPlayType,
            int videoPlayRandom, int networkId, int idType, int fallbackId, int durationType) {
        this.videoAssetId = videoAssetId;
        this.videoDurationSeconds = durationSeconds;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout displayBase) {
        this.displayBase = displayBase;
    }

    @Override
    public void setVisitor(String visitorId, String detail, int number, String detail2) {
        this.visitorId = visitorId;
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> forType = listeners.get(eventType);
        if (forType == null) {
            forType = new ArrayList<IEventListener>();
            listeners.put(eventType, forType);
        }
        forType.add(listener);
    }

    @Override
    public void submitRequest(double timeoutSeconds) {
        Log.d(TAG, "request to " + server + " (network " + networkId + ", profile " + profile + ", site section "
                + siteSectionId + ") for video " + videoAssetId + " of " + videoDurationSeconds + " s, visitor "
                + visitorId);
        // Unlike the FreeWheel SDK, which sends the request to the ad server, this stub sends
        // nothing over the network. The answer is chosen from the URL's scheme and the timeout
        // alone. For example, an https URL with a 0.2 s timeout gives 200 ms, which is below
        // ANSWER_MS, so the request fails after 200 ms. The same URL with a 1 s timeout gets one
        // blank 5000 ms pre-roll slot after 300 ms.
        long timeoutMs = Math.round(timeoutSeconds * 1000);
        if (!usableServer(server)) {
            Log.w(TAG, "no usable ad server URL: " + server);
            answer(false, 0);
        } else if (timeoutMs < ANSWER_MS) {
            Log.w(TAG, "request timed out after " + timeoutSeconds + " s");
            answer(false, Math.max(0, timeoutMs));
        } else {
            answer(true, ANSWER_MS);
        }
    }

    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
        ArrayList<ISlot> found = new ArrayList<ISlot>();
        for (Slot slot : slots) {
            if (slot.getTimePositionClass() == timePositionClass) {
                found.add(slot);
            }
        }
        return found;
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        for (Slot slot : slots) {
            if (slot.getCustomId().equals(customId)) {
                return slot;
            }
        }
        return null;
    }

    /** A paused or stopped activity stops the playing ads' clocks; a resumed or started one runs them. */
    @Override
    public void setActivityState(String activityState) {
        if (constants.ACTIVITY_STATE_PAUSE().equals(activityState) || constants.ACTIVITY_STATE_STOP().equals(activityState)) {
            activityPaused = true;
            for (Slot slot : slots) {
                slot.pauseClock();
            }
        } else if (constants.ACTIVITY_STATE_RESUME().equals(activityState)
                || constants.ACTIVITY_STATE_START().equals(activityState)) {
            activityPaused = false;
            for (Slot slot : slots) {
                slot.runClock();
            }
        }
    }

    @Override
    public void setVideoState(int videoState) {
        this.videoState = videoState;
        Log.d(TAG, "content video state " + videoState);
    }

    FrameLayout getDisplayBase() {
        return displayBase;
    }

    boolean isActivityPaused() {
        return activityPaused;
    }

    void slotEnded(Slot slot) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(constants.INFO_KEY_CUSTOM_ID(), slot.getCustomId());
        dispatch(constants.EVENT_SLOT_ENDED(), data);
    }

    private void answer(final boolean success, long afterMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slots.clear();
                if (success && videoAssetId != null) {
                    slots.add(new Slot(AdContext.this, "preroll-" + videoAssetId,
                            constants.TIME_POSITION_CLASS_PREROLL(), AD_LENGTH_MS));
                }
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put(constants.INFO_KEY_SUCCESS(), Boolean.toString(success));
                dispatch(constants.EVENT_REQUEST_COMPLETE(), data);
            }
        }, afterMs);
    }

    private void dispatch(String eventType, HashMap<String, Object> data) {
        List<IEventListener> forType = listeners.get(eventType);
        if (forType == null) {
            return;
        }
        Event event = new Event(eventType, data);
        for (IEventListener listener : new ArrayList<IEventListener>(forType)) {
            listener.run(event);
        }
    }

    private static boolean usableServer(String server) {
        if (server == null) {
            return false;
        }
        try {
            String protocol = new URL(server).getProtocol();
            return "http".equals(protocol) || "https".equals(protocol);
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
