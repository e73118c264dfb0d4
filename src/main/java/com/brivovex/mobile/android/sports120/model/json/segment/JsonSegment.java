/*
 * Holds one segment as parsed from JSON and converts it into a Segment in asSegment. Missing text
 * fields become " ", a missing duration becomes "0", and the content id is always "0". Playback
 * and image URLs are looked up by keys taken from string resources, tags become FollowTopic
 * entries, and data cards are converted one by one, dropping any that asDataCard returns as null.
 */
package com.brivovex.mobile.android.sports120.model.json.segment;

import android.content.Context;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class JsonSegment {

	@Expose 
	@SerializedName("segment_start_date_gmt") 
	private String segmentStartDateGmt;

	@Expose
	@SerializedName("segment_id")
	private String segmentId;

	@Expose
	@SerializedName("media_playback_urls")
	private MediaPlaybackUrls mediaPlaybackUrls;

	@Expose
	private String duration;

	@Expose
	private String type;

	@Expose
	private String title;

	@Expose
	private String shortText;

	@Expose
	private String description;

	@Expose
	private Images images;

	@Expose
	private List<Tag> tags = new ArrayList<Tag>();

	@Expose
	private List<JsonDataCard> dataCards = new ArrayList<JsonDataCard>();

	@Expose
	private ArrayList<Tracking> tracking = new ArrayList<Tracking>();

	@Expose
	private String sponsor;

	public Segment asSegment() {
		Segment segment = new Segment();
		// segmentId must be non-null, or toString throws NullPointerException.
		segment.setSegment_id(segmentId.toString());
		segment.setContent_id("0");
		segment.setSponsor(sponsor);

		Context context = Sports120Application.getContext();

		// Without mediaPlaybackUrls both video URLs stay null rather than empty.
		if ( mediaPlaybackUrls != null ) {		
			String playbackScenarioMobile = context.getString(R.string.playbackScenario_mobile);
			String playbackScenarioTablet = context.getString(R.string.playbackScenario_tablet);

			try {
				// Here and for mobile below, a scenario missing from the map makes get return null
				// and toString throw, so the URL becomes an empty string.
				segment.setVideoUrl_tablet(mediaPlaybackUrls.get(playbackScenarioTablet).toString());
			} catch (Exception e) {
				segment.setVideoUrl_tablet("");
			}

			try {
				segment.setVideoUrl_mobile(mediaPlaybackUrls.get(playbackScenarioMobile).toString());
			} catch (Exception e) {
				segment.setVideoUrl_mobile("");
			}
		}

		segment.setTime(segmentStartDateGmt);
		segment.setType((type != null) ? type : " ");
		// Featured is decided case-insensitively: a type of "LIVE" is featured, yet
		// Segment.isLiveSegment returns false for it.
		segment.setFeaturedVideo("live".equalsIgnoreCase(segment.getType()));
		segment.setHeadline((title != null) ? title : " ");
		segment.setBlurb((shortText != null) ? shortText : " ");
		segment.setBig_blurb((description != null) ? description : " ");
		segment.setDuration((duration != null) ? duration : "0");

		if ( images != null ) {
			String smallImageSize = context.getString(R.string.segVideoSize);
			String largeImageSize = context.getString(R.string.segVideoSizeFeatured);

			segment.setSmallImage(images.get(smallImageSize));
			segment.setLargeImage(images.get(largeImageSize));
		}
		
		// An empty tracking list leaves the Segment's tracking null.
		if(tracking != null && tracking.size() > 0) {
			segment.setTracking(tracking);
		}

		ArrayList<FollowTopic> segmentTags = new ArrayList<FollowTopic>();
		// Relies on tags being non-null; its initializer supplies an empty list.
		for ( Tag tag : tags ) {
			FollowTopic topic = new FollowTopic(tag.getValue(), tag.getDisplayName(), tag.getType());
			segmentTags.add(topic);
		}

		segment.setTags(segmentTags);

		List<DataCard> dataCards = new ArrayList<DataCard>();
		// Order is kept and null results are skipped: cards of types article, video, quote yield
		// two cards, the unknown video type being dropped.
		for ( JsonDataCard jsonDataCard : this.dataCards ) {
			DataCard dataCard = jsonDataCard.asDataCard();
			if ( dataCard != null ) {
				dataCards.add(dataCard);
			}
		}

		segment.setDatacards(dataCards);

		return segment;
	}
}
