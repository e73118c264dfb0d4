/*
 * Wraps a shared VideoCastManager so that each call becomes a no-op when Chromecast is turned off
 * for the app. startCast binds the activity, its optional mini controller and a consumer.
 * pauseCast removes that consumer and the visible-screen mark, and stopCast unbinds the mini
 * controller and context. castSegment builds a MediaInfo through MediaInfoFactory and loads it on
 * the receiver.
 */
package com.brivovex.mobile.android.sports120.chromecast;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

public class CastIntegrationManager {

    /**
     * This flag is fixed at construction. videoCastManager is assigned only when it is true, which
     * is why every method checks the flag before touching it.
     */
    private final boolean castEnabled;
    private MiniController miniController;
    private VideoCastManager videoCastManager;
    private VideoCastConsumerImpl consumer;

    public CastIntegrationManager( Context context ) {
        castEnabled = ExtrasHelper.isChromecastEnabled(context);
        if (castEnabled) {
            videoCastManager = Sports120Application.getCastManager(context);
        }
    }

    public void startCast( Activity activity, VideoCastConsumerImpl videoCastConsumer ) {
        if (castEnabled) {
            // The consumer is stored so pauseCast can remove exactly what was added here.
            consumer = videoCastConsumer;
            videoCastManager.setContext(activity);
            videoCastManager.setActivity(activity, false);
            // The layout may not contain a mini controller, so a null result just skips
            // registering one, and stopCast checks the same field.
            miniController = (MiniController) activity.findViewById(R.id.miniController);
            if (miniController != null) {
                videoCastManager.addMiniController(miniController);
            }
            videoCastManager.addVideoCastConsumer(videoCastConsumer);
            // The visible-screen mark added here is removed again in pauseCast.
            videoCastManager.addVisibleScreen();
        }
    }

    public void stopCast( Activity activity ) {
        if (castEnabled) {
            if (miniController != null) {
                videoCastManager.removeMiniController(miniController);
            }
            videoCastManager.clearContext(activity);
        }
    }

    public void pauseCast() {
        if (castEnabled) {
            videoCastManager.removeVideoCastConsumer(consumer);
            videoCastManager.removeVisibleScreen();
        }
    }

    public void addMediaRouteButton( Menu menu ) {
        if (castEnabled) {
            // The route button is attached only to a menu item that is already inflated, so menus
            // without that item are left unchanged.
            if (menu.findItem(R.id.media_route_menu_item) != null) {
                videoCastManager.addMediaRouteButton(menu, R.id.media_route_menu_item);
            }
        }
    }

    /**
     * Determine if cast is connected
     */
    public boolean isConnected() {
        if (!castEnabled) {
            return false;
        } else {
            return videoCastManager.isConnected();
        }
    }

    public void castSegment( Context context, Segment segment, int position, boolean autoPlay ) {
        if (castEnabled) {
            // The same position is used twice: as custom data inside the MediaInfo and as the
            // start position given to loadMedia. For example, 30000 is sent in both places.
            MediaInfo mediaInfo = MediaInfoFactory.createMediaInfo(segment, position);
            videoCastManager.loadMedia(context, mediaInfo, position, autoPlay);

        }
    }
}
