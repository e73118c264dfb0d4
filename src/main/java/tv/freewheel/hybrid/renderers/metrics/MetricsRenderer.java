/*
 * Tracks an ad's progress from progress-update events instead of playing media, and dispatches the
 * started, quartile, complete and stopped events through the renderer context. load reads the
 * rendition duration and, if it is positive, subscribes progressUpdateListener to the ad context.
 * start dispatches started and stops at once when there is no positive duration. The listener
 * turns time positions into elapsed playhead time, fires quartiles and calls stop once elapsed
 * time reaches duration. stop runs once: it unsubscribes, sends any quartiles not yet sent and
 * dispatches stopped. load must run first, because the other methods use the context and constants
 * it stores.
 */
package tv.freewheel.hybrid.renderers.metrics;

import java.util.HashMap;

import tv.freewheel.hybrid.ad.AdInstance;
import tv.freewheel.hybrid.ad.interfaces.IConstants;
import tv.freewheel.hybrid.ad.interfaces.IEvent;
import tv.freewheel.hybrid.ad.interfaces.IEventListener;
import tv.freewheel.hybrid.renderers.interfaces.IRenderer;
import tv.freewheel.hybrid.renderers.interfaces.IRendererContext;
import tv.freewheel.hybrid.utils.Logger;

public class MetricsRenderer implements IRenderer {
    private IRendererContext rendererContext;
    private IConstants constants;

    /**
     * Long.MIN_VALUE means no progress update has arrived yet; the first update's position becomes
     * startTps, the base for elapsed time.
     */
    private long startTps = Long.MIN_VALUE;
    private long currentTps = Long.MIN_VALUE;
    private double playHeadTime = -1;
    /**
     * Highest quartile level dispatched so far, from 1 (first quartile) to 4 (complete); -1 means
     * none has been sent, so every threshold check passes at first.
     */
    private int quartilesSent = -1;
    private double duration = -1;
    private boolean stopped = false;

    protected Logger logger = Logger.getLogger(this);

    @Override
    public void load(IRendererContext rendererContext) {
        logger.debug("MetricsRenderer init");
        this.rendererContext = rendererContext;
        this.constants = this.rendererContext.getConstants();

        // Click is reported off and the quartile and complete events are reported on, since this
        // renderer dispatches those events itself.
        this.rendererContext.setRendererCapability(this.constants.EVENT_AD_CLICK(), this.constants.CAPABILITY_STATUS_OFF());

        this.rendererContext.setRendererCapability(this.constants.EVENT_AD_QUARTILE(), this.constants.CAPABILITY_STATUS_ON());
        this.rendererContext.setRendererCapability(this.constants.EVENT_AD_FIRST_QUARTILE(), this.constants.CAPABILITY_STATUS_ON());
        this.rendererContext.setRendererCapability(this.constants.EVENT_AD_MIDPOINT(), this.constants.CAPABILITY_STATUS_ON());
        this.rendererContext.setRendererCapability(this.constants.EVENT_AD_THIRD_QUARTILE(), this.constants.CAPABILITY_STATUS_ON());
        this.rendererContext.setRendererCapability(this.constants.EVENT_AD_COMPLETE(), this.constants.CAPABILITY_STATUS_ON());

        this.duration = rendererContext.getAdInstance().getActiveCreativeRendition().getDuration();
        // With a zero or negative duration no percentage can be computed, so no listener is added
        // and start stops the ad immediately.
        if (this.duration > 0) {
            ((AdInstance)this.rendererContext.getAdInstance()).getAdContext().addEventListener(this.constants.EVENT_PROGRESS_UPDATE(), this.progressUpdateListener);
        }

        this.rendererContext.dispatchEvent(this.constants.EVENT_AD_LOADED());
    }

    @Override
    public void start() {
        rendererContext.dispatchEvent(this.constants.EVENT_AD_STARTED());
        if(this.duration<=0) this.stop();
    }

    public void pause() {
        logger.warn("ignore");
    }

    public void resume() {
        logger.warn("ignore");
    }

    public void stop() {
        // Runs once, whether the progress listener or the SDK stops the ad first.
        if(this.stopped) return;
        this.stopped = true;
        if(this.duration>0) {
            ((AdInstance) this.rendererContext.getAdInstance()).getAdContext().removeEventListener(this.constants.EVENT_PROGRESS_UPDATE(), this.progressUpdateListener);
            this.sendMissingQuartiles();
        }
        rendererContext.dispatchEvent(this.constants.EVENT_AD_STOPPED());
    }

    @Override
    public void dispose() {
    }

    @Override
    public double getDuration() {
        return -1;
    }

    @Override
    public double getPlayheadTime() {
        return playHeadTime;
    }

    public HashMap<String, String> getModuleInfo() {
        HashMap<String, String> ret = new HashMap<String, String>();
        ret.put(this.constants.INFO_KEY_MODULE_TYPE(), this.constants.MODULE_TYPE_RENDERER());
        return ret;
    }

    public void resize() {
        logger.verbose("ignore");
    }

    private IEventListener progressUpdateListener = new IEventListener() {
        @Override
        public void run(IEvent event) {
            // The cast and unboxing throw if the event data has no Long under the time-position
            // key.
            long tps = ((Long)event.getData().get(constants.TIME_POSITION_STRING()));
            if(startTps==Long.MIN_VALUE) {
                startTps = tps;
            } else if(tps<startTps) {

                // playhead moved back before the start position
                MetricsRenderer.this.stop();
            } else if(tps<currentTps){

                // time position went backwards; resync without sending quartiles
                currentTps = tps;
            } else {
                currentTps = tps;
                if(duration>0 && (currentTps-startTps)>0) {
                    playHeadTime = currentTps-startTps;
                    // Example: duration 30, startTps 100, tps 108 gives playhead 8 and percent
                    // about 0.27, which fires the first quartile. Updates up to 3 past the
                    // duration still send quartiles here.
                    if(playHeadTime<=(duration+3)) MetricsRenderer.this.sendQuartiles(playHeadTime/duration);
                    // At tps 130 the elapsed time equals 30, so the call above fires midpoint,
                    // third quartile and complete together, and stop then finds nothing missing.
                    if((currentTps - startTps) >= duration) MetricsRenderer.this.stop();
                }
            }
        }
    };

    private void sendQuartiles(double percent) {
        // Each level fires at most once and in order, and a jump past several thresholds
        // dispatches all of them in one call.
        if(percent>=0.25 && quartilesSent<1){
            logger.debug("sendQuartiles "+percent);
            rendererContext.dispatchEvent(this.constants.EVENT_AD_FIRST_QUARTILE());
            quartilesSent = 1;
        }
        if(percent>=0.5 && quartilesSent<2){
            logger.debug("sendQuartiles "+percent);
            rendererContext.dispatchEvent(this.constants.EVENT_AD_MIDPOINT());
            quartilesSent = 2;
        }
        if(percent>=0.75 && quartilesSent<3){
            logger.debug("sendQuartiles "+percent);
            rendererContext.dispatchEvent(this.constants.EVENT_AD_THIRD_QUARTILE());
            quartilesSent = 3;
        }
        // Complete fires from 0.99 rather than 1.0, so a playhead at 99 percent of the duration
        // already counts as complete.
        if(percent>=0.99 && quartilesSent<4){
            logger.debug("sendQuartiles "+percent);
            rendererContext.dispatchEvent(this.constants.EVENT_AD_COMPLETE());
            quartilesSent = 4;
        }
    }
    private void sendMissingQuartiles() {
            logger.debug("sendMissingQuartiles");
            // Passing 1.0 dispatches every level not yet sent, so a stop before the end, such as a
            // seek back before startTps, still reports all quartiles and complete.
            this.sendQuartiles(1.0);
    }
}
