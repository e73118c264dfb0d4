// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad.AdManager), written from its caller
// FreeWheelAdController. No ad server is contacted: a context's request is answered on the main
// looper with one pre-roll slot for the video asset it names, and that slot plays as a blank ad for
// a few seconds of the clock. A request without a usable server URL, or whose timeout is shorter
// than the answer takes, completes as failed.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {

    private static AdManager instance;

    private String server;
    private int networkId;

    private AdManager() {
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    @Override
    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(server, networkId);
    }
}
