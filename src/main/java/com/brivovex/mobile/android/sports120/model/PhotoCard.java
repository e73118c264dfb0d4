/*
 * Holds a photo card with its two image sizes and moves it through a Parcel. The DataCard fields
 * come first, then caption, photoCredit, url, smallImageUrl and largeImageUrl, in the same order
 * on write and on read.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;

/**
 * Photo data card: caption, photo credit, click-through link and the small (list) and large
 * (detail) image URLs.
 */
public class PhotoCard extends DataCard {

	public static final String CARD_TYPE = "image";

	private String caption;
	private String photoCredit;
	private String url;
	private String smallImageUrl;
	private String largeImageUrl;

	public PhotoCard() {
		super(CARD_TYPE);
	}

	/**
	 * The five strings are read in writeToParcel's order. If smallImageUrl and largeImageUrl were
	 * swapped in only one of the two methods, the list and detail images would be exchanged with
	 * no error, since both are plain strings.
	 */
	public PhotoCard(Parcel parcel) {
		super(parcel);
		caption = parcel.readString();
		photoCredit = parcel.readString();
		url = parcel.readString();
		smallImageUrl = parcel.readString();
		largeImageUrl = parcel.readString();
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getPhotoCredit() {
		return photoCredit;
	}

	public void setPhotoCredit(String photoCredit) {
		this.photoCredit = photoCredit;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(caption);
		parcel.writeString(photoCredit);
		parcel.writeString(url);
		parcel.writeString(smallImageUrl);
		parcel.writeString(largeImageUrl);
	}
}
