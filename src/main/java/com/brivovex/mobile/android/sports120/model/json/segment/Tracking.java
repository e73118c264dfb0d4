/*
 * Parcelable holder for a list of TrackingAttribute entries, read from JSON through the exposed
 * field and parcelled as a typed list.
 */
package com.brivovex.mobile.android.sports120.model.json.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Tracking implements Parcelable{
	/**
	 * Android finds this field by name to rebuild a Tracking from a parcel.
	 */
	public static final Parcelable.Creator<Tracking> CREATOR
	= new Parcelable.Creator<Tracking>() {
		public Tracking createFromParcel(Parcel in) {
			return new Tracking(in);
		}

		public Tracking[] newArray(int size) {
			return new Tracking[size];
		}
	};

	/**
	 * Initialized so the Parcel constructor has a list for readTypedList to fill.
	 */
	@Expose
	private List<TrackingAttribute> trackingAttributes = new ArrayList<TrackingAttribute>();

	public Tracking() { }
	/**
	 * Reads with readTypedList, as writeToParcel writes with writeTypedList.
	 */
	public Tracking(Parcel in) {
		in.readTypedList(trackingAttributes, TrackingAttribute.CREATOR);
	}
	/**
	 * @return the trackingAttributes
	 */
	public List<TrackingAttribute> getTrackingAttributes() {
		return trackingAttributes;
	}

	/**
	 * @param trackingAttributes
	 *            the trackingAttributes to set
	 */
	public void setTrackingAttributes(List<TrackingAttribute> trackingAttributes) {
		this.trackingAttributes = trackingAttributes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the element count, then each TrackingAttribute in turn; the Parcel constructor
		// reads them back with TrackingAttribute.CREATOR.
		dest.writeTypedList(trackingAttributes);
	}

}
