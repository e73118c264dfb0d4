/*
 * Holds one video segment: ids, tablet and mobile playback URLs, text, a start time string, type,
 * image URLs, nested next, then and later segments, data cards, topic tags and tracking data.
 * JsonSegment.asSegment builds it through the setters, and Android moves it between components as
 * a Parcelable, where the Parcel constructor must read values in exactly the order writeToParcel
 * writes them. The start time stays a string and is parsed on demand into a GMT Date, which
 * compareTo uses so dated segments sort newest first. The nested segments are parcelled
 * recursively as full Segments.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.model.json.segment.Tracking;
import com.brivovex.mobile.android.sports120.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Segment implements Parcelable, Comparable<Segment> {
	
	private static final String TAG = "Segment";

	public static final String TYPE_LIVE = "live";
	public static final String TYPE_VOD = "vod";
	
	public static final String TYPE_SCHEDULED = "scheduled";
	public static final String TYPE_PENDING = "pending";
	
	public static final String TYPE_ADS = "ads";
	
	public static final String HEADLINE_NEXT = "next";
	public static final String HEADLINE_THEN = "then";
	public static final String HEADLINE_LATER = "later";
	
	/**
	 * Android finds this field by name to rebuild a Segment from a parcel, including each nested
	 * segment that readParcelable restores.
	 */
	public static final Parcelable.Creator<Segment> CREATOR
	= new Parcelable.Creator<Segment>() {
		public Segment createFromParcel(Parcel in) {
			return new Segment(in);
		}
	
		public Segment[] newArray(int size) {
			return new Segment[size];
		}
	};
	
	public Segment() {
		
	}
	
	/**
	 * A parcel carries no field names, so this must read in exactly writeToParcel's order; adding
	 * or moving a field in only one of the two shifts every later value.
	 */
	public Segment(Parcel in) {
		this();
		segment_id = in.readString();
		content_id = in.readString();
		videoUrl_tablet = in.readString();
		videoUrl_mobile = in.readString();
		type = in.readString();
		headline = in.readString();
		blurb = in.readString();
		big_blurb = in.readString();
		duration = in.readString();
		largeImageUrl = in.readString();
		smallImageUrl = in.readString();
		time = in.readString();
		// Written as a single byte; any non-zero byte reads back as true.
		isFeaturedVideo = in.readByte() != 0x00;
		// Each nested segment may be null, in which case readParcelable returns null.
		nextSegment = in.readParcelable(Segment.class.getClassLoader());
		thenSegment = in.readParcelable(Segment.class.getClassLoader());
		laterSegment = in.readParcelable(Segment.class.getClassLoader());
		durationAgo = in.readString();
		// datacards already holds an empty list from its field initializer, which readTypedList
		// fills in place.
		in.readTypedList(datacards, DataCard.CREATOR);
		try {
			// The slot is consumed even if parsing fails, so the tag list that follows still lines
			// up; on failure the error is logged and trackingObject stays null.
			String s = in.readString();
			if(s != null) trackingObject = new JSONObject(s);
		} catch (Exception ex) {
			LogHelper.error(TAG, "error parsing tracking obj", ex);
		}
		// tags has no initializer, so a list must exist before readTypedList can fill it.
		tags = new ArrayList<FollowTopic>();
		in.readTypedList(tags, FollowTopic.CREATOR);
	}
	
	public String getTime() {
		return time;
	}

	/**
	 * Parses time with a fresh GMT formatter on every call; returns null when time is null or does
	 * not match DateUtil.SEGMENT_TIME_PATTERN, instead of throwing ParseException.
	 */
	public Date getStartDate() {
		Date ret = null;
		try {
			if(getTime() != null)
				ret = DateUtil.createGmtFormat(DateUtil.SEGMENT_TIME_PATTERN).parse(getTime());
		} catch (ParseException e) {
			ret = null;
		}
		return ret;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(segment_id);
		dest.writeString(content_id);
		dest.writeString(videoUrl_tablet);
		dest.writeString(videoUrl_mobile);
		dest.writeString(type);
		dest.writeString(headline);
		dest.writeString(blurb);
		dest.writeString(big_blurb);
		dest.writeString(duration);
		dest.writeString(largeImageUrl);
		dest.writeString(smallImageUrl);
		dest.writeString(time);
		dest.writeByte((byte) (isFeaturedVideo ? 0x01 : 0x00));
		// Nested segments are written in full, each one recursing through its own writeToParcel.
		dest.writeParcelable(nextSegment, flags);
		dest.writeParcelable(thenSegment, flags);
		dest.writeParcelable(laterSegment, flags);
		dest.writeString(durationAgo);
		// Each DataCard writes its own contents; the Parcel constructor rebuilds them with
		// DataCard.CREATOR.
		dest.writeTypedList(datacards);
		// always write a slot so the reader stays aligned; null marks no tracking object
		dest.writeString(trackingObject != null ? trackingObject.toString() : null);
		dest.writeTypedList(tags);
	}
	
	private String segment_id;
	private String content_id;
	private String videoUrl_tablet;
	private String videoUrl_mobile;
	private String type;
	private String headline;
	private String blurb;
	private String big_blurb;
	private String duration;
	private String largeImageUrl;
	private String smallImageUrl;
	private String time;
	private boolean isFeaturedVideo;
	private Segment nextSegment;
	private Segment thenSegment;
	private Segment laterSegment;
	private String durationAgo;
	/**
	 * Raw tracking JSON; it crosses a parcel as its string form and is re-parsed on read.
	 */
	private JSONObject trackingObject = null;
	
	/**
	 * Starts as an empty list so the Parcel constructor and getDatacards have a list before
	 * setDatacards is called.
	 */
	private List<DataCard> datacards = new ArrayList<DataCard>();
	/**
	 * Null until setTags or the Parcel constructor supplies a list.
	 */
	private ArrayList<FollowTopic> tags;
	private ArrayList<Tracking> tracking;
	private String sponsor;
	
	public boolean isFeaturedVideo() {
		return isFeaturedVideo;
	}

	public void setFeaturedVideo(boolean isFeaturedVideo) {
		this.isFeaturedVideo = isFeaturedVideo;
	}
	
	public String getSegment_id() {
		return segment_id;
	}
	public void setSegment_id(String segment_id) {
		this.segment_id = segment_id;
	}
	public String getContent_id() {
		return content_id;
	}
	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
	public String getVideoUrl_tablet() {
		return videoUrl_tablet;
	}
	public void setVideoUrl_tablet(String videoUrl_tablet) {
		this.videoUrl_tablet = videoUrl_tablet;
	}
	public String getVideoUrl_mobile() {
		return videoUrl_mobile;
	}
	public void setVideoUrl_mobile(String videoUrl_mobile) {
		this.videoUrl_mobile = videoUrl_mobile;
	}
	public String getType() {
		return type;
	}
	
	/**
	 * Exact, case-sensitive match, unlike isNotAd: a type of "LIVE" is not live here.
	 */
	public boolean isLiveSegment() {
		return TYPE_LIVE.equals(getType());
	}
	
	public boolean isVODSegment() {
		return TYPE_VOD.equals(getType());
	}
	
	public void setType(String type) {
		this.type = type;
	}
	public String getHeadline() {
		return headline;
	}
	public void setHeadline(String headline) {
		this.headline = headline;
	}
	public String getBlurb() {
		return blurb;
	}
	public void setBlurb(String blurb) {
		this.blurb = blurb;
	}
	public String getBig_blurb() {
		return big_blurb;
	}
	public void setBig_blurb(String big_blurb) {
		this.big_blurb = big_blurb;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public void setLargeImage(String url)
	{
		largeImageUrl = url;
	}
	public String getLargeImageUrl() {
		return largeImageUrl;
	}
	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImage(String url) {
		this.smallImageUrl = url;
	}
	public Segment getNextSegment() {
		return nextSegment;
	}
	public void setNextSegment(Segment nextSegment) {
		this.nextSegment = nextSegment;
	}
	public Segment getThenSegment() {
		return thenSegment;
	}
	public void setThenSegment(Segment thenSegment) {
		this.thenSegment = thenSegment;
	}
	public Segment getLaterSegment() {
		return laterSegment;
	}

	public void setLaterSegment(Segment laterSegment) {
		this.laterSegment = laterSegment;
	}
	
	public List<DataCard> getDatacards() {
		return datacards;
	}

	public void setDatacards(List<DataCard> datacards) {
		this.datacards = datacards;
	}
	
	
	@Override
	public int compareTo(Segment rhs) {
		int ret = 0;
		// Each comparison re-parses both start times through getStartDate.
		Date date = getStartDate();
		// Undated segments compare equal to each other and sort before dated ones, as a dated
		// segment sorts after a null or undated rhs.
		if(date == null) {
			ret = (rhs != null && rhs.getStartDate() != null) ? -1 : 0;
		} else if(rhs == null || rhs.getStartDate() == null) {
			ret = 1;
		} else {
			// Arguments are reversed so later start times sort first: this at 10:00 against rhs at
			// 09:00 gives 09:00.compareTo(10:00) = -1, putting this first.
			ret = rhs.getStartDate().compareTo(date);
		}
		return ret;
	}

	public String getDurationAgo() {
		return durationAgo;
	}

	public void setDurationAgo(String durationAgo) {
		this.durationAgo = durationAgo;
	}

	public JSONObject getTrackingObject() {
		return trackingObject;
	}

	public void setTrackingObject(JSONObject trackingObject) {
		this.trackingObject = trackingObject;
	}

	public ArrayList<FollowTopic> getTags() {
		return tags;
	}

	public void setTags(ArrayList<FollowTopic> tags) {
		this.tags = tags;
	}
	
	/**
	 * Ignores case and counts a null type as not an ad, so "ADS" is an ad while null or " " is
	 * not.
	 */
	public boolean isNotAd() {
		return !TYPE_ADS.equalsIgnoreCase(getType());
	}
	
	/**
	 * Only null counts as absent; an empty string still returns true.
	 */
	public boolean hasSmallImageUrl() {
		return smallImageUrl != null;
	}
	
	public boolean hasLargeImageUrl() {
		return largeImageUrl != null;
	}

	public ArrayList<Tracking> getTracking() {
		return tracking;
	}

	public void setTracking(ArrayList<Tracking> tracking) {
		this.tracking = tracking;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}
	
	public boolean hasSponsor() {
		return sponsor != null;
	}
}
