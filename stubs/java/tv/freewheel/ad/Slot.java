// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), part of the AdManager stand-in: an ad
// slot of an answer. Playing it shows a blank ad in the context's display frame for the ad's length
// of the main-looper clock (the clock stops while the activity is paused), then sends the slot-
// ended event.
package tv.freewheel.ad;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.freewheel.ad.interfaces.ISlot;

class Slot implements ISlot {

    private final AdContext context;
    private final String customId;
    private final int timePositionClass;
    private final long lengthMs;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View blankAd;
    private boolean playing;
    private long remainingMs;
    /** When the clock last ran on; -1 while it is stopped. */
    private long resumedAt = -1;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            if (blankAd != null && blankAd.getParent() instanceof ViewGroup) {
                ((ViewGroup) blankAd.getParent()).removeView(blankAd);
            }
            blankAd = null;
            context.slotEnded(Slot.this);
        }
    };

    Slot(AdContext context, String customId, int timePositionClass, long lengthMs) {
        this.context = context;
        this.customId = customId;
        this.timePositionClass = timePositionClass;
        this.lengthMs = lengthMs;
    }

    @Override
    public int getTimePositionClass() {
        return timePositionClass;
    }

    @Override
    public String getCustomId() {
        return customId;
    }

    @Override
    public void play() {
        if (playing) {
            return;
        }
        playing = true;
        remainingMs = lengthMs;
        resumedAt = -1;
        FrameLayout displayBase = context.getDisplayBase();
        if (displayBase != null) {
            blankAd = new View(displayBase.getContext());
            blankAd.setBackgroundColor(Color.BLACK);
            displayBase.addView(blankAd, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (!context.isActivityPaused()) {
            runClock();
        }
    }

    /** The activity was paused: the ad's clock stops. */
    void pauseClock() {
        if (playing && resumedAt >= 0) {
            handler.removeCallbacks(end);
            remainingMs -= SystemClock.uptimeMillis() - resumedAt;
            resumedAt = -1;
        }
    }

    /** The activity is back: the ad's clock runs on. */
    void runClock() {
        if (playing && resumedAt < 0) {
            handler.removeCallbacks(end);
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(end, Math.max(0, remainingMs));
        }
    }
}
