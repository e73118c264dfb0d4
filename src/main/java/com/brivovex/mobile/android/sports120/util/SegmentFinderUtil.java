package com.brivovex.mobile.android.sports120.util;

import com.brivovex.mobile.android.sports120.model.Segment;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Returns the first segment whose time is at or before the timestamp, so the list order decides
 * which match wins; null for null or empty input or when nothing matches.
 */
public class SegmentFinderUtil 
{
	public static Segment findSegmentForTimeStamp(List<Segment> segments, String timeStamp) throws ParseException
	{		
		Segment segment = null;
		
		if ((segments != null) && (segments.size() != 0) && 
			(timeStamp != null) && (timeStamp.trim().length() != 0))
		{
			// The incoming timestamp (TimeCodeUtil's "2014-3-7T13:5:0 GMT+1:00") has 24-hour hours
			// and a space before the zone; the segment times have none.
			Date timeStampDate = DateUtil.getSharedFormat("yyyy-M-dd'T'HH:mm:ss Z").parse(timeStamp);
			
			Iterator<Segment> i = segments.iterator();
			
			while (i.hasNext())
			{
				Segment candidate = i.next();
								
				if (timeStampDate.compareTo(DateUtil.getSharedFormat(DateUtil.SEGMENT_TIME_PATTERN).parse(candidate.getTime())) >= 0)
				{
					segment = candidate;
					break;
				}
			}
		}
		
		return segment;
	}
}
