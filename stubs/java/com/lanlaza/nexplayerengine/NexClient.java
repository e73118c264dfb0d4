// Stand-in for the NexPlayer engine's client base (com.lanlaza.nexplayerengine.NexClient), written
// from its subclass NexConvivaClient: a client added to a NexPlayer is told of each step of the
// player's session, and CLIENT_PROPERTY names the settings a client takes.
package com.lanlaza.nexplayerengine;

import android.content.Context;

public abstract class NexClient {

    public enum CLIENT_PROPERTY {
        PREF_STR_CUSTOMER_KEY,
        PREF_STR_USER_ID,
        PREF_STR_CDN_NAME,
        PREF_STR_PLAYER_NAME,
        PREF_STR_ASSET_NAME,
        PREF_BOOL_IS_LIVE
    }

    /** The player starts opening url. */
    protected abstract void openSession(Context context, NexPlayer player, String url);

    protected abstract void startSession();

    protected abstract void pauseSession();

    protected abstract void resumeSession();

    protected abstract void stopSession();

    protected abstract void closeSession();

    /** The player is released; the client gets nothing more from it. */
    protected abstract void releaseSession();

    protected abstract void onError(NexPlayer.NexErrorCode errorCode);
}
