// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: the ad a renderer plays.
package tv.freewheel.hybrid.ad.interfaces;

public interface IAdInstance {
    ICreativeRendition getActiveCreativeRendition();
}
