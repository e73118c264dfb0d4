package com.brivovex.mobile.android.lib.bamnet_services.data.cache;

import java.util.Calendar;

/**
 * 
 * Class to hold individual cache elements and their metadata, i.e., what's the data and when it was created.
 *
 */
public class DataCacheElement {
	
	public final Object data;
	long expiryTime;
	boolean expired = false;
	long createdTime;
	
	/**
	 * Constructor to create the object.  When this constructor is used, the expiry
	 * is set to  {@link DataCacher#NEVER_EXPIRES}
	 * @param dataObj	the actual data that needs to be stored in cache
	 */
	public DataCacheElement(Object dataObj) {
		this.data = dataObj;
		expiryTime = DataCacher.NEVER_EXPIRES;
		createdTime = Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * This constructor allows passing the number of seconds, after which the data 
	 * in cache expires.
	 * @param dataObj	the actual data that needs to be stored in cache
	 * @param numberOfSeconds	the time in seconds after which the object is supposed to expire
	 */
	public DataCacheElement(Object dataObj, long numberOfSeconds) {
		this.data = dataObj;
		createdTime = Calendar.getInstance().getTimeInMillis();
		// -1 and 0 are kept as is so isExpired and DataCacheElementMap can recognise them; any other
		// value becomes an absolute time.
		if(numberOfSeconds == DataCacher.NEVER_EXPIRES || numberOfSeconds == DataCacher.NO_EXPIRY)
			expiryTime = numberOfSeconds;
		else
			expiryTime = createdTime +(numberOfSeconds*1000);
		expired = false;
	}
	
	public Object getData() {
		return data;
	}

	/**
	 * Is the object already expired.  If not marked expired and it either never expires
	 * or the current time is not past the expiration time, we return false,
	 * else return true
	 * @return	true	if data expired
	 */
	public boolean isExpired()
	{
		// A manual setExpired(true) overrides any remaining lifetime.
		if (expired) return true;
		
		if (expiryTime == DataCacher.NEVER_EXPIRES)
			return false;
		
		// Still valid at exactly expiryTime; expired only once the clock is past it.
		if (Calendar.getInstance().getTimeInMillis() <= expiryTime)
			return false;
		
		return true;
	}
	
	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public long getExpiryTime() {
		return this.expiryTime;
	}
	
	@Override
	public String toString() {
		return " expired="+expired;
	}

}
