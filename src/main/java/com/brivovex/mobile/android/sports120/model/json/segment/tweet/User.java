/*
 * Gson fills these three fields from the name, screen_name and profile_image_url_https keys. The
 * class has no setters, so the values come only from parsing.
 */
package com.brivovex.mobile.android.sports120.model.json.segment.tweet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The author of a tweet, in Twitter's field names.
 */
public class User {

	@Expose
	private String name;

	@Expose
	@SerializedName("screen_name")
	private String screenName;

	@Expose
	@SerializedName("profile_image_url_https")
	private String profileImageUrlHttps;

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getProfileImageUrlHttps() {
		return profileImageUrlHttps;
	}
}
