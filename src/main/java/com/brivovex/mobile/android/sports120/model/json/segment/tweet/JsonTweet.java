package com.brivovex.mobile.android.sports120.model.json.segment.tweet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The tweet object carried in a tweet data card's "json" field, in Twitter's field names.
 */
public class JsonTweet {

	@Expose
	@SerializedName("created_at")
	private String createdAt;

	/**
	 * The id as text; TweetCard holds it as a long, so it must be parsed there.
	 */
	@Expose
	@SerializedName("id_str")
	private String idStr;

	@Expose
	private User user;

	public String getCreatedAt() {
		return createdAt;
	}

	public String getIdStr() {
		return idStr;
	}

	public User getUser() {
		return user;
	}
}
