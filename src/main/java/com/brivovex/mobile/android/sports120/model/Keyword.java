package com.brivovex.mobile.android.sports120.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search or trending term: its display name, keyword value and type. Two keywords are equal
 * when type and display name match, as FollowTopic compares them, so a followed topic finds its
 * trending entry with List.remove.
 */
public class Keyword implements Parcelable {

	private String displayName;
	private String keyword;
	private String type;

	public Keyword() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Keyword(Parcel in) {
		displayName = in.readString();
		keyword = in.readString();
		type = in.readString();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayName);
		dest.writeString(keyword);
		dest.writeString(type);
	}

	/**
	 * Hashes only what equals compares, so equal keywords share a hash; the keyword value is
	 * ignored by both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof lets a subclass compare equal to a Keyword with the same type and name.
		if (!(obj instanceof Keyword))
			return false;
		Keyword other = (Keyword) obj;
		// Null-safe: two null types match, as do two null display names.
		if (type == null ? other.type != null : !type.equals(other.type))
			return false;
		return displayName == null ? other.displayName == null : displayName.equals(other.displayName);
	}
}
