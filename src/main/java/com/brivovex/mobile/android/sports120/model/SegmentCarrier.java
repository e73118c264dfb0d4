/*
 * Carries just a segment id and headline across Android components as a Parcelable, without the
 * rest of a Segment.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SegmentCarrier implements Parcelable {

	public SegmentCarrier(String segment_id, String headline) {
		this.segment_id = segment_id;
		this.headline = headline;
	}

	/**
	 * Android finds this field by name to rebuild a SegmentCarrier from a parcel.
	 */
	public static final Parcelable.Creator<SegmentCarrier> CREATOR
	= new Parcelable.Creator<SegmentCarrier>() {
		public SegmentCarrier createFromParcel(Parcel in) {
			return new SegmentCarrier(in);
		}

		public SegmentCarrier[] newArray(int size) {
			return new SegmentCarrier[size];
		}
	};

	public String getSegment_id() {
		return segment_id;
	}

	public void setSegment_id(String segment_id) {
		this.segment_id = segment_id;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	private String segment_id;
	private String headline;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(segment_id);
		dest.writeString(headline);
	}

	/**
	 * Reads the two strings in the order writeToParcel writes them, id first; swapping either side
	 * would silently exchange id and headline.
	 */
	public SegmentCarrier(Parcel in) {
		this.segment_id = in.readString();
		this.headline = in.readString();
	}

}
