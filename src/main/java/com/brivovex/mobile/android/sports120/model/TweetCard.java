/*
 * Holds a tweet card and moves it through a Parcel. It writes the DataCard fields, then text,
 * time, tweetId as a long, username, userHandle and imageUrl, and the Parcel constructor reads
 * them in that order.
 */
package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;

/**
 * Tweet data card: text, Twitter created_at time, tweet id (0 when unknown) and the author's
 * name, handle (without "@") and avatar URL.
 */
public class TweetCard extends DataCard {

	public static final String CARD_TYPE = "tweet";

	private String text;
	private String time;
	private long tweetId;
	private String username;
	private String userHandle;
	private String imageUrl;

	public TweetCard() {
		super(CARD_TYPE);
	}

	/**
	 * tweetId is read with readLong between two readString calls, matching writeLong in
	 * writeToParcel. Reading it as a string, or moving it, would misread every field after it.
	 */
	public TweetCard(Parcel parcel) {
		super(parcel);
		text = parcel.readString();
		time = parcel.readString();
		tweetId = parcel.readLong();
		username = parcel.readString();
		userHandle = parcel.readString();
		imageUrl = parcel.readString();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returned exactly as it was set; this class does no parsing or formatting of the time.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getTweetId() {
		return tweetId;
	}

	public void setTweetId(long tweetId) {
		this.tweetId = tweetId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserHandle() {
		return userHandle;
	}

	public void setUserHandle(String userHandle) {
		this.userHandle = userHandle;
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
		parcel.writeString(time);
		parcel.writeLong(tweetId);
		parcel.writeString(username);
		parcel.writeString(userHandle);
		parcel.writeString(imageUrl);
	}
}
