// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), part of the AdManager stand-in: an
// event sent to the listeners.
package tv.freewheel.ad;

import java.util.HashMap;

import tv.freewheel.ad.interfaces.IEvent;

class Event implements IEvent {

    private final String type;
    private final HashMap<String, Object> data;

    Event(String type, HashMap<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public HashMap<String, Object> getData() {
        return data;
    }
}
