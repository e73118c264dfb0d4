// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), written from its caller
// FreeWheelAdController: an ad slot of a request's answer.
package tv.freewheel.ad.interfaces;

public interface ISlot {
    int getTimePositionClass();

    String getCustomId();

    /** Plays the slot's ad; the slot-ended event follows when it is over. */
    void play();
}
