/*
 * Parcelable holder of a topic key and its display name, filled by Gson from JSON or rebuilt from
 * a Parcel. writeToParcel writes topic and then displayName, and the Parcel constructor reads them
 * back in that same order, so the two must stay matched. CREATOR hands its work to two helper
 * methods, which call that constructor and allocate arrays.
 */
package com.brivovex.mobile.android.sports120.extras;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Topic implements Parcelable {

	@Expose
	private String topic;

	public String getTopic() {
		return topic;
	}

	/**
	 * Text name of the display.
	 */
	@Expose
	private String displayName;

	public String getDisplayName() {
		return displayName;
	}

	public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
		@Override
		public Topic createFromParcel(Parcel source) {
			return createTopic(source);
		}

		@Override
		public Topic[] newArray(int size) {
			return newTopicArray(size);
		}


		public Topic createTopic(Parcel in){
			return new Topic(in);
		}

		public Topic[] newTopicArray(int size){
			return new Topic[size];
		}

	};

	/**
	 * Reads the fields in write order; swapping the two reads would swap the topic and the display
	 * name.
	 */
	public Topic(Parcel in) {
		super();
		this.topic = in.readString();
		this.displayName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.topic);
		dest.writeString(this.displayName);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

}
