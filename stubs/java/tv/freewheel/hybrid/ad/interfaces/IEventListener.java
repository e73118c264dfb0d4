// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: what a renderer registers for an event type.
package tv.freewheel.hybrid.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
