// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: an ad, with the ad context its events come from. play() runs
// the ad with a renderer the way the SDK does: load, start, then a progress update with the time
// position (whole seconds) every second of the main-looper clock; when the rendition's time is up
// the renderer is stopped. The renderer's events go to the ad context's listeners.
package tv.freewheel.hybrid.ad;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import tv.freewheel.hybrid.ad.interfaces.IAdInstance;
import tv.freewheel.hybrid.ad.interfaces.IConstants;
import tv.freewheel.hybrid.ad.interfaces.ICreativeRendition;
import tv.freewheel.hybrid.renderers.interfaces.IRenderer;
import tv.freewheel.hybrid.renderers.interfaces.IRendererContext;

public class AdInstance implements IAdInstance {

    private final AdContext adContext;
    private final ICreativeRendition rendition;

    public AdInstance(AdContext adContext, ICreativeRendition rendition) {
        this.adContext = adContext;
        this.rendition = rendition;
    }

    public AdContext getAdContext() {
        return adContext;
    }

    @Override
    public ICreativeRendition getActiveCreativeRendition() {
        return rendition;
    }

    /** The constants every renderer of this SDK gets. */
    public static IConstants getConstants() {
        return CONSTANTS;
    }

    private static final IConstants CONSTANTS = new Constants();
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Integer> capabilities = new HashMap<String, Integer>();
    private IRenderer renderer;
    private long position;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position++;
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(CONSTANTS.TIME_POSITION_STRING(), Long.valueOf(position));
            adContext.dispatchEvent(CONSTANTS.EVENT_PROGRESS_UPDATE(), data);
            if (position >= rendition.getDuration()) {
                stop();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /** Loads and starts renderer on this ad; the clock then runs the ad to its end. */
    public void play(IRenderer renderer) {
        this.renderer = renderer;
        position = 0;
        renderer.load(new IRendererContext() {
            @Override
            public IConstants getConstants() {
                return CONSTANTS;
            }

            @Override
            public void setRendererCapability(String eventName, int status) {
                capabilities.put(eventName, status);
            }

            @Override
            public IAdInstance getAdInstance() {
                return AdInstance.this;
            }

            @Override
            public void dispatchEvent(String eventName) {
                adContext.dispatchEvent(eventName, new HashMap<String, Object>());
            }
        });
        renderer.start();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(CONSTANTS.TIME_POSITION_STRING(), Long.valueOf(position));
        adContext.dispatchEvent(CONSTANTS.EVENT_PROGRESS_UPDATE(), data);
        handler.postDelayed(tick, TICK_MS);
    }

    /** Ends the ad: the clock stops and the renderer is stopped and disposed of. */
    public void stop() {
        handler.removeCallbacks(tick);
        if (renderer != null) {
            IRenderer ended = renderer;
            renderer = null;
            ended.stop();
            ended.dispose();
        }
    }

    /** What the renderer said it can do for eventName, or null. */
    public Integer getRendererCapability(String eventName) {
        return capabilities.get(eventName);
    }
}
