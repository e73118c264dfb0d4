/*
 * Converts a search-response JSON string into Segment objects, one for each entry of its "content"
 * array. Null input returns null, while a missing "content" array gives an empty list.
 */
package com.brivovex.mobile.android.sports120.search;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.Segment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsParser{

	public static List<Segment> parseSegments(String segJson) throws JSONException {
		List<Segment> segments = null;
		
		if(segJson == null){
			return null;
		}else{
			JSONObject jsonObject = new JSONObject(segJson);
			JSONArray listOfSegments = jsonObject.optJSONArray("content");
			
			segments = new ArrayList<Segment>();
			
			if(listOfSegments != null){
				for(int i = 0; i < listOfSegments.length(); i++){
					
					JSONObject segObject = (JSONObject) listOfSegments.get(i);
					
					if(segObject != null){
						
						Segment seg = new Segment();
						// "contentid" is required: getString throws JSONException when it is
						// missing, and because there is no per-entry catch, one bad entry fails
						// the whole parse.
						seg.setSegment_id(segObject.getString("contentid"));
						seg.setHeadline(segObject.optString("title"));
						seg.setVideoUrl_mobile(segObject.optString("url"));
						// The same "url" value serves as both the mobile and the tablet video URL.
						seg.setVideoUrl_tablet(segObject.optString("url"));
						seg.setBlurb(segObject.optString("shortTitle"));
						seg.setBig_blurb(segObject.optString("summary"));
						seg.setTime(segObject.optString("publisheddate"));
		 				seg.setType(segObject.optString("subtype"));					
						
						JSONObject imgObject = segObject.optJSONObject("images");
						if(imgObject != null){
							// The image sizes to pick are keys read from string resources. A size
							// key missing from "images" leaves that image as "".
							String smallImageSetting = Sports120Application.getInstance().getString(R.string.segVideoSize);
							String featuredImageSetting = Sports120Application.getInstance().getString(R.string.segVideoSizeFeatured);
							
							seg.setSmallImage(imgObject.optString(smallImageSetting));
							seg.setLargeImage(imgObject.optString(featuredImageSetting));
						}
						
						segments.add(seg);
					}
				}
			}
		}
		
		return segments;
	}
}
