package com.brivovex.mobile.android.sports120.timeline;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.segment.SegmentParser;
import com.brivovex.mobile.android.sports120.util.SegmentFinderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the timeline segment on air at a stream timecode, from the last timeline loaded (or, when
 * none was loaded in this run, the cached "timeline" response).
 */
public class TimeLineProcessor {

    /**
     * Empty until the first setSegments, so findSegment reads the cached response until then. It
     * is replaced whole and never changed in place.
     */
    private static List<Segment> timeline = new ArrayList<Segment>();

    /**
     * Keeps the dated live and VOD segments, latest start first.
     */
    public static synchronized void setSegments(List<Segment> segments) {
        List<Segment> dated = new ArrayList<Segment>();
        if (segments != null) {
            for (Segment segment : segments) {
                // Only live and VOD segments with a start date can be placed on the clock; ads and
                // undated rows are dropped.
                if ((segment.isLiveSegment() || segment.isVODSegment()) && segment.getStartDate() != null) {
                    dated.add(segment);
                }
            }
        }
        Collections.sort(dated);
        // Published only after sorting, so a reader never sees a list that is half built.
        timeline = dated;
    }

    /**
     * The segment that started last at or before the timecode; null when none did or no timeline
     * is known.
     */
    public static Segment findSegment(String timecode) throws Exception {
        List<Segment> segments;
        synchronized (TimeLineProcessor.class) {
            // Only the reference is taken under the lock; the list it points to is never modified,
            // so the search runs unlocked.
            segments = timeline;
        }
        if (segments.isEmpty()) {
            // A parsed cached list is not stored back, so every call before the first load parses
            // it again. With no cached response the list stays empty.
            Object cached = DataRequestBuilder.build("timeline").peek();
            if (cached != null) {
                segments = new SegmentParser().parseLiveAndVodSegments(cached.toString(), true);
            }
        }
        return SegmentFinderUtil.findSegmentForTimeStamp(segments, timecode);
    }
}
