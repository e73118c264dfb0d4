// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), part of the AdInstance
// stand-in: the values behind IConstants.
package tv.freewheel.hybrid.ad;

import tv.freewheel.hybrid.ad.interfaces.IConstants;

class Constants implements IConstants {

    @Override
    public String EVENT_AD_CLICK() {
        return "defaultClick";
    }

    @Override
    public String EVENT_AD_QUARTILE() {
        return "quartile";
    }

    @Override
    public String EVENT_AD_FIRST_QUARTILE() {
        return "firstQuartile";
    }

    @Override
    public String EVENT_AD_MIDPOINT() {
        return "midPoint";
    }

    @Override
    public String EVENT_AD_THIRD_QUARTILE() {
        return "thirdQuartile";
    }

    @Override
    public String EVENT_AD_COMPLETE() {
        return "complete";
    }

    @Override
    public String EVENT_AD_LOADED() {
        return "adLoaded";
    }

    @Override
    public String EVENT_AD_STARTED() {
        return "adStarted";
    }

    @Override
    public String EVENT_AD_STOPPED() {
        return "adStopped";
    }

    @Override
    public String EVENT_PROGRESS_UPDATE() {
        return "progressUpdate";
    }

    @Override
    public String INFO_KEY_MODULE_TYPE() {
        return "moduleType";
    }

    @Override
    public String MODULE_TYPE_RENDERER() {
        return "renderer";
    }

    @Override
    public String TIME_POSITION_STRING() {
        return "timePosition";
    }

    @Override
    public int CAPABILITY_STATUS_ON() {
        return 1;
    }

    @Override
    public int CAPABILITY_STATUS_OFF() {
        return 0;
    }
}
