/*
 * Carries a free-text card through a Parcel: shortText, description and url are written after the
 * DataCard fields and read back in the same order.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;

/**
 * Free-text data card: short text, description and url.
 */
public class InfoCard extends DataCard {

	public static final String CARD_TYPE = "free-text";

	private String shortText;
	private String description;
	private String url;

	public InfoCard() {
		super(CARD_TYPE);
	}

	/**
	 * Reads in writeToParcel's order. A new field has to be added at the same place in both
	 * methods, because nothing else checks the layout.
	 */
	public InfoCard(Parcel parcel) {
		super(parcel);
		shortText = parcel.readString();
		description = parcel.readString();
		url = parcel.readString();
	}

	public void setShortText(String shortText) {
		this.shortText = shortText;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(shortText);
		parcel.writeString(description);
		parcel.writeString(url);
	}
}
