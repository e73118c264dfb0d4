// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad), written from its caller
// FreeWheelAdController: one ad request: what it is for, where its ads show, the events it
// sends, and the slots its answer holds.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

public interface IAdContext {
    IConstants getConstants();

    void setProfile(String profile, String profile2, String profile3, String profile4);

    void setSiteSection(String siteSectionId, int pageViewRandom, int networkId, int idType, int fallbackId);

    void setVideoAsset(String videoAssetId, double durationSeconds, String detail, int autoPlayType,
            int videoPlayRandom, int networkId, int idType, int fallbackId, int durationType);

    void setActivity(Activity activity);

    /** The frame the ads show in. */
    void registerVideoDisplayBase(FrameLayout displayBase);

    void setVisitor(String visitorId, String detail, int number, String detail2);

    void addEventListener(String eventType, IEventListener listener);

    /** Sends the request; its answer comes later as the request-complete event. */
    void submitRequest(double timeoutSeconds);

    ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    ISlot getSlotByCustomId(String customId);

    void setActivityState(String activityState);

    void setVideoState(int videoState);
}
