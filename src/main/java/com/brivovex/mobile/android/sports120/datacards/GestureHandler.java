package com.brivovex.mobile.android.sports120.datacards;

/**
 * Receives swipe directions from the data cards list.
 */
public interface GestureHandler {
    /**
     * direction is "left" or "right".
     */
    void onSwipe(String direction);
}
