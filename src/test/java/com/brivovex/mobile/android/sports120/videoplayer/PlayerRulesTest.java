/*
 * Checks rules that need no running player. getSegmentCarriers picks a playlist from a segment
 * list, and a segment's tracking survives the video fragment's arguments going through a Parcel.
 * TimeCodeUtil turns a timecode frame into a zoned time string, which
 * TimeLineProcessor.findSegment maps to the segment on air. The segment helper gives each segment
 * the headline "headline " plus its ID, so a headline alone identifies its source segment.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.model.SegmentCarrier;
import com.brivovex.mobile.android.sports120.model.json.segment.JsonSegment;
import com.brivovex.mobile.android.sports120.model.json.segment.Tracking;
import com.brivovex.mobile.android.sports120.nexplayer.TimeCodeUtil;
import com.brivovex.mobile.android.sports120.nexplayer.VideoNexPlayerBaseFragment;
import com.brivovex.mobile.android.sports120.timeline.TimeLineProcessor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the player rests on: which segments a playlist holds, and which segment a stream's
 * timecode frame falls in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    private static Segment segment(String id, String type, String time) {
        Segment segment = new Segment();
        segment.setSegment_id(id);
        segment.setHeadline("headline " + id);
        segment.setType(type);
        segment.setTime(time);
        return segment;
    }

    /**
     * Fourteen segments s0 to s13, with s2 an ad, starting at index 1: the playlist begins at s1,
     * skips s2 and stops at ten, giving s1 then s3 to s11, so the tenth headline is "headline
     * s11".
     */
    @Test
    public void playlistStartsAtTheTappedSegmentSkipsAdsAndHoldsTen() {
        List<Segment> list = new ArrayList<Segment>();
        for (int i = 0; i < 14; i++) {
            list.add(segment("s" + i, i == 2 ? "ads" : "vod", null));
        }
        List<SegmentCarrier> playlist = VideoPlayListUtil.getSegmentCarriers(list, 1);
        assertEquals(10, playlist.size());
        assertEquals("s1", playlist.get(0).getSegment_id());
        assertEquals("s3", playlist.get(1).getSegment_id());
        assertEquals("headline s11", playlist.get(9).getHeadline());
    }

    @Test
    public void theSegmentsTrackingSurvivesTheVideoFragmentsSavedArguments() {
        // Tracking is parsed from segment JSON through JsonSegment.asSegment, so the objects are
        // built the way the app builds them.
        ArrayList<Tracking> tracking = new Gson().fromJson("{\"segment_id\":\"1\",\"tracking\":[{\"trackingAttributes\":"
                + "[{\"key\":\"contentType\",\"value\":\"live\"},{\"key\":\"show\",\"value\":\"x\"}]}]}",
                JsonSegment.class).asSegment().getTracking();
        Bundle args = VideoNexPlayerBaseFragment.newInstance("u", "k", "1", tracking, true).getArguments();
        // Writing the Bundle to a Parcel and reading it back forces real marshalling, which
        // reading the in-memory arguments would skip; the Tracking class loader lets readBundle
        // rebuild the Tracking objects.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        parcel.setDataPosition(0);
        Bundle back = parcel.readBundle(Tracking.class.getClassLoader());
        parcel.recycle();
        ArrayList<Tracking> restored = back.getParcelableArrayList("tracking");
        assertEquals(2, restored.get(0).getTrackingAttributes().size());
        assertTrue(back.getBoolean("isLive"));
    }

    /** Marker, spare, flags, centiseconds, seconds, minutes, hours, zone id, day, month, year. */
    private static byte[] frame(int hours, int minutes, int zoneId) {
        // Fills the eleven bytes in the order given above, with centiseconds and seconds at zero
        // and day 7, month 3, year 14, which the expected strings print as 2014-3-7.
        return new byte[] {(byte) 0xB1, 0, (byte) 0xC0, 0, 0, (byte) minutes, (byte) hours, (byte) zoneId, 7, 3, 14};
    }

    /**
     * Segments start at 00:00, 12:00 and 13:30 GMT. A time of 12:05 GMT finds noon and 13:35 GMT
     * finds afternoon, so in both cases the result is the last segment that started before the
     * time.
     */
    @Test
    public void timecodeFrameIs24HourAndZonedAndFindsTheSegmentOnAir() throws Exception {
        Segment morning = segment("1", "vod", "2014-03-07T00:00:00+0000");
        Segment noon = segment("2", "vod", "2014-03-07T12:00:00+0000");
        Segment afternoon = segment("3", "live", "2014-03-07T13:30:00+0000");
        TimeLineProcessor.setSegments(Arrays.asList(morning, noon, afternoon));

        // 13:05 at GMT+1 (zone id 37) is 12:05 GMT
        String timecode = TimeCodeUtil.parseTimecode(frame(13, 5, 37));
        // The hour stays 13 rather than 1 because the hour byte is read on a 24-hour clock, and
        // fields are printed without zero padding.
        assertEquals("2014-3-7T13:5:0 GMT+1:00", timecode);
        assertSame(noon, TimeLineProcessor.findSegment(timecode));

        // 13:05 at GMT-0:30 (zone id 10) is 13:35 GMT
        timecode = TimeCodeUtil.parseTimecode(frame(13, 5, 10));
        assertEquals("2014-3-7T13:5:0 GMT-0:30", timecode);
        assertSame(afternoon, TimeLineProcessor.findSegment(timecode));
    }
}
