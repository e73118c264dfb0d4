/*
 * Carries a quote card through a Parcel: text, title and imageUrl follow the DataCard fields and
 * are read back in that order.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;

/**
 * Quote data card: the quoted text, its author as title and the author's image URL.
 */
public class QuoteCard extends DataCard {

	public static final String CARD_TYPE = "quote";

	private String text;
	private String title;
	private String imageUrl;

	public QuoteCard() {
		super(CARD_TYPE);
	}

	/**
	 * The order must match writeToParcel. All three fields are strings, so a mismatch raises no
	 * error and only swaps the values.
	 */
	public QuoteCard(Parcel parcel) {
		super(parcel);
		text = parcel.readString();
		title = parcel.readString();
		imageUrl = parcel.readString();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(text);
		parcel.writeString(title);
		parcel.writeString(imageUrl);
	}
}
