// Stand-in for the Cast Companion Library's VideoCastConsumerImpl
// (com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl), written from its
// callers: a consumer of cast events whose callbacks do nothing until a subclass overrides them.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl {

    public VideoCastConsumerImpl() {
    }

    /** The receiver application on a cast device was connected. */
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }
}
