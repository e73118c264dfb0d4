/*
 * Carries the settings for one data fetch (url, method, response type, post content, timeouts,
 * cache and persistence options, cookie names, connection properties, callback), set through
 * chained setters that each return this. Every fetch entry point first replaces $[key]
 * placeholders in url, and usually in postContent, from urlParams and contentParams, writing the
 * result back into the fields. It then checks that a type is set and hands the request to
 * DataFetcherX. Because the substituted text replaces the template, a later fetch on the same
 * instance has no placeholders left to fill. The short-form methods at the end delegate to the
 * same setters.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data;

import android.content.Context;

import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Collection of properties to describe a request for data from a URL. Used to set up the data
 * needed to do a data fetch operation.  Call fetchSync or fetchAsync when the DataRequest
 * is configured.
 */
public class DataRequest {

	/**
	 * ENV_BETA_KEY and ENV_QA_KEY name per-source config objects whose url replaces the normal url
	 * when DataRequestFactory finds the beta or QA environment enabled; QA is checked first.
	 */
	public static final String ENV_BETA_KEY = "envBETA";
	public static final String QUERY_STRING_APPENDED_KEY = "queryStringAppended";
	public static final String HEADER_USER_AGENT = "User-Agent";
	public static final String HEADER_SOAP_ACTION = "SOAPAction";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String APP_NAME = "At Bat";
	public static final String HEADER_REFERER = "referer";
	
	public static final String SITE_DOMAIN = "ballgame.example";
	private String sourceName;
	private String url;
	private String method;
	private String type;
	private String postContent;
	private ArrayList<String> filters;
	private ArrayList<String> cookieNames;
	private int connectTimeout;
	private int connectRetries;
	private int readTimeout;
	private int cacheMaxElements;
	/**
	 * Zero means no expiry: hasCacheExpiry tests against zero and clearCacheExpires resets to it.
	 */
	private long cacheExpires;
	private int priority;
	private OnResponse callback;
	/**
	 * urlParams fill placeholders in url (and rawName via getRawFileName), contentParams fill
	 * placeholders in postContent; both maps stay null until the first put.
	 */
	private HashMap<String, String> urlParams;
	private HashMap<String, String> contentParams;
	private HashMap<String, Object> extras; // extra parameters
	
	private Map<String, String> connRequestProperties;
	
	/**
	 * A placeholder is written $[name]; with param team=abc the template "scores/$[team].json"
	 * becomes "scores/abc.json".
	 */
	public static final String VARIABLE_PREFIX = "$[";
	public static final String VARIABLE_SUFFIX = "]";
	public static final String DEFAULT_SOURCE = "default";

	/**
	 * Keys of a source entry in the JSON config read by DataRequestFactory.createHolder; url and
	 * method must be present, while most cache, timeout, retry and priority values fall back to
	 * the "default" entry.
	 */
	public static final String KEY_URL = "url";
	public static final String KEY_METHOD = "method";
	public static final String KEY_TYPE = "type";
	public static final String KEY_POST_CONTENT = "postcontent";
	public static final String KEY_PERSIST = "persist";
	public static final String KEY_CONNECT_TIMEOUT = "connectTimeout";
	public static final String KEY_CONNECT_RETRIES = "connectRetries";
	public static final String KEY_READ_TIMEOUT = "readTimeout";
	public static final String KEY_CACHE_MAX_ELEMENTS = "cacheMaxElements";
	public static final String KEY_CACHE_EXPIRES= "cacheExpires";
	public static final String KEY_PRIORITY = "priority";
	public static final String KEY_NAME = "name";
	public static final String KEY_CONTEXT = "context";
	public static final String KEY_FILE_NAME= "fileName";
	public static final String KEY_RAW_NAME = "rawName";
	public static final String KEY_CONN_REQUEST_PROPERTIES = "connrequestproperties";
	
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";
	public static final String METHOD_DELETE = "DELETE";
	
	public static final String PERSIST_NONE = "none";
	public static final String PERSIST_INTERNAL = "internal";
	public static final String PERSIST_EXTERNAL = "external";
	public static final String KEY_CACHE_KEY = "cacheKey";
	/**
	 * DataRequestFactory forms config cache keys as projectName + "_" + this suffix.
	 */
	public static final String CACHE_KEY_SUFFIX = "datarequestconfigCacheKey";
	public static final String ENV_QA_KEY = "envQA";
	/**
	 * Stays "none" unless setPersist, setInternalStorage or setExternalStorage changes it; the
	 * storage setters also put the Context into extras under KEY_CONTEXT.
	 */
	private String persist = PERSIST_NONE; 
	private String cacheKey = null;
	private String fileName;
	private String rawName;
	private boolean noCache = false;
	/**
	 * Set to true by fetchSync and to false by fetchAsync just before the request is handed off.
	 */
	private boolean synchronous = false;
	private boolean ignoreExpired= false;
	private String tag;
	private static final String TAG = "DataRequest";

	/**
	 * Set the "name" property identifying the request.
	 * @param name
	 * @return this (for chaining)
	 */
	public DataRequest setSourceName(String name) {
		this.sourceName = name;
		return this;
	}

	/**
	 * Return source name.
	 * @return sourceName (ex: team)
	 */
	public String getSourceName() {
		return sourceName;
	}
	
	public DataRequest setUrl(String url) {
		this.url = url;
		return this;
	}
	
	public String getUrl() {
		return url;
	}

	/*
	 * Replaces each $[key] placeholder in the given string with the matching value from params.
	 */
	public String substituteParams(String url, Map params) {
		// Each key's literal "$[key]" text is replaced everywhere it occurs; keys and values must
		// be Strings or the casts throw ClassCastException. A null url gives null back, and a null
		// map returns url unchanged.
		String tmpUrl = url;
		if (url!= null && params != null) {
			final Set keys = params.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				// A key mapped to null, as addParamKey stores, turns its placeholder into an empty
				// string rather than leaving it in place.
				String value = "";
				if (params.get(key) != null) {
					value = (String) params.get(key);
				}
				// String.replace matches literally, not as a regex, so keys containing characters
				// such as '.' or '*' need no escaping.
				tmpUrl = tmpUrl.replace(VARIABLE_PREFIX + key
						+ VARIABLE_SUFFIX, value);
			}
			// Any "$[" still present means a placeholder had no matching key; it is only logged,
			// and the text is returned with the placeholder intact.
			if (tmpUrl!= null && tmpUrl.contains(VARIABLE_PREFIX)) {
				LogHelper.debug(TAG, "X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*");
				LogHelper.debug(TAG, "*********************************");
				LogHelper.debug(TAG, "ARE YOU MISSING ANY VARIABLE TO SUBSTITUTE??:"+url);
				LogHelper.debug(TAG, "*********************************");
				LogHelper.debug(TAG, "X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*");
			}
		}else{
			// With no params map at all, nothing is substituted, so any placeholder in url
			// survives and is reported here.
			if (url!= null && url.contains(VARIABLE_PREFIX)) {
				LogHelper.debug(TAG, "X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*");
				LogHelper.debug(TAG, "*********************************");
				LogHelper.debug(TAG, "ARE YOU MISSING ANY VARIABLE TO SUBSTITUTE url??:"+url);
				LogHelper.debug(TAG, "*********************************");
				LogHelper.debug(TAG, "X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*X*");
			}
		}
		return tmpUrl;
	}
	
	public DataRequest setMethod(String meth) {
		this.method = meth;
		return this;
	}

	public String getMethod() {
		return method;
	}

	
	public DataRequest setType(String type) {
		this.type = type;
		return this;
	}

	public String getType() {
		return type;
	}

	
	public DataRequest setPostContent(String content) {
		postContent = content;
		return this;
	}

	public String getPostContent() {
		return postContent;
	}

	

	public ArrayList<String> getFilters() {
		return filters;
	}

	
	/**
	 * The list is created on first use, so getFilters returns null until a filter is added.
	 */
	public DataRequest addFilter(String filter) {
		if (filters == null)
			filters = new ArrayList<String>();
		filters.add(filter);
		return this;
	}

	
	/**
	 * When no list exists yet, the caller's list object itself becomes this request's list, so
	 * later addFilter calls add into that same list.
	 */
	public DataRequest addFilters(ArrayList<String> filters) {
		if (this.filters == null)
			this.filters = filters;
		else
			this.filters.addAll(filters);
		return this;
	}

	public ArrayList<String> getCookieNames() {
		return cookieNames;
	}
	
	public DataRequest addCookieName(String cookieName) {
		if (cookieNames == null)
			cookieNames = new ArrayList<String>();
		cookieNames.add(cookieName);
		return this;
	}
	/**
	 * Same sharing rule as addFilters: the first list passed in is kept as is rather than copied.
	 */
	public DataRequest addCookieNames(ArrayList<String> cookieNames) {
		if (this.cookieNames == null)
			this.cookieNames = cookieNames;
		else
			this.cookieNames.addAll(cookieNames);
		return this;
	}

	
	public DataRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	
	public DataRequest setConnectTimeout(int connTimeout) {
		connectTimeout = connTimeout;
		return this;
	}

	public int getConnectTimeout(){
		return connectTimeout;
	}

	
	public DataRequest setConnectRetries(int connRetries) {
		connectRetries = connRetries;
		return this;
	}

	public int getConnectRetries(){
		return connectRetries;
	}
	
	
	public DataRequest setReadTimeout(int readTimeout){
		this.readTimeout = readTimeout;
		return this;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	
	public DataRequest setCacheMaxElements(int maxCache) {
		cacheMaxElements = maxCache;
		return this;
	}

	public int getCacheMaxElements() {
		return cacheMaxElements;
	}

	
	public DataRequest setCacheExpires(long cacheExp) {
		cacheExpires = cacheExp;
		return this;
	}
	
	public long getCacheExpires() {
		return cacheExpires;
	}

	public boolean hasCacheExpiry() {
		return (cacheExpires!=0);
	}


	public DataRequest putUrlParam(String key, String value) {
		if (urlParams == null)
			urlParams = new HashMap<String, String>();
		urlParams.put(key, value);
		return this;
	}

	public Map getUrlParams() {
		return urlParams;
	}
	
	public DataRequest putContentParam(String key, String value) {
		if (contentParams == null)
			contentParams = new HashMap<String, String>();
		contentParams.put(key, value);
		return this;
	}

	/**
	 * The argument is copied into a new HashMap first, so the caller's map is not stored; keys
	 * already present are overwritten by the new values.
	 */
	public DataRequest putContentParams(Map<String,String> params) {
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.putAll(params);
		if (contentParams != null)
			contentParams.putAll(hm);
		else
			contentParams = hm;
		return this;
	}

	public Map getContentParams() {
		return contentParams;
	}

	public DataRequest putExtra(String key, Object value) {
		if (extras == null)
			extras = new HashMap<String, Object>();
		extras.put(key, value);
		return this;
	}

	public Map getExtras() {
		return extras;
	}

	/**
	 * One-way flag: nothing in this class sets noCache back to false.
	 */
	public DataRequest setNoCache() {
		noCache = true;
		return this;
	}
	
	public DataRequest clearCacheExpires() {
		cacheExpires = 0;
		return this;
	}
	
	public boolean isNoCache() {
		return noCache;
	}
	
	public DataRequest setPersist(String persistType) {
		this.persist = persistType;
		return this;
	}
	
	public DataRequest setInternalStorage(Context c){
		this.persist = PERSIST_INTERNAL;
		putExtra(KEY_CONTEXT,c);
		return this;
	}
	
	public DataRequest setExternalStorage(Context c, String fileName){
		this.persist = PERSIST_EXTERNAL;
		putExtra(KEY_CONTEXT,c);
		return this;
	}
	
	public String getPersist(){
		return persist;
	}
	
	public DataRequest setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public DataRequest setRawName(String rawName) {
		this.rawName = rawName;
		return this;
	}
	
	public String getRawName() {
		return rawName;
	}
	
	public DataRequest setCallback(OnResponse callback) {
		this.callback = callback;
		return this;
	}
	
	public OnResponse getCallback() {
		return callback;
	}
	
	public String getCacheKey() {
		return cacheKey;
	}
	
	public DataRequest setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
		return this;
	}
	
	/**
	 * Make a synchronous request.
	 * @return Object
	 * @throws Exception
	 */
	public Object fetchSync() throws Exception {
	
		// Order matters: placeholders are filled before validation so the error message shows the
		// final url, and validateType throws DATA_REQUEST_RETURN_TYPE_MISSING before anything
		// reaches DataFetcherX.
		this.url = substituteParams(url, urlParams);
		postContent = substituteParams(postContent, contentParams);
		LogHelper.debug(TAG, "POSTCONTENT: "+postContent);
		this.synchronous = true;
		validateType();
		LogHelper.debug(TAG, "fetch Sync for Url :" + getUrl());
		return DataFetcherX.fetchSync(this);
	}

	/**
	 * Make an asynchronous request.
	 * @return Future
	 */
	public Future fetchAsync() {

		// Unlike fetchSync, a missing type is not thrown: it goes to the callback's onError with
		// the content params and null is returned, so with no callback the failure shows only as a
		// null Future.
		this.url = substituteParams(url, urlParams);
		postContent = substituteParams(postContent, contentParams);
		LogHelper.debug(TAG, "POSTCONTENT: "+postContent);
		this.synchronous = false;
		try {
			validateType();
		} catch (AtBatException e) {
			if (getCallback() != null) {
				getCallback().onError(e,this.getContentParams());
			}
			return null;
		}
		LogHelper.debug(TAG, "fetch ASync for Url :" + getUrl());
		return DataFetcherX.fetchAsync(this);

	}
	
	/**
	 * Either throws or returns true; it never returns false, so callers use it only for its
	 * exception.
	 */
	public boolean validateType() throws AtBatException{
		if(null==getType() || "".equals(getType()))
			throw new AtBatException(AtBatException.ERROR_CODE.DATA_REQUEST_RETURN_TYPE_MISSING,"type is missing from the request with URL:"+ getUrl() +"and Name:"+ getSourceName() +". Please provide a type");
		else
			return true;
	}
	public boolean fetchFromFile(Context c) throws Exception {
	
		// Only url is substituted here and only fileName is required; postContent and rawName are
		// left as they are.
		this.url = substituteParams(url, urlParams);	
 		if (getFileName() == null) {
			throw new AtBatException(AtBatException.ERROR_CODE.INVALID_DATASOURCE_CONFIG, "Missing parameters for local fetching, invalid source");
		}
		validateType();
		return DataFetcherX.fetchFromFile(this, c);
		
	}

	public void download(Context ctx) throws Exception {
		DataFetcherX.download(this, ctx);
	}

	
	public Object fetchLocal(Context c, boolean checkCache) throws Exception {		

		this.url = substituteParams(url, urlParams);
		postContent = substituteParams(postContent, contentParams);
		// fetchLocal and fetchRaw need both fileName and rawName and fail with
		// INVALID_DATASOURCE_CONFIG before type validation when either is null.
		if (getFileName() == null || getRawName() == null) {
			LogHelper.error(TAG, "Missing required parameters for this data source to use this method");
			throw new AtBatException(AtBatException.ERROR_CODE.INVALID_DATASOURCE_CONFIG, "Missing parameters for local fetching, invalid source");
		}
		validateType();
		LogHelper.debug(TAG, "fetch Local for Url :" + getUrl()+" with checkCache:"+ checkCache);
		return DataFetcherX.fetchLocal(this, c, checkCache);
	}

	/**
	 * Passes checkCache as false, leaving the cache choice to DataFetcherX.fetchLocal.
	 */
	public Object fetchLocalUncached(Context c) throws Exception {		
		return fetchLocal(c, false);
	}
		
	public Object fetchRaw(Context c) throws Exception {

		this.url = substituteParams(url, urlParams);
		postContent = substituteParams(postContent, contentParams);
		if (getFileName() == null || getRawName() == null) {
			LogHelper.error(TAG, "Missing required parameters for this data source to use this method");
			throw new AtBatException(AtBatException.ERROR_CODE.INVALID_DATASOURCE_CONFIG, "Missing parameters for local fetching, invalid source");
		}
		validateType();
		LogHelper.debug(TAG, "fetchRaw for Url :" + getUrl());
		return DataFetcherX.fetchRaw(this,c);
	}

	/**
	 * Peek in the cache to see if there is something in it.  If something is found, return it, otherwise
	 * return null.
	 * @return an object representing the data, or null if no data.
	 * @throws Exception 
	 */
	public Object peek() throws Exception {
	
		this.url = substituteParams(url, urlParams);
		postContent = substituteParams(postContent, contentParams);
		LogHelper.debug(TAG, "peek for Url :" + getUrl());
		// Unlike the fetch methods, peek does not call validateType, so a request with no type can
		// still be peeked.
		Object data = DataFetcherX.peek(this);
		if (data!=null) {
			LogHelper.debug(TAG, "Peek value is:"+ data.toString());
		} else {
			LogHelper.debug(TAG, "Peek value is NULL");			
		}
		return data;
	}

	public boolean isIgnoreExpired() {
		return ignoreExpired;
	}

	public void setIgnoreExpired(boolean ignoreExpired) {
		this.ignoreExpired = ignoreExpired;
	}

	public Map<String, String> getConnRequestProperties() {
		return connRequestProperties;
	}

	public DataRequest setConnRequestProperties(Map<String, String> connRequestPropertyParams) {
		this.connRequestProperties = connRequestPropertyParams;
		return this;
	}

	public String getTag() {
		return tag;
	}
	
	public DataRequest setTag(String tag) {
		this.tag = tag;
		return this;
	}

	/*
	 * The short forms callers chain on a request from DataRequestBuilder.build(..).
	 */

	/**
	 * Sets the value of the $[key] placeholder, in the url and in the post content.
	 */
	public DataRequest addParam(String key, String value) {
		// One key fills the same placeholder in both url and post content, because it is stored in
		// both maps.
		putUrlParam(key, value);
		return putContentParam(key, value);
	}

	public DataRequest param(String key, String value) {
		return addParam(key, value);
	}

	public DataRequest addParams(Map<String, String> params) {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			addParam(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * Names a parameter without a value: its placeholder becomes empty unless a value is added.
	 */
	public DataRequest addParamKey(String key) {
		return addParam(key, null);
	}

	public DataRequest setResponseType(String type) {
		return setType(type);
	}

	public DataRequest setRequestMethod(String method) {
		return setMethod(method);
	}

	public DataRequest asPost() {
		return setMethod(METHOD_POST);
	}

	public DataRequest withPostContent(String content) {
		return setPostContent(content);
	}

	/**
	 * Names the stored cookies (HttpCookieHelper) that go with the request.
	 */
	public DataRequest withCookies(ArrayList<String> cookieNames) {
		return addCookieNames(cookieNames);
	}

	public DataRequest localFile(String fileName) {
		return setFileName(fileName);
	}

	public DataRequest cacheKey(String cacheKey) {
		return setCacheKey(cacheKey);
	}

	public DataRequest callback(OnResponse callback) {
		return setCallback(callback);
	}

	/**
	 * Saves the response to the internal file named by fileName.
	 */
	public DataRequest persist() {
		// Uses the Context held by ContextProvider, so callers need not pass one.
		return setInternalStorage(ContextProvider.getContext());
	}

	/**
	 * Skips the cached copy; the fresh response is cached again.
	 */
	public DataRequest forceRefresh() {
		return setNoCache();
	}

	/**
	 * prepare, createRequest and create return this unchanged; they exist only for call chains.
	 */
	public DataRequest prepare() {
		return this;
	}

	public DataRequest createRequest() {
		return this;
	}

	public DataRequest create() {
		return this;
	}

	/**
	 * Fetches the data: with a callback set, asynchronously (the Future is returned and the
	 * result goes to the callback), otherwise synchronously. Errors are logged and give null.
	 */
	public Object execute() {
		// A null result can mean a failure or an async request whose type was missing; successful
		// async calls return the Future, and the data itself goes to the callback.
		try {
			if (callback != null) {
				return fetchAsync();
			}
			return fetchSync();
		} catch (Exception e) {
			LogHelper.error(TAG, "error fetching " + getSourceName(), e);
			return null;
		}
	}

	/**
	 * Same as fetchLocal: the cached copy, else the file fileName, else the raw resource rawName.
	 */
	public Object load(Context c, boolean checkCache) throws Exception {
		return fetchLocal(c, checkCache);
	}

	public Object getData(Context c, boolean checkCache) throws Exception {
		return fetchLocal(c, checkCache);
	}

	/**
	 * The raw resource name, with the url parameters put in.
	 */
	public String getRawFileName() {
		// Unlike the fetch methods, this leaves the rawName field unchanged and returns a
		// substituted copy.
		return substituteParams(rawName, urlParams);
	}
	
}
