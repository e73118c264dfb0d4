/*
 * Holds one article card and moves it through a Parcel. writeToParcel writes the DataCard part
 * first, then headline, text, url and source, and the Parcel constructor reads them back in that
 * same order.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;

/**
 * Article data card: headline, short text, link and source. Read back from a Parcel through
 * DataCard.CREATOR, which consumes the type string first.
 */
public class ArticleCard extends DataCard {

	public static final String CARD_TYPE = "article";

	private String headline;
	private String text;
	private String url;
	private String source;

	public ArticleCard() {
		super(CARD_TYPE);
	}

	/**
	 * super(parcel) must run first so the parcel position is past the DataCard fields. The reads
	 * must match writeToParcel exactly, or each string lands in the wrong field.
	 */
	public ArticleCard(Parcel parcel) {
		super(parcel);
		headline = parcel.readString();
		text = parcel.readString();
		url = parcel.readString();
		source = parcel.readString();
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(headline);
		parcel.writeString(text);
		parcel.writeString(url);
		parcel.writeString(source);
	}
}
