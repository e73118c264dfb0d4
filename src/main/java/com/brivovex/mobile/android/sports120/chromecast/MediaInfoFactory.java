/*
 * Turns a Segment into a Cast MediaInfo. Whether the segment is live decides the subtitle, stream
 * type, content type and the currentTime sent as custom data. The segment id becomes the content
 * id given to the builder.
 */
package com.brivovex.mobile.android.sports120.chromecast;

import android.net.Uri;

import com.brivovex.mobile.android.sports120.model.Segment;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory class to create correct MediaInfo
 */
public class MediaInfoFactory {

    public static MediaInfo createMediaInfo( Segment segment, int currentTime ) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        boolean isLive = segment.isLiveSegment();
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, segment.getHeadline());
        // Live segments show the literal LIVE in the subtitle; all other segments show their
        // duration string.
        String durationString = isLive ? "LIVE" : segment.getDuration();
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, durationString);
        mediaMetadata.putString(MediaMetadata.KEY_STUDIO, "120 Sports");
        if (segment.hasSmallImageUrl()) {
            // Each image is added only when present, with the small image first. A segment with
            // both images therefore lists the small image before the large one.
            mediaMetadata.addImage(new WebImage(Uri.parse(segment.getSmallImageUrl())));
        }
        if (segment.hasLargeImageUrl()) {
            mediaMetadata.addImage(new WebImage(Uri.parse(segment.getLargeImageUrl())));
        }

        int streamType = isLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;
        // Live segments are sent as an HLS playlist type, and others are sent as MP4.
        String contentType = isLive ? "application/x-mpegURL" : "video/mp4";
        JSONObject customData = new JSONObject();
        try {
            // Live streams get -1 in place of a position. For example, a non-live segment at 42000
            // sends {"currentTime":42000}, while a live one sends {"currentTime":-1}. If put
            // fails, the stack trace is printed and customData is sent without that key.
            customData.put("currentTime", isLive ? -1 : currentTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new MediaInfo.Builder(segment.getSegment_id())
                        .setContentType(contentType)
                        .setStreamType(streamType)
                        .setMetadata(mediaMetadata)
                        .setCustomData(customData)
                        .build();
    }
}
