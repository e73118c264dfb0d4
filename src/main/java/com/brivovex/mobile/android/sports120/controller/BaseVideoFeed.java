/*
 * A Parcelable-backed VideoFeed that holds one feed's fields as plain mutable strings plus an icon
 * resource id. Its interface getters map onto differently named fields: the title is perspective,
 * the subtitle is station, the description is contentId and the id is playbackScenario. The feed
 * travels between components through the parcel constructor and writeToParcel, which must list the
 * fields in the same order. isArchive is derived from mediaState.
 */
package com.brivovex.mobile.android.sports120.controller;

import android.os.Parcel;

public class BaseVideoFeed implements VideoFeed {
	
	/**
	 * The icon resource id that FeedItemView loads into its image. It defaults to 0 until
	 * setResourceId is called.
	 */
	int resourceId;
	String perspective;
	String station;
	String contentId;
	String playbackScenario;
	String calendarEventId;
	String featureContext;
	/**
	 * mediaState is the only field that affects behaviour here, through isArchive.
	 */
	String mediaState;
	
	public BaseVideoFeed() {

	}
	
	@Override
	public int getIconResId() {
		return resourceId;
	}
	
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	
	@Override
	public String getTitle() {
		return perspective;
	}

	public void setPerspective(String perspective) {
		this.perspective = perspective;
	}

	@Override
	public String getSubtitle() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}
	
	@Override
	public String getDescription() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	
	@Override
	public String getId() {
		return playbackScenario;
	}

	public void setPlaybackScenario(String playbackScenario) {
		this.playbackScenario = playbackScenario;
	}
	
	public String getCalendarEventId() {
		return calendarEventId;
	}

	public void setCalendarEventId(String calendarEventId) {
		this.calendarEventId = calendarEventId;
	}

	public String getFeatureContext() {
		return featureContext;
	}

	public void setFeatureContext(String featureContext) {
		this.featureContext = featureContext;
	}

	public String getMediaState() {
		return mediaState;
	}

	public void setMediaState(String mediaState) {
		this.mediaState = mediaState;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are read back purely by position. Any field added, removed or reordered
		// here must change the same way in the Parcel constructor, or every later field is read
		// into the wrong slot.
		dest.writeInt(resourceId);
		dest.writeString(perspective);
		dest.writeString(station);
		dest.writeString(contentId);
		dest.writeString(playbackScenario);
		dest.writeString(calendarEventId);
		dest.writeString(featureContext);
		dest.writeString(mediaState);
	}
	
    /**
     * The platform uses this CREATOR to rebuild feeds from a parcel, calling the package-private
     * Parcel constructor.
     */
    public static final Creator<BaseVideoFeed> CREATOR = new Creator<BaseVideoFeed>() {
        public BaseVideoFeed createFromParcel(Parcel in) {
            return new BaseVideoFeed(in);
        }

        public BaseVideoFeed[] newArray(int size) {
            return new BaseVideoFeed[size];
        }
    };
    
	/**
	 * These reads mirror writeToParcel step for step: the int first, then the seven strings in the
	 * same order.
	 */
	BaseVideoFeed(Parcel in) {
		resourceId = in.readInt();
		perspective = in.readString();
		station = in.readString();
		contentId = in.readString();
		playbackScenario = in.readString();
		calendarEventId = in.readString();
		featureContext = in.readString();
		mediaState = in.readString();
	}

	@Override
	public boolean isArchive() {
		// The constant goes first, so a null mediaState returns false and cannot throw.
		return "MEDIA_ARCHIVE".equals(mediaState);
	}

	@Override
	public String toString() {
		return "BaseVideoFeed [resourceId=" + resourceId + ", perspective="
				+ perspective + ", station=" + station + ", contentId="
				+ contentId + ", playbackScenario=" + playbackScenario
				+ ", calendarEventId=" + calendarEventId + ", featureContext="
				+ featureContext + ", mediaState=" + mediaState + "]";
	}
	
	
}
