package com.brivovex.mobile.android.sports120;

import android.app.Activity;
import android.os.Bundle;

import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;

/**
 * Target of a live share link and of a "live" push: opens the live player, then finishes.
 */
public class LiveShareResolverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing right after the start keeps this screen out of the back stack, so Back from
        // the player does not land on it.
        startActivity(VideoPlayerActivity.newLiveIntent(this, true));
        finish();
    }
}
