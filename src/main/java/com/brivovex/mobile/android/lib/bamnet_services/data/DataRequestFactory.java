package com.brivovex.mobile.android.lib.bamnet_services.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.DataFactoryHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.EnvironmentConfiguration;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements a factory to generate DataRequests from an external file.  The data request factory caches
 * values from a configuration file, and it loads these values lazily - as they are required.  Once a 
 * value is loaded, it is cached so it will not need to be loaded again.
 */
public class DataRequestFactory {

	private static final String TAG = "DataRequestFactory";

	private static final String CONFIG_PREFIX = "datarequestconfig_";
	private static final String MAIN_PROJECT = "main";
	private static final String LOCAL_CONFIG_PREFIX = "datarequestconfiglocal_";
	/* Cache the Json configuration data */
	private static Map<String, DataRequestHolder> holders = new HashMap<String, DataRequestHolder>();
	private static EnvironmentConfiguration environmentConfig;
	private static JSONObject cachedConfig;

	/**
	 * Drops only the built holders; cachedConfig is kept, so the next request rebuilds from the
	 * same JSON.
	 */
	public static synchronized void clearCache() {
		holders.clear();
	}

	/**
	 * Override the url in the DataRequest with the given name with the overloadURL passed in.
	 * @param name name of DataRequest to override
	 * @param overloadURL url that will override the url in the DataRequest specified by <code>name</code>
	 * @return the url now set for the DataRequest.
	 * @throws Exception
	 */
	public static synchronized String overrideUrl(String name,
			String overloadURL) throws Exception {
		
		// Removed first so the holder is rebuilt from config rather than reusing an older
		// override; a blank overloadURL leaves the configured url.
		holders.remove(name);
		DataRequestHolder holder = createHolder(name);
		if (overloadURL != null && overloadURL.trim().length() > 0) {
			holder.setUrl(overloadURL);
		}
		holders.put(name, holder);
		return (holder.getUrl());
	}

	/**
	 * Retrieve all of the active configuration urls.
	 * @return
	 */
	public static synchronized ArrayList<String> getAllUrls() {
		ArrayList<String> inUseUrls = null;
		// holders is initialised at class load, so this null check never fires.
		if (holders == null) {
			return null;
		}
		inUseUrls = new ArrayList<String>();
		for (Map.Entry<String, DataRequestHolder> entry : holders.entrySet()) {
			String key = entry.getKey();
			DataRequestHolder holder = entry.getValue(); 
			String url = holder.getUrl();
			inUseUrls.add(key +	"~~" + url);
		}
		return inUseUrls;
	}


	/**
	 * Retrieve an instance of a data request object for the given source name.  The DataRequest is
	 * created from cached properties.  If the cache is empty, then the properties are loaded from the
	 * request config.
	 * @param name
	 * @return
	 * @throws AtBatException
	 */
	public static synchronized DataRequest getRequest(String name) throws Exception {

		DataRequestHolder holder = holders.get(name);
		if (holder == null) {

			holder = createHolder(name);
			// A preference stored under "<name>_overloadURLPrefKey" replaces the configured url,
			// but only when the holder is first built.
			SharedPreferences urlOverloadSharedPrefrences = PreferenceManager
					.getDefaultSharedPreferences(ContextProvider.getContext());
			String overloadURL = urlOverloadSharedPrefrences
					.getString(name + "_overloadURLPrefKey", null);
			if (overloadURL != null && overloadURL.trim().length() > 0) {
				LogHelper.debug(TAG, "setting the overloaded url :"
						+ overloadURL);
				holder.setUrl(overloadURL);
			}
			holders.put(name, holder);
		}
		return holder.toDataRequest();

	}

	private static JSONObject getDefaultConfig() throws JSONException {
		return getSourceConfig(DataRequest.DEFAULT_SOURCE);
	}

	private static JSONObject getSourceConfig(String sourceName)throws JSONException {
		JSONObject allconfig = loadLocalConfig();
		return allconfig.getJSONObject(sourceName);
	}

	/**
	 * Creates a new data request holder object with the given name.  The
	 * holder object is filled out with the settings found for the given name,
	 * falling back to the default settings for the optional ones.
	 * @param name
	 * @return
	 * @throws Exception
	 */
	private static DataRequestHolder createHolder(String name) throws Exception {
		DataRequestHolder holder = new DataRequestHolder();
		try {
				JSONObject deft = DataRequestFactory.getDefaultConfig();
				JSONObject config = DataRequestFactory.getSourceConfig(name);
	
				holder.setName(name);
				holder.setUrl(config.getString(DataRequest.KEY_URL));
				holder.setMethod(config.getString(DataRequest.KEY_METHOD));
				// Source values win; the "default" source only supplies values the source omits.
				holder.setPersist(config.optString(DataRequest.KEY_PERSIST, deft.getString(DataRequest.KEY_PERSIST)));
				holder.setCacheExpireTime(config.optInt(DataRequest.KEY_CACHE_EXPIRES, deft.optInt(DataRequest.KEY_CACHE_EXPIRES,0)));
				holder.setCacheMaxElements(config.optInt(DataRequest.KEY_CACHE_MAX_ELEMENTS, deft.optInt(DataRequest.KEY_CACHE_MAX_ELEMENTS)));
				holder.setCacheKey(config.optString(DataRequest.KEY_CACHE_KEY,deft.optString(DataRequest.KEY_CACHE_KEY)));
				holder.setConnectTimeout(config.optInt(DataRequest.KEY_CONNECT_TIMEOUT,deft.optInt(DataRequest.KEY_CONNECT_TIMEOUT)));
				holder.setReadTimeout(config.optInt(DataRequest.KEY_READ_TIMEOUT, deft.optInt(DataRequest.KEY_READ_TIMEOUT)));
				holder.setConnectRetries(config.optInt(DataRequest.KEY_CONNECT_RETRIES, deft.optInt(DataRequest.KEY_CONNECT_RETRIES)));
				holder.setPriority(config.optInt(DataRequest.KEY_PRIORITY, deft.optInt(DataRequest.KEY_PRIORITY)));
				// optString yields "" when absent, so a source without a type later fails
				// validateType.
				holder.setContent(config.optString(DataRequest.KEY_POST_CONTENT));
				holder.setType(config.optString(DataRequest.KEY_TYPE));					
				holder.setFileName(config.optString(DataRequest.KEY_FILE_NAME));
				holder.setRawName(config.optString(DataRequest.KEY_RAW_NAME));
				
				//set the request headers/properties
				JSONObject connreqprops = config.optJSONObject(DataRequest.KEY_CONN_REQUEST_PROPERTIES);
				
				if (connreqprops != null) {
					LogHelper.debug(TAG, "connection request props: " + connreqprops.toString());
					HashMap<String, String> tmphdrs = new HashMap<String, String>();
					
					//extract keys, then build hashmap
					Iterator<String> it = connreqprops.keys();
					while (it.hasNext()) {
						String key = it.next();
						String val = connreqprops.getString(key);
						tmphdrs.put(key, val);
					}
					holder.setReqprops(tmphdrs);
				}
				
				// Created once and reused, so a change in the environment setting takes effect
				// only for holders built later.
				if (environmentConfig == null) {							
					environmentConfig = new EnvironmentConfiguration(ContextProvider.getContext());
				}
			    // QA takes precedence over beta; either block keeps the current url when its key
			    // has no "url".
			    if (environmentConfig.isQaEnabled()) {
					JSONObject jobj = config.optJSONObject(DataRequest.ENV_QA_KEY);
					if (jobj != null) {						
						String qaurl = jobj.optString(DataRequest.KEY_URL,holder.getUrl());
						holder.setUrl(qaurl);
						LogHelper.debug(TAG, "QAURL:  "+qaurl);
					}						
				}else if (environmentConfig.isBetaEnabled()) {
					JSONObject jobj = config.optJSONObject(DataRequest.ENV_BETA_KEY);
					if (jobj != null) {
						String betaurl = jobj.optString(DataRequest.KEY_URL,holder.getUrl());
						holder.setUrl(betaurl);
						LogHelper.debug(TAG, "BETAURL:  "+betaurl);
					}						
				}
		} catch (Exception e) {
			LogHelper.error(TAG, "error creating datarequest", e);
			throw new AtBatException(AtBatException.ERROR_CODE.INVALID_DATASOURCE_CONFIG, "Error creating DataRequest, invalid source");			
		}
	
		return holder;
	}
	
	/**
	 * Loaded once per process; the merged result is also written to a file named with the app
	 * version code, so a new version rebuilds it.
	 */
	private static JSONObject loadLocalConfig() {
		if (cachedConfig != null) {
			return cachedConfig;
		}
		String config = LOCAL_CONFIG_PREFIX + DataFactoryHelper.getAppVersionCode();
		cachedConfig = DataFactoryHelper.loadFromInternalFile(config);
		if (cachedConfig != null) {
			return cachedConfig;
		} else {
			LogHelper.debug(TAG, "No local file found , so create one");
			JSONObject sourceConfig = loadProjectConfigs(MAIN_PROJECT);
			JSONObject mainSourceConfig = loadProjectConfig(MAIN_PROJECT);
			if(sourceConfig == null){
				LogHelper.debug(TAG, "Source config is null...");
				cachedConfig = mainSourceConfig;
			}else if(mainSourceConfig == null){
				LogHelper.debug(TAG, "Main Source config is null...");
				cachedConfig = sourceConfig;
			}else{
				// Entries from the main project replace same-named sources from other projects.
				Iterator<String> iter = mainSourceConfig.keys();
				while (iter.hasNext()) {
	                String key = iter.next();
	                JSONObject obj;
					try {
						obj = mainSourceConfig.getJSONObject(key);
		                // Clearing the key before the put makes the main entry replace, not merge
		                // with, the existing one.
		                sourceConfig.put(key, null);
		                sourceConfig.put(key,obj);
					} catch (JSONException e) {
						LogHelper.debug(TAG, "Error while getting the main source object..");
					}
	            } 
				cachedConfig = sourceConfig;
			}
			// Saves sourceConfig even when it was null and mainSourceConfig was cached instead.
			DataFactoryHelper.saveToInternalFile(config, sourceConfig, LOCAL_CONFIG_PREFIX);
			return cachedConfig;
		}
	}
	
	/**
	 * Replaces whole source entries, persists the result and clears holders so later requests use
	 * the new values.
	 */
	public static synchronized JSONObject overrideConfig(JSONObject overrides){
		if(cachedConfig == null){
			cachedConfig = loadLocalConfig();
		}

		String config = LOCAL_CONFIG_PREFIX + DataFactoryHelper.getAppVersionCode();
		JSONObject sourceConfig = cachedConfig;
		Iterator<String> iter = overrides.keys();
		while (iter.hasNext()) {
            String key = iter.next();
            JSONObject obj;
			try {
				obj = overrides.getJSONObject(key);
				// Keys whose value is not a JSON object throw here and are skipped.
				sourceConfig.put(key, null);
                sourceConfig.put(key,obj);
			} catch (JSONException e) {
				LogHelper.debug(TAG, "Error while getting the main source object..");
			}
        } 
		cachedConfig = sourceConfig;
		DataFactoryHelper.saveToInternalFile(config, sourceConfig, LOCAL_CONFIG_PREFIX);
		clearCache();
		return cachedConfig;
	}
	
	// finds all configured project data sources
	private static JSONObject loadProjectConfigs(String exclusion) {
		JSONObject configDetails = new JSONObject();
		List<String> projNames = DataFactoryHelper.listRawFileNames(CONFIG_PREFIX);
		if (projNames == null || projNames.size() == 0) {
			return configDetails;
		}
		for (String name : projNames) {
			if (name.equals(exclusion)) {
				continue;
			} else {
				JSONObject dataConfig = loadProjectConfig(name);
				DataFactoryHelper.copyJsonObject(configDetails, dataConfig);
			}
		}
		return configDetails;
	}
	
	// finds single project configuration
	private static JSONObject loadProjectConfig(String projName) {
		JSONObject object = null;
		if (projName != null) {
			String fileName = CONFIG_PREFIX + projName + ".json";
			String rawName = CONFIG_PREFIX + projName;
			String reqName = "dataconfig_" + projName;
			try {
				DataRequest req = new DataRequest();
				Object obj = req.setSourceName(reqName)
						.setCacheKey(projName+"_"+DataRequest.CACHE_KEY_SUFFIX)
						.setUrl(reqName)
						.setFileName(fileName)
						.setRawName(rawName)
						.setCacheExpires(0)
						.setType("json")
						.fetchLocal(ContextProvider.getContext(), true);
				object = (JSONObject) obj;
			} catch (Exception e) {
				LogHelper.error(TAG, "cannot get " + fileName, e);
			}
		}
		return object;
	}

	private static JSONObject loadDataConfig() {
		JSONObject object = null;
		Object obj;
		try {
			obj = new DataRequest().setSourceName("dataconfig")
					.setCacheKey(DataRequest.CACHE_KEY_SUFFIX)
					.setUrl("dataConfig")
					.setFileName("datarequestconfig.json")
					.setRawName("datarequestconfig")
					.setPersist(DataRequest.PERSIST_INTERNAL)
					.setCacheExpires(60 * 60)
					.setType("json")
					.fetchLocal(ContextProvider.getContext(), true);
			object = (JSONObject) obj;
		} catch (Exception e) {
			LogHelper.error(TAG, "cannot get dataConfig", e);
		}
		return object;
	}
	
}
