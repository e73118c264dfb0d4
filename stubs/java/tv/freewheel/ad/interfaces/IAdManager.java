// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), written from its caller
// FreeWheelAdController: the ad manager, which makes the ad contexts that requests run in.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    /** The ad server's URL. */
    void setServer(String server);

    void setNetwork(int networkId);

    IAdContext newContext();
}
