// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: the ad context, which keeps the listeners added for each event
// type and sends them the events dispatched to it.
package tv.freewheel.hybrid.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.hybrid.ad.interfaces.IEvent;
import tv.freewheel.hybrid.ad.interfaces.IEventListener;

public class AdContext {

    private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();

    public void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> forType = listeners.get(eventType);
        if (forType == null) {
            forType = new ArrayList<IEventListener>();
            listeners.put(eventType, forType);
        }
        forType.add(listener);
    }

    public void removeEventListener(String eventType, IEventListener listener) {
        List<IEventListener> forType = listeners.get(eventType);
        if (forType != null) {
            forType.remove(listener);
        }
    }

    /** Sends an event of eventType with data to the listeners added for that type. */
    public void dispatchEvent(String eventType, final HashMap<String, Object> data) {
        List<IEventListener> forType = listeners.get(eventType);
        if (forType == null) {
            return;
        }
        IEvent event = new IEvent() {
            @Override
            public HashMap<String, Object> getData() {
                return data;
            }
        };
        for (IEventListener listener : new ArrayList<IEventListener>(forType)) {
            listener.run(event);
        }
    }
}
