package com.brivovex.mobile.android.lib.bamnet_services.data.cache;

import com.brivovex.mobile.android.lib.bamnet_services.data.AtBatException;
import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequest;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A singleton class for data caching <br/>
 * Internally the caching is done into a class called the {@link DataCacheElementMap} <br>
 * One {@link DataCacheElementMap} caches the underlying data 
 * for each request source name.
 * So DataCacher.cache is a map of source name and {@link DataCacheElementMap} cache
 * A scheduledExecutorService is set up to look at the cache every 150 seconds
 * 
 * special cases:
 * 
 * If max elements is set to 0, then no items will be cached 
 * If expiry  is set to 0, then the items are un-cacheable.
 *
 *
 */
public class DataCacher {
	public static final String TAG = "DataCacher"; 
	/**
	 * Maps each request source name to its own element map, each with its own size limit.
	 */
	static Map<String,DataCacheElementMap> cache = new HashMap<String,DataCacheElementMap>();
	public static final Long ONE_MINUTE = 1000*60l;
	public static final Long FIVE_MINUTES = 1000*60*5l;
	public static final Long TEN_MINUTES = ONE_MINUTE*10;
	public static final Long NEVER_EXPIRES = -1L;
	/**
	 * Distinct from NEVER_EXPIRES (-1): 0 refuses caching, -1 caches forever.
	 */
	public static final Long NO_EXPIRY = 0L;// data with expiration time set to 0 is not cached
	static int REAPER_PERIOD_SECONDS = 150;	
	/**
	 * One reaper thread, shared by every DataCacher created in the process.
	 */
	static ScheduledExecutorService reaperExecutor = Executors.newScheduledThreadPool(1);
	static DataCacher instance = null;
	static Future<?> reaperFuture;
	private boolean reaperPaused = false;
	
	
	
	Runnable reaperTask = new Runnable()
	{
		@Override
		@SuppressWarnings("nls")
		public void run()
		{
			// When paused, the scheduled run returns early but stays scheduled.
			if (reaperPaused)
			{
				LogHelper.debug(TAG, "reaper thread is paused");
				return;
			}
			
			LogHelper.debug(TAG, "Scheduled reaper thread running");
			if((cache==null) || cache.size()==0)
				return;
			synchronized(cache){
				try{
					LogHelper.debug(TAG, "Size of cache before removal is:::"+cache.size() + " :obj:"+cache.toString());
					Iterator<Map.Entry<String, DataCacheElementMap>> mapIterator = cache.entrySet().iterator();
					while (mapIterator.hasNext())
					{
						
						Map.Entry<String, DataCacheElementMap> entry = mapIterator.next();
						LogHelper.debug(TAG, "Reaper thread:Element with key:"+entry.getKey());
						
						DataCacheElementMap cacheElementMap = entry.getValue();
						cacheElementMap.removeExpiredElements();
					}
				}catch (Exception e) {
					LogHelper.error(TAG, "Exception while Scheduled reaper thread:", e);
				}
			}
		}
	};
	
	private DataCacher()
	{
		LogHelper.debug(TAG, "Creating data cacher...................");
		// A new instance after clearCache cancels any old reaper schedule first, so only one is
		// active at a time.
		if (reaperFuture != null)
			reaperFuture.cancel(true);
		// Fixed delay: 150 seconds after start, then 150 seconds after each run ends.
		reaperFuture = reaperExecutor.scheduleWithFixedDelay(reaperTask, REAPER_PERIOD_SECONDS, REAPER_PERIOD_SECONDS,TimeUnit.SECONDS);
		
	}
	
	public synchronized static DataCacher getInstance()
	{
		if(instance==null)
		{
			LogHelper.debug(TAG,"going to create a new object...................");
			instance = new DataCacher();
		}
		return instance;
	}
	
	public void cacheResponse(Object response, DataRequest request)
	{
		LogHelper.debug(TAG,"Going to cache for key:"+ cacheKeyFor(request));
		String replyCacheKey = request.getSourceName();
		DataCacheElementMap dsCache = null;
		boolean putIntoCache = false;//set by default to false
		// A new source's map is built with that request's max elements and registered only after
		// the first element is stored, all under the cache lock so that a concurrent first store
		// for the same source finds this map instead of replacing it.
		synchronized (cache)
		{
			if(!cache.containsKey(replyCacheKey))
			{
				putIntoCache = true;
				dsCache = new DataCacheElementMap(request.getCacheMaxElements());		
			} 
			else
			{
				dsCache = cache.get(replyCacheKey);
			}
		
		
		   	// getCacheExpires is read as seconds by DataCacheElement.
		   	DataCacheElement urlCache = new DataCacheElement(response,request.getCacheExpires());	
		 	dsCache.putElement(cacheKeyFor(request), urlCache,request.getCacheMaxElements());
	 	
		 	if(putIntoCache)
		 	{
	 			cache.put(replyCacheKey, dsCache);				
	 		}
		}
	}
	
	
	
	
	public DataCacheElement getCachedElement(DataRequest request)
	{
		DataCacheElement element = null;
		LogHelper.debug(TAG,"Going to get data for key:"+ cacheKeyFor(request));
		String replyCacheKey = request.getSourceName();		
		synchronized (cache)
		{
			if(!cache.containsKey(replyCacheKey))
			{
				element = null;
			} else
			{
				// The request's ignore-expired flag decides whether stale data is returned.
				DataCacheElementMap dsCache =  cache.get(replyCacheKey);		
				try{
					element = dsCache.getElement(cacheKeyFor(request),request.isIgnoreExpired());
				}catch (AtBatException e) {
				}
			}
		}
		return element;
	}
	
	private String cacheKeyFor(DataRequest request)
	{
		String cacheKey = request.getCacheKey();
		// An empty cache key is treated like null, falling back to the URL.
		if(cacheKey==null || "".equals(cacheKey))
			cacheKey = request.getUrl();
		
		return cacheKey;
		
	}
	
	public void setReaperPaused(boolean paused)
	{
		this.reaperPaused = paused;
	}
	
	/**
	 * Empties every source map, stops the reaper and drops the singleton, so the next getInstance
	 * builds a fresh cacher with a new schedule.
	 */
	public void clearCache() {
		LogHelper.debug(TAG,"Clearing cache and reaper thread");
		
		synchronized (cache) {
			cache.clear();
		}
		
		synchronized (DataCacher.class) {
			if (reaperFuture != null)
				reaperFuture.cancel(true);
			
			reaperFuture = null;
			instance  = null;
		}
		
	}
	
	public synchronized void dumpCache()
	{
	 	LogHelper.debug(TAG,"-------------------------------------------");
	 	LogHelper.debug(TAG,"-----------CACHE START------------------");
	 	LogHelper.debug(TAG,"-------------------------------------------");

		for (String key : cache.keySet())
		{
		 	LogHelper.debug(TAG,"+++"+key);
		 	LogHelper.debug(TAG,"   {");
		 	DataCacheElementMap dscache = cache.get(key);
		 	for(String urlKey : dscache.keySet())
		 	{
		 		 LogHelper.debug(TAG,"       "+urlKey);
		 	}
		 	LogHelper.debug(TAG,"   }");
		}
		LogHelper.debug(TAG,"-------------------------------------------");
	 	LogHelper.debug(TAG,"-----------CACHE END------------------");
	 	LogHelper.debug(TAG,"-------------------------------------------");
	}
}
