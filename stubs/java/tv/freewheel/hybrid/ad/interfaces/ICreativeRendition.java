// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: the form of the ad being played.
package tv.freewheel.hybrid.ad.interfaces;

public interface ICreativeRendition {
    /** In seconds. */
    double getDuration();
}
