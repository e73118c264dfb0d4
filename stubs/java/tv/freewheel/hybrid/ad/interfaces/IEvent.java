// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: an event sent to listeners.
package tv.freewheel.hybrid.ad.interfaces;

import java.util.HashMap;

public interface IEvent {
    HashMap<String, Object> getData();
}
