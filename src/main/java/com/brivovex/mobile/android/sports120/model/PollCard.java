/*
 * A poll card holding a question text, a submit URL and its list of choices, with DataCard type
 * "PollCard". Its parcel data follows the base fields: text, submit URL, then the choices as a
 * typed list.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;

import java.util.List;

public class PollCard extends DataCard {
	private String text;
	private String submit_url;
	private List<PollChoice> choices;

	public static final String CARD_TYPE = "PollCard";

	public PollCard() {
		super(CARD_TYPE);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<PollChoice> getChoices() {
		return choices;
	}

	public void setChoices(List<PollChoice> choices) {
		this.choices = choices;
	}

	// ============== Parcelable Contract ============== //
	public PollCard(Parcel in) {
		// The base constructor reads ID and track name but not the type, and each choice is
		// rebuilt through PollChoice.CREATOR; a list written as null reads back as null.
		super(in);
		text = in.readString();
		submit_url = in.readString();
		choices = in.createTypedArrayList(PollChoice.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(text);
		parcel.writeString(submit_url);
		parcel.writeTypedList(choices);
	}

	// Parcelable creator
	public static final Creator<PollCard> CREATOR = new Creator<PollCard>() {


		@Override
		public PollCard createFromParcel(Parcel in) {
			// Calls the parcel constructor directly, without first reading a type string as
			// DataCard.CREATOR does.
			return new PollCard(in);
		}

		@Override
		public PollCard[] newArray(int size) {
			return new PollCard[size];
		}
	};

	public String getSubmitUrl() {
		return submit_url;
	}

	public void setSubmitUrl(String submit_url) {
		this.submit_url = submit_url;
	}
}
