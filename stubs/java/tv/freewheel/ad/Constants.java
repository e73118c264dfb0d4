// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), part of the AdManager stand-in: the
// values behind IConstants.
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

class Constants implements IConstants {

    @Override
    public int ID_TYPE_CUSTOM() {
        return 1;
    }

    @Override
    public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() {
        return 1;
    }

    @Override
    public int VIDEO_ASSET_DURATION_TYPE_EXACT() {
        return 1;
    }

    @Override
    public int TIME_POSITION_CLASS_PREROLL() {
        return 1;
    }

    @Override
    public String INFO_KEY_SUCCESS() {
        return "success";
    }

    @Override
    public String INFO_KEY_CUSTOM_ID() {
        return "customId";
    }

    @Override
    public String EVENT_REQUEST_COMPLETE() {
        return "requestComplete";
    }

    @Override
    public String EVENT_SLOT_ENDED() {
        return "slotEnded";
    }

    @Override
    public String ACTIVITY_STATE_CREATE() {
        return "create";
    }

    @Override
    public String ACTIVITY_STATE_START() {
        return "start";
    }

    @Override
    public String ACTIVITY_STATE_STOP() {
        return "stop";
    }

    @Override
    public String ACTIVITY_STATE_RESUME() {
        return "resume";
    }

    @Override
    public String ACTIVITY_STATE_PAUSE() {
        return "pause";
    }

    @Override
    public String ACTIVITY_STATE_RESTART() {
        return "restart";
    }

    @Override
    public int VIDEO_STATE_PLAYING() {
        return 1;
    }

    @Override
    public int VIDEO_STATE_PAUSED() {
        return 2;
    }

    @Override
    public int VIDEO_STATE_STOPPED() {
        return 3;
    }

    @Override
    public int VIDEO_STATE_COMPLETED() {
        return 4;
    }
}
