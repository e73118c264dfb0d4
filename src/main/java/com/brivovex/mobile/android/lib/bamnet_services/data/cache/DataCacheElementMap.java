package com.brivovex.mobile.android.lib.bamnet_services.data.cache;

import com.brivovex.mobile.android.lib.bamnet_services.data.AtBatException;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal class used as a cache element map.  Note that this class
 * should be instantiated with the max capacity
 * We are using access ordered map instead of insertion ordered, so the least
 * recently accessed data is evicted first.
 *
 */
public class DataCacheElementMap extends LinkedHashMap<String,DataCacheElement> 
{
	private static final long serialVersionUID = 7883199464569577561L;
	private static final String TAG = "DataCacheElementMap";
	private static final float LOAD_FACTOR = 0.75f;
	private int maxElements = 0;
	
	/**
	 * The initial capacity doubles as the size limit that removeEldestEntry enforces.
	 */
	public DataCacheElementMap(int initialCapacity)
	{
		// Access order means get moves an entry to the end, so eviction drops the least recently
		// read entry.
		super(initialCapacity, LOAD_FACTOR, true); // access ordered
		maxElements = initialCapacity;
	}

	/**
	 * Adds the element unless its expiry time is 0, evicting elements beyond the limit first.
	 * @param url	cache key of the element
	 * @param data	element to store
	 * @param elemLimit	maximum number of elements in this map
	 * @return	true if the element was added
	 */
	public boolean putElement(final String url, final DataCacheElement data, final int elemLimit)
	{
		// Each put resets the limit to the caller's value, replacing the one set in the
		// constructor.
		this.maxElements = elemLimit;
		boolean result = true; 
		// An expiry of 0 means uncacheable; the element is dropped and false is returned.
		if(data.getExpiryTime()==DataCacher.NO_EXPIRY)
			result = false;
		else
			synchronized(this){
				if(this.size()>maxElements)
				{
					evictElements(this.size()-maxElements);
				}
				this.put(url,data);
			}
		return result;
	}
	
	@SuppressWarnings("nls")
	public DataCacheElement getElement(String url, boolean ignoreExpired) throws AtBatException
	{
		DataCacheElement element =null;
		
		// A missing key and a key mapped to null both end in the unavailable exception.
		if (!this.containsKey(url))
			element= null;
		else
			synchronized(this){
				element = this.get(url);
			}
		
		if(element == null)
			throw new AtBatException(AtBatException.ERROR_CODE.CACHE_DATA_UNAVAILABLE_IN_CACHE,"data not available in cache");
			
		// An expired element is still returned when ignoreExpired is set.
		if (element.isExpired() && (!ignoreExpired))
			throw new AtBatException(AtBatException.ERROR_CODE.CACHE_DATA_EXPIRED,"data in cache expired, to use the expired data, set the ignore expired flag");
		
		return element;
	}
	
	/**
	 * Pushes out the eldest entries by inserting placeholder entries,
	 * which are removed again afterwards.
	 */
	@SuppressWarnings("nls")
	private synchronized void evictElements(int num)
	{
		String key  ="";
		try {
			int count = 0;
			while(count<num)
			{
				key = "key"+count;
				put(key, null);
				count ++;
			}
			for(int i = 0; i < count; i++) {
				key = "key"+i;
				remove(key);
			}
		}
		catch(Exception e) 
		{
		}

	}
	
	
	@Override
	protected boolean removeEldestEntry(Map.Entry<String,DataCacheElement> eldest)
	{
	   // Called by LinkedHashMap after every put; true evicts the least recently accessed entry.
	   return size() > maxElements;
	}

	
	public void removeExpiredElements() {
		
		// Iteration must go through the iterator's remove to avoid a
		// ConcurrentModificationException.
		if( this.size()!=0){
			synchronized(this) {				
				Iterator<Map.Entry<String, DataCacheElement>> mapIterator = this.entrySet().iterator();
		        while (mapIterator.hasNext())
		        {
		        	Map.Entry<String,DataCacheElement> entry = mapIterator.next();
		            DataCacheElement cacheElement = entry.getValue();
		            if (cacheElement.isExpired())
		            {
		            	LogHelper.debug(TAG, "going to remove element with key:"+entry.getKey());
		            	try {
		            		mapIterator.remove();
		            	} catch (Exception e) {
		            		LogHelper.error(TAG, "Error while removing from cache:", e);
		            	}
		             }
		         }
			}
		}
		
	}
}
