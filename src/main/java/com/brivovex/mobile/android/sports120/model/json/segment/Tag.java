package com.brivovex.mobile.android.sports120.model.json.segment;

import com.google.gson.annotations.Expose;

/**
 * One tag of a segment: the topic's value, display name and type.
 */
public class Tag {

	/**
	 * Each field is null when the JSON lacks its key; none has a setter.
	 */
	@Expose
	private String value;

	@Expose
	private String displayName;

	@Expose
	private String type;

	public String getValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getType() {
		return type;
	}
}
