/*
 * Map from playback scenario name to a wrapped playback URL.
 */
package com.brivovex.mobile.android.sports120.model.json.segment;

import java.util.HashMap;

public class MediaPlaybackUrls extends HashMap<String, URLString> {

}
