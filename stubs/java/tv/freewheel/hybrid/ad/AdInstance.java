// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: an ad, with the ad context its events come from.
package tv.freewheel.hybrid.ad;

import tv.freewheel.hybrid.ad.interfaces.IAdInstance;
import tv.freewheel.hybrid.ad.interfaces.ICreativeRendition;

public class AdInstance implements IAdInstance {

    private final AdContext adContext;
    private final ICreativeRendition rendition;

    public AdInstance(AdContext adContext, ICreativeRendition rendition) {
        this.adContext = adContext;
        this.rendition = rendition;
    }

    public AdContext getAdContext() {
        return adContext;
    }

    @Override
    public ICreativeRendition getActiveCreativeRendition() {
        return rendition;
    }
}
