/*
 * Checks the cast media info built from a segment and two cast-library UI helpers under
 * Robolectric. The first test builds a MediaInfo twice from one Segment, changing only its type,
 * so on-demand and live results can be compared. The second clicks a row of the track list, then
 * fetches an image from StandInServer and waits for it on the main looper with VideoPlayerTest's
 * pumpUntil. The two tests share no state.
 */
package com.brivovex.mobile.android.sports120.chromecast;

import static com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerTest.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.standin.StandInServer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.sample.castcompanionlibrary.R;
import com.google.sample.castcompanionlibrary.cast.tracks.ui.TracksListAdapter;
import com.google.sample.castcompanionlibrary.utils.FetchBitmapTask;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a cast device gets for a segment, and the project's copies of the cast library's track list
 * and image fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * A position of 30000 goes in both times, so any difference in the result comes from the
     * segment's type.
     */
    @Test
    public void mediaInfoTellsLiveFromOnDemandAndCarriesThePosition() throws Exception {
        Segment segment = new Segment();
        segment.setSegment_id("120000102");
        segment.setHeadline("Quinn");
        // For an on-demand segment this duration string is expected back as the subtitle.
        segment.setDuration("00:01:45");
        segment.setType("vod");
        MediaInfo vod = MediaInfoFactory.createMediaInfo(segment, 30000);
        assertEquals("120000102", vod.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, vod.getStreamType());
        assertEquals("00:01:45", vod.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        // The position passed in is carried unchanged in the custom data as currentTime.
        assertEquals(30000, vod.getCustomData().getInt("currentTime"));

        // Only the type changes, so the differences asserted below follow from "live" alone.
        segment.setType("live");
        MediaInfo live = MediaInfoFactory.createMediaInfo(segment, 30000);
        assertEquals("application/x-mpegURL", live.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, live.getStreamType());
        assertEquals("LIVE", live.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        // A live stream ignores the requested 30000 and carries -1 as its position.
        assertEquals(-1, live.getCustomData().getInt("currentTime"));
    }

    @Test
    public void trackListSelectsATrackAndImagesComeScaledToTheWantedSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two text tracks are given, and row 1 is the second one.
        TracksListAdapter adapter = new TracksListAdapter(context, R.id.text, Arrays.asList(
                new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT).setName("English").build(),
                new MediaTrack.Builder(2, MediaTrack.TYPE_TEXT).setName("Deutsch").build()), 0);
        View row = adapter.getView(1, null, new FrameLayout(context));
        assertEquals("Deutsch", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // The row starts unchecked, so the selection checked below comes from the click.
        assertFalse(((RadioButton) row.findViewById(R.id.radio)).isChecked());
        // The click on the row is what makes getSelectedTrack return this track.
        row.performClick();
        assertEquals("Deutsch", adapter.getSelectedTrack().getName());

        // the stand-in server's image is 16x16
        final AtomicReference<Bitmap> fetched = new AtomicReference<Bitmap>();
        // The wanted size is 32x32, twice the source image on each side, so the asserted size
        // shows that the image was scaled.
        new FetchBitmapTask(32, 32) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The fetch finishes asynchronously, so the result is handed out through the
                // AtomicReference.
                fetched.set(bitmap);
            }
        }.executeFetch(Uri.parse("http://localhost:" + StandInServer.start().port() + "/images/placeholder.png"));
        // Without this wait, the assertions below would read a null bitmap.
        pumpUntil(100, () -> fetched.get() != null);
        assertEquals(32, fetched.get().getWidth());
        assertEquals(32, fetched.get().getHeight());
    }
}
