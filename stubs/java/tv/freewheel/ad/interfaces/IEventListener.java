// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), written from its caller
// FreeWheelAdController: what the app registers for an event type.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
