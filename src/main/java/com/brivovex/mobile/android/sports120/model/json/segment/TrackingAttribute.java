/*
 * Holds one key/value pair. Gson fills it from the exposed fields, and it moves through a Parcel
 * as key then value, read back through CREATOR in the same order.
 */
package com.brivovex.mobile.android.sports120.model.json.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One key/value attribute of a segment's video tracking descriptor.
 */
public class TrackingAttribute implements Parcelable {

	/**
	 * The Parcelable contract needs this static CREATOR to rebuild instances; createFromParcel
	 * hands the parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<TrackingAttribute> CREATOR
	= new Parcelable.Creator<TrackingAttribute>() {
		public TrackingAttribute createFromParcel(Parcel in) {
			return new TrackingAttribute(in);
		}

		public TrackingAttribute[] newArray(int size) {
			return new TrackingAttribute[size];
		}
	};

	@Expose
	private String key;

	@Expose
	private String value;

	public TrackingAttribute() { }

	public TrackingAttribute(Parcel in) {
		key = in.readString();
		value = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(value);
	}
}
