/*
 * Robolectric test that plays a MetricsRenderer on an AdInstance built with a supplier answering
 * 4.0, which the test name calls a four-second ad. Listeners on the AdContext record each event
 * type in the order it is dispatched. Advancing the main looper's clock lets the renderer's posted
 * work run, and the recorded list must then match the expected sequence exactly.
 */
package tv.freewheel.hybrid.renderers.metrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.freewheel.hybrid.ad.AdContext;
import tv.freewheel.hybrid.ad.AdInstance;
import tv.freewheel.hybrid.ad.interfaces.IConstants;

/**
 * The metrics renderer played by the stand-in hybrid SDK: it turns the SDK's progress updates into
 * quartile events and reports its end once.
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsRendererTest {

    @Test
    public void fourSecondAdReportsEachQuartileAndStopsOnce() {
        IConstants c = AdInstance.getConstants();
        AdContext context = new AdContext();
        final List<String> events = new ArrayList<String>();
        List<String> expected = Arrays.asList(c.EVENT_AD_LOADED(), c.EVENT_AD_STARTED(), c.EVENT_AD_FIRST_QUARTILE(),
                c.EVENT_AD_MIDPOINT(), c.EVENT_AD_THIRD_QUARTILE(), c.EVENT_AD_COMPLETE(), c.EVENT_AD_STOPPED());
        for (final String type : expected) {
            // Each listener appends the type it was registered for, so the list shows dispatch
            // order, and an event fired twice would appear twice and fail the equality check.
            context.addEventListener(type, event -> events.add(type));
        }

        AdInstance ad = new AdInstance(context, () -> 4.0);
        ad.play(new MetricsRenderer());
        // Ten seconds of looper time runs well past the 4.0 ad, so every delayed callback, up to
        // the stop, has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(expected, events);
        // The renderer is expected to declare click handling off but completion on.
        assertEquals(Integer.valueOf(c.CAPABILITY_STATUS_OFF()), ad.getRendererCapability(c.EVENT_AD_CLICK()));
        assertEquals(Integer.valueOf(c.CAPABILITY_STATUS_ON()), ad.getRendererCapability(c.EVENT_AD_COMPLETE()));
    }
}
