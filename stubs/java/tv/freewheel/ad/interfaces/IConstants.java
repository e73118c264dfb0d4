// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), written from its caller
// FreeWheelAdController: the names and values the SDK's calls and events use.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    int ID_TYPE_CUSTOM();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();

    int VIDEO_ASSET_DURATION_TYPE_EXACT();

    int TIME_POSITION_CLASS_PREROLL();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_CUSTOM_ID();

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_ENDED();

    String ACTIVITY_STATE_CREATE();

    String ACTIVITY_STATE_START();

    String ACTIVITY_STATE_STOP();

    String ACTIVITY_STATE_RESUME();

    String ACTIVITY_STATE_PAUSE();

    String ACTIVITY_STATE_RESTART();

    int VIDEO_STATE_PLAYING();

    int VIDEO_STATE_PAUSED();

    int VIDEO_STATE_STOPPED();

    int VIDEO_STATE_COMPLETED();
}
