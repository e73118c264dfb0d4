// Stand-in for the FreeWheel hybrid SDK's renderer API (tv.freewheel.hybrid), written from the
// project's renderer MetricsRenderer: the names of the events, capabilities and data keys a renderer uses.
package tv.freewheel.hybrid.ad.interfaces;

public interface IConstants {
    String EVENT_AD_CLICK();

    String EVENT_AD_QUARTILE();

    String EVENT_AD_FIRST_QUARTILE();

    String EVENT_AD_MIDPOINT();

    String EVENT_AD_THIRD_QUARTILE();

    String EVENT_AD_COMPLETE();

    String EVENT_AD_LOADED();

    String EVENT_AD_STARTED();

    String EVENT_AD_STOPPED();

    String EVENT_PROGRESS_UPDATE();

    String INFO_KEY_MODULE_TYPE();

    String MODULE_TYPE_RENDERER();

    /** The key of the time position in a progress-update event's data. */
    String TIME_POSITION_STRING();

    int CAPABILITY_STATUS_ON();

    int CAPABILITY_STATUS_OFF();
}
