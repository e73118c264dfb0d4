/*
 * Builds playlists from a segment list, starting at a given index, skipping ad segments and
 * stopping once MAX_PLAYLIST_SIZE items are collected. The three methods differ in output: segment
 * ids, SegmentCarrier id and headline pairs, or the segments themselves.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.model.SegmentCarrier;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayListUtil {
	
	
    public static final int MAX_PLAYLIST_SIZE = 10;

	public static ArrayList<String> getSegmentIds(List<Segment> segmentList, int currentIndex) 
	{
		ArrayList<String> segmentIds = new ArrayList<String>();
		
		if (segmentList != null)
		{
			// Here an ad is a type equal to ads ignoring case, while the other two methods use
			// isNotAd. Types vod, ads, vod from index 0 give two ids, and a start at or past the
			// end gives an empty list.
			for (int index = currentIndex;index < segmentList.size(); index++)
			{
				if (!"ads".equalsIgnoreCase(segmentList.get(index).getType()))
				{
					segmentIds.add(segmentList.get(index).getSegment_id());
				
					if (segmentIds.size() == MAX_PLAYLIST_SIZE)
					{
						break;
					}
				}
			}
		}
		
		return segmentIds;
	}
	
	public static ArrayList<SegmentCarrier> getSegmentCarriers(List<Segment> segmentList, int currentIndex) 
	{
		ArrayList<SegmentCarrier> segmentCarriers = new ArrayList<SegmentCarrier>();
		
		if (segmentList != null)
		{
			for (int index = currentIndex;index < segmentList.size(); index++)
			{
				Segment segment = segmentList.get(index);
				
				if (segment.isNotAd())
				{
					SegmentCarrier segmentCarrier = new SegmentCarrier(segment.getSegment_id(), segment.getHeadline());

					segmentCarriers.add(segmentCarrier);
				
					if (segmentCarriers.size() == MAX_PLAYLIST_SIZE)
					{
						break;
					}
				}
			}
		}
		
		return segmentCarriers;
	}
	
	public static List<Segment> getNonAdSegments(List<Segment> segmentList, int currentSegementPos)
	{
		ArrayList<Segment> nonAdPlayList = new ArrayList<Segment>();
				
		if (segmentList != null)
		{
			for (int index = currentSegementPos; index < segmentList.size(); index++)
			{
				// The size check comes before reading a segment, so the loop stops as soon as ten
				// are held.
				if (nonAdPlayList.size() < MAX_PLAYLIST_SIZE)
				{
					Segment segment = segmentList.get(index);
					
					if (segment.isNotAd())
					{
						nonAdPlayList.add(segment);				
					}
				}
				else
				{
					break;
				}
			}
		}
		
		return nonAdPlayList;
	}

}
