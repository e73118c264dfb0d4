/*
 * Base for data sources: it holds a request timeout and cache expiry and size settings, and leaves
 * building the URL from parameters and fetching the data to subclasses.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data;

import java.util.Map;

public abstract class DataSource {

	/**
	 * These defaults hold only with the no-argument constructor; the three-argument constructor
	 * overwrites all three.
	 */
	long requestTimeout = 4000L;
	long expires = -1L; // cache expiry, -1 means never expires
	int maxElements = -1; // cache max elements
	
	public DataSource() {
	}

	public DataSource(long requestTimeout, long expires, int maxElements) {
		this.requestTimeout = requestTimeout;
		this.expires = expires;
		this.maxElements = maxElements;
	}

	public long getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(long requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public int getMaxElements() {
		return maxElements;
	}

	public void setMaxElements(int maxElements) {
		this.maxElements = maxElements;
	}

	public abstract String buildUrl(Map params) throws Exception;

	public abstract Object fetchData(String url, Map params) throws Exception;


}
