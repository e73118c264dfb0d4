package com.brivovex.mobile.android.sports120.extras;

import com.brivovex.mobile.android.sports120.ads.AbstractExtrasModel;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * "Scores and more" settings (JSON key "sam"): the on/off flag, the page URL template with
 * "$topic", and the topics listed.
 */
public class Scores extends AbstractExtrasModel {

	@Expose
	private String url;

	/**
	 * Starts empty, so a missing topics key leaves an empty list to iterate.
	 */
	@Expose
	private List<Topic> topics = new ArrayList<Topic>();

	public String getUrl() {
		return url;
	}

	public List<Topic> getTopics() {
		return topics;
	}
}
