// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), written from its caller
// FreeWheelAdController: an event the SDK sends to the app's listeners.
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {
    String getType();

    HashMap<String, Object> getData();
}
