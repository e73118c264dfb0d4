// Stand-in for the Cast Companion Library's VideoCastManager
// (com.google.sample.castcompanionlibrary.cast.VideoCastManager), written from its callers
// (CastIntegrationManager, BaseListViewerFragment, Sports120Application). It stands for a cast
// device that is never there: it keeps the screens, mini controllers and consumers it is given,
// finds no device, never connects, and loads nothing.
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.widgets.IMiniController;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoCastManager {

    private static final String TAG = "VideoCastManager";

    private static VideoCastManager instance;

    private final Set<IMiniController> miniControllers = new LinkedHashSet<IMiniController>();
    private final Set<VideoCastConsumerImpl> consumers = new LinkedHashSet<VideoCastConsumerImpl>();
    private Context context;
    private Activity activity;
    private boolean activityFlag;
    /**
     * Screens between addVisibleScreen() and removeVisibleScreen(); while there are any, the manager
     * looks for devices.
     */
    private int visibleScreens;
    /** No cast device is ever found, so this stays false. */
    private boolean connected;

    private VideoCastManager() {
    }

    /** The process-wide manager, never null. */
    public static synchronized VideoCastManager getInstance(Context context) {
        // Builds the manager on first use and ignores context; the library's getInstance throws
        // when no manager was initialized, and stores context.
        if (instance == null) {
            instance = new VideoCastManager();
        }
        return instance;
    }

    /** The screen that uses the manager now. */
    public void setContext(Context context) {
        this.context = context;
    }

    public void clearContext(Context context) {
        if (this.context == context) {
            this.context = null;
        }
        if (this.activity == context) {
            this.activity = null;
        }
    }

    public void setActivity(Activity activity, boolean flag) {
        this.activity = activity;
        this.activityFlag = flag;
    }

    /** Adds a mini controller; with no device connected it stays hidden. */
    public void addMiniController(IMiniController miniController) {
        if (miniController != null) {
            miniControllers.add(miniController);
            if (!connected && miniController instanceof View) {
                ((View) miniController).setVisibility(View.GONE);
            }
        }
    }

    public void removeMiniController(IMiniController miniController) {
        miniControllers.remove(miniController);
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null) {
            consumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        consumers.remove(consumer);
    }

    /** A screen became visible: look for cast devices (there are none). */
    public void addVisibleScreen() {
        visibleScreens++;
        Log.d(TAG, "looking for cast devices for " + visibleScreens + " screen(s): none found");
    }

    /** A screen went away; with none left the manager stops looking. */
    public void removeVisibleScreen() {
        if (visibleScreens > 0) {
            visibleScreens--;
        }
    }

    /** Binds the cast button to the menu item; with no device found the button stays hidden. */
    public MenuItem addMediaRouteButton(Menu menu, int menuItemId) {
        MenuItem item = menu.findItem(menuItemId);
        if (item != null) {
            item.setVisible(connected);
        }
        return item;
    }

    /** Whether a cast device is connected. */
    public boolean isConnected() {
        return connected;
    }

    /** Loads media on the connected device; with none connected nothing is loaded. */
    public void loadMedia(Context context, MediaInfo mediaInfo, int position, boolean autoPlay) {
        // This stub only logs; the library's loadMedia throws NoConnectionException when no device
        // is connected.
        if (!connected) {
            Log.w(TAG, "no cast device connected; "
                    + (mediaInfo == null ? "no media" : mediaInfo.getContentId()) + " not loaded");
        }
    }
}
