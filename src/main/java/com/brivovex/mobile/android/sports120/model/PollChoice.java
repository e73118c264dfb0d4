/*
 * A single poll option with an ID and display text, parceled as ID then text so PollCard can write
 * and rebuild its choices as a typed list.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;

public class PollChoice implements android.os.Parcelable {

	private String choice_id;
	private String text;

	public PollChoice() {
	}

	/**
	 * Reads in the same order writeToParcel writes, ID first; changing one side without the other
	 * swaps the two strings.
	 */
	public PollChoice(Parcel in) {
		choice_id = in.readString();
		text = in.readString();
	}
	
	public String getChoiceId() {
		return choice_id;
	}

	public void setChoiceId(String choice_id) {
		this.choice_id = choice_id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(choice_id);
		parcel.writeString(text);
	}

	// Parcelable creator
	public static final Creator<PollChoice> CREATOR = new Creator<PollChoice>() {
		@Override
		public PollChoice createFromParcel(Parcel in) {
			return new PollChoice(in);
		}

		@Override
		public PollChoice[] newArray(int size) {
			return new PollChoice[size];
		}
	};
}
