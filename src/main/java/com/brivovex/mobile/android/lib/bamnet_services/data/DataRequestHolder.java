/*
 * Collects the settings for one data request through plain setters and getters, then copies them
 * all into a new DataRequest in toDataRequest. The holder keeps no link to the requests it builds,
 * so it can be changed and reused to build further requests.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data;

import java.util.Map;

/**
 * DataRequestHolder is an alternate holder for DataRequest information.
 * 
 * Primary goal here is to encapsulate the required portions of construction
 * of a DataRequest object.  It is essentially a data request builder.
 */
public class DataRequestHolder {
	
	private String name;
	
	private String url;

	private String method;

	private String type;

	private String content;

	/**
	 * Unlike the other strings, persist starts as "none" rather than null, so a request built
	 * without calling setPersist still carries that value.
	 */
	private String persist = "none";

	private String fileName;

	private String rawName;

	/**
	 * When this stays null or empty, DataCacher keys the cached response by the request URL
	 * instead.
	 */
	private String cacheKey = null;

	/**
	 * Int and long fields that are never set pass 0 into the built request.
	 */
	private int connectTimeout;

	private int readTimeout;

	/**
	 * DataCacher uses this as the element limit of the per-source cache map, so 0 means nothing is
	 * kept for that source.
	 */
	private int cacheMaxElements;

	/**
	 * When this reaches DataCacher as the request's cache expiry it counts seconds: -1 never
	 * expires, 0 keeps the response out of the cache, and 60 expires it one minute after it is
	 * stored.
	 */
	private long cacheExpireTime;

	private int priority;

	private int connectRetries;

	/**
	 * Extra connection request properties as name/value pairs; null unless setReqprops is called.
	 */
	private Map<String, String> reqprops;
	
	/**
	 * Get the logical name of this request
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the logical name of this request
	 * @param name Logical name to use
	 */
	public void setName(String name) {
		this.name = name;
	}
	
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return this.method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPersist() {
        return this.persist;
    }

    public void setPersist(String persist) {
        this.persist = persist;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRawName() {
        return this.rawName;
    }

    public void setRawName(String rawName) {
        this.rawName = rawName;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getCacheMaxElements() {
        return this.cacheMaxElements;
    }

    public void setCacheMaxElements(int cacheMaxElements) {
        this.cacheMaxElements = cacheMaxElements;
    }

    public long getCacheExpireTime() {
        return this.cacheExpireTime;
    }

    public void setCacheExpireTime(long cacheExpireTime) {
        this.cacheExpireTime = cacheExpireTime;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getConnectRetries() {
        return this.connectRetries;
    }

    public void setConnectRetries(int connectRetries) {
        this.connectRetries = connectRetries;
    }

    /**
     * Returns the raw Map type, so callers get no String type arguments without a cast.
     */
    public Map getReqprops() {
        return this.reqprops;
    }

    public void setReqprops(Map<String, String> reqprops) {
        this.reqprops = reqprops;
    }
	
	/**
	 * Convenience method to build a datarequest object from this holder's values
	 * @return DataRequest built from these values
	 */
	public DataRequest toDataRequest() {
		// A new DataRequest is built on each call; content goes in as the post content and name as
		// the source name, which DataCacher uses to group cached responses.
		DataRequest request = new DataRequest();
		request.setSourceName(this.getName());
		request.setUrl(this.getUrl());
		request.setMethod(this.getMethod());
		request.setType(this.getType());
		request.setPostContent(this.getContent());
		request.setPersist(this.getPersist());
		request.setFileName(this.getFileName());
		request.setRawName(this.getRawName());
		request.setCacheKey(this.getCacheKey());
		request.setConnectTimeout(this.getConnectTimeout());
		request.setReadTimeout(this.getReadTimeout());
		request.setCacheMaxElements(this.getCacheMaxElements());
		request.setCacheExpires(this.getCacheExpireTime());
		request.setPriority(this.getPriority());
		request.setConnectRetries(this.getConnectRetries());
		request.setConnRequestProperties(this.getReqprops());
		return request;
	}
}
