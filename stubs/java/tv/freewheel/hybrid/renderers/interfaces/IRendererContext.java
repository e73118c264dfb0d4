// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: what the SDK hands a renderer in load(): the ad to play, and
// where the renderer reports its capabilities and events.
package tv.freewheel.hybrid.renderers.interfaces;

import tv.freewheel.hybrid.ad.interfaces.IAdInstance;
import tv.freewheel.hybrid.ad.interfaces.IConstants;

public interface IRendererContext {
    IConstants getConstants();

    void setRendererCapability(String eventName, int status);

    IAdInstance getAdInstance();

    void dispatchEvent(String eventName);
}
