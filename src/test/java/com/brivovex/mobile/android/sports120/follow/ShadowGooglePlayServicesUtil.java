package com.brivovex.mobile.android.sports120.follow;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's Play services in tests that follow a topic: this host has none, so the
 * real check answers 9. A test may set another answer.
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    /**
     * Static, so it outlives a test; freshStart sets it back to SUCCESS.
     */
    static int answer = ConnectionResult.SUCCESS;

    /**
     * Takes effect only where a test lists this class in its Config shadows.
     */
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return answer;
    }
}
