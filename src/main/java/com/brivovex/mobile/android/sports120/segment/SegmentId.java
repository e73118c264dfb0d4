/*
 * Wraps a segment ID and extracts two three-character groups from its end.
 */
package com.brivovex.mobile.android.sports120.segment;

public class SegmentId {
	
	private String segmentId;
	
	public SegmentId(String segmentId) { this.segmentId = segmentId;}
	
	/**
	 * For "ab123456", getPre gives "123" and getPost "456"; IDs shorter than six characters throw.
	 */
	public String getPre() {
		int len = segmentId.length();
		return segmentId.substring(len - 6, len - 3); 
	}

	public String getPost() {
		int len = segmentId.length();
		return segmentId.substring(len - 3); 
	}

	@Override
	public String toString() {
		return segmentId;
	}
}
