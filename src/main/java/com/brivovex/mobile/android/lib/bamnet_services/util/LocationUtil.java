/*
 * Resolves the device's position into an Address, either from a stored test coordinate or from the
 * platform location service followed by reverse geocoding. The static getAddress entry points pick
 * the source, then build a fresh LocationUtil whose synchronized request method starts location
 * updates and waits on its own monitor until the listener's setLastLocation call notifies it or a
 * minute passes. Each fetched result overwrites a static two-minute cache that only cachedOnly
 * calls read. Static helpers report which providers exist or are enabled and whether the system
 * mock-location setting is on.
 */
package com.brivovex.mobile.android.lib.bamnet_services.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.brivovex.mobile.android.lib.bamnet_services.R;

import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class LocationUtil {

	private static final String logTag = "LocationUtil";
	
	// we will choose to check for location if our last one is older than 10 minutes
	private static final long maxLocationAgeMs = 1000 * 60 * 10;
	
	// if we ask for a location and it is older than 10 minutes, ask for a new one
	// and then wait a minute or ask for a minute to get one...return what we have
	private static final long locationWaitTimeoutMs = 1000 * 60;

	/**
	 * Reloaded from the default preferences on every getMockLocationSetting call and read nowhere
	 * else.
	 */
	private static SharedPreferences preferences;
	
	/**
	 * Shared by both getAddress variants. Every non-cached fetch replaces it, even when the
	 * fetched address is null, and a null address is never served from it.
	 */
	private static CachedAddress cachedAddress;
	
	/**
	 * Written by the listener through setLastLocation and read by the waiting request thread; both
	 * access it while holding this instance's monitor.
	 */
	private Location lastLocation;	
	private LocationManager locationManager;

	/**
	 * Runs a full, non-cached fetch, which refreshes the static cache. It can block for up to a
	 * minute, so it has to run off the main thread.
	 */
	public Runnable locationRunnable = new Runnable() {
	    @Override
	    public void run() {
			LogHelper.debug(logTag, "Running the thread to get the location");
	        LocationUtil.getAddress(ContextProvider.getContext());
	    }
	};
	
	private static class CachedAddress {
		/**
		 * 120,000 ms. An address cached at t=0 is still served at t=90,000, but at t=130,000
		 * isExpired is true and a new fetch runs.
		 */
		public static final long expiryDurationMs = 1000 * 60 * 2;
		private Address address;
		private long expiryTime;
		
		public CachedAddress(Address address, long currentTime) {
			this.address = address;
			expiryTime = currentTime + expiryDurationMs;
		}
		
		public boolean isExpired() {
			return System.currentTimeMillis() > expiryTime;
		}
		
		public Address getAddress() {
			return address;
		}
	}

	public static Address getAddress(Context context) {
	    return getAddress(context, false);
	}
	
	/**
	 * With cachedOnly false the cache is never read; the call always fetches and overwrites it.
	 * With cachedOnly true a non-null, unexpired cached address is returned, and otherwise it
	 * falls back to the same full fetch.
	 */
	public static Address getAddress(Context context, boolean cachedOnly) {

		Address address = null;
		EnvironmentConfiguration environmentConfig = new EnvironmentConfiguration(
				ContextProvider.getContext());
		if (cachedOnly && cachedAddress != null && cachedAddress.getAddress() != null && !cachedAddress.isExpired()) {
			LogHelper.debug(logTag, "returning the cached address");
			address = cachedAddress.getAddress();
		} else {
			LocationUtil locationUtil = new LocationUtil();

			// determine if we will try to mock
			boolean tryToMock = false;
			String mockValue = getMockLocationSetting();
			LogHelper.debug(logTag, "mockValue:" + mockValue);

			// Mocking needs both the test flag from EnvironmentConfiguration and a non-blank
			// stored preference; the default empty string keeps the real location.
			if (environmentConfig.isTestEnabled() && mockValue != null
					&& mockValue.trim().length() > 0) {
				tryToMock = true;
				LogHelper.debug(logTag, "GOING TO mock location");
			} else {
				LogHelper.debug(logTag, "NO mocking of location");
			}

			Address realAddress;
			if (tryToMock) {
				LogHelper.debug(logTag, "Getting mock address");

				String myLatLong = getMockLocationSetting();
				LogHelper.debug(logTag,
						"Getting Mock Location with Lat Lon values as "
								+ myLatLong);
				realAddress = addressFromLatLong(myLatLong, context);

			} else {
				LogHelper.debug(logTag, "Getting actual address");
				// Blocks for up to locationWaitTimeoutMs when the last known fix is missing or
				// older than maxLocationAgeMs.
				realAddress = locationUtil.requestAddress(context);
			}

			cachedAddress = new CachedAddress(realAddress, System.currentTimeMillis());
			address = cachedAddress.getAddress();
		}

		return address;
	}

	public static Address getAddressInterruptibly(Context context)
			throws InterruptedException {
        return getAddressInterruptibly(context, false);
    }

	/**
	 * Same flow as getAddress, but the real fetch always asks for a fresh fix and lets an
	 * InterruptedException during the wait escape instead of only logging it.
	 */
	public static Address getAddressInterruptibly(Context context, boolean cachedOnly)
			throws InterruptedException {

		Address address = null;
		EnvironmentConfiguration environmentConfig = new EnvironmentConfiguration(
				ContextProvider.getContext());
		if (cachedOnly && cachedAddress != null && cachedAddress.getAddress() != null && !cachedAddress.isExpired()) {
			LogHelper.debug(logTag, "returning the cached address");
			address = cachedAddress.getAddress();
		} else {
			LocationUtil locationUtil = new LocationUtil();

			// determine if we will try to mock
			boolean tryToMock = false;
			String mockValue = getMockLocationSetting();
			LogHelper.debug(logTag, "mockValue:" + mockValue);

			if (environmentConfig.isTestEnabled() && mockValue != null
					&& mockValue.trim().length() > 0) {
				tryToMock = true;
				LogHelper.debug(logTag, "GOING TO mock location");
			} else {
				LogHelper.debug(logTag, "NO mocking of location");
			}

			Address realAddress;
			if (tryToMock) {
				LogHelper.debug(logTag, "Getting mock address");

				String myLatLong = getMockLocationSetting();
				LogHelper.debug(logTag,
						"Getting Mock Location with Lat Lon values as "
								+ myLatLong);
				realAddress = addressFromLatLong(myLatLong, context);

			} else {
				LogHelper.debug(logTag, "Getting actual address");
				realAddress = locationUtil.requestAddressInterruptibly(context);
			}

			cachedAddress = new CachedAddress(realAddress, System.currentTimeMillis());
			address = cachedAddress.getAddress();
		}

		return address;
	}
	
	// this method is synchronized so the wait/notify pair works
	private synchronized Address requestAddress(final Context context) {

		// Each call works on a new LocationUtil, so the monitor used by wait and setLastLocation
		// belongs to this single request.
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		LogHelper.debug(logTag, "location mgr retrieved");

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Only enabled providers are considered. A null result means none meets the coarse
		// criteria, and the method then returns null without waiting.
		String providerName = locationManager.getBestProvider(criteria, true);
		// Removes itself after the first fix, so only one update is taken; setLastLocation wakes
		// the thread parked in wait.
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				setLastLocation(location);
				locationManager.removeUpdates(this);
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};

		if (providerName != null) {
			locationManager.getProvider(providerName);
			lastLocation = locationManager.getLastKnownLocation(providerName);
			
			// if there is no last location, or it is older than our timeout window, get a new one
			if (lastLocation == null || (System.currentTimeMillis() - lastLocation.getTime()) > maxLocationAgeMs) {
				// Example: a fix stamped 11 minutes ago is 660,000 ms old, above 600,000, so a new
				// one is requested; a fix from 5 minutes ago is geocoded as is.
				LogHelper.debug(logTag, "need to get new location");
				// Updates are delivered on the main looper, so this method must not run on that
				// thread: the wait would hold it and the callback could only run after the full
				// timeout.
				locationManager.requestLocationUpdates(providerName, 0, 0,
						locationListener, context.getMainLooper());
	
				// we have set off this timer that will figure out the location
				// meanwhile we need to wait for the notification when it is
				// found
				try {
					// wait releases the monitor so setLastLocation can enter, and it returns on
					// notify or after 60,000 ms. On timeout lastLocation still holds the stale
					// last known fix, which is then geocoded.
					this.wait(locationWaitTimeoutMs);
				} catch (InterruptedException ie) {
					// Interruption is logged and swallowed, and the method goes on with whatever
					// fix it has.
					LogHelper.error(logTag, "Exception happened on wait...", ie);
				} finally {
					// Unregisters in every case, covering timeout and interruption, where the
					// listener never removed itself.
					locationManager.removeUpdates(locationListener);
				}
			}

			if (lastLocation == null) {
				LogHelper.debug(logTag, "location is null");
			}
		} else {
			lastLocation = null;
		}

		return addressFromLocation(lastLocation, context);
	}

	private synchronized Address requestAddressInterruptibly(
			final Context context) throws InterruptedException {

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		LogHelper.debug(logTag, "location mgr retrieved");

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String providerName = locationManager.getBestProvider(criteria, true);
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				setLastLocation(location);
				locationManager.removeUpdates(this);
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};

		if (providerName != null) {
			LogHelper.debug(logTag, "provider..." + providerName);
			locationManager.getProvider(providerName);
			// Clearing first means the branch below always runs, so this variant never reuses the
			// last known fix.
			lastLocation = null;
			if (lastLocation == null) {
				LogHelper.debug(logTag, "need to get new location");
				locationManager.requestLocationUpdates(providerName, 0, 0,
						locationListener, context.getMainLooper());

				// we have set off this timer that will figure out the location
				// meanwhile we need to wait for the notification when it is
				// found
				try {
					this.wait(locationWaitTimeoutMs);
				} catch (InterruptedException ie) {
					LogHelper.error(logTag, "Exception happened on wait...", ie);
					// Unregisters before rethrowing so no listener outlives the interrupted
					// request.
					locationManager.removeUpdates(locationListener);
					throw ie;
				}
			}

			if (lastLocation == null) {
				LogHelper.debug(logTag, "location is null");
				// On timeout the listener is removed here; when a fix arrived it had already
				// removed itself.
				locationManager.removeUpdates(locationListener);
			}
		} else {
			lastLocation = null;
		}

		return addressFromLocation(lastLocation, context);
	}

	/**
	 * Returns null when there is no fix. Otherwise it starts from an English-locale Address
	 * carrying only the coordinates and swaps in the first geocoder result when there is one,
	 * copying the coordinates onto it. A geocoder failure or an empty list keeps the
	 * coordinate-only address.
	 */
	private Address addressFromLocation(Location location, Context context) {
		Address address;
		if (lastLocation != null) {
			// do a geocode for the city/state
			double longitude;
			double latitude;
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			address = new Address(new Locale("en"));
			address.setLatitude(0.d);
			address.setLongitude(0.d);

			Geocoder geocoder = new Geocoder(context);
			try {
				address.setLatitude(latitude);
				address.setLongitude(longitude);
				List<Address> addresses = geocoder.getFromLocation(
						latitude, longitude, 1);
				if (!addresses.isEmpty()) {
					address = addresses.get(0);
					address.setLatitude(latitude);
					address.setLongitude(longitude);
				}
			} catch (Exception e) {
				LogHelper.error(logTag, "error from geocoder", e);
			}

		} else {
			address = null;
		}

		return address;
	}

	/**
	 * Called from the listener on the main looper. It must be synchronized because notify needs
	 * this object's monitor.
	 */
	protected synchronized void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
		this.notify();
	}

	/**
	 * True when GPS is among all providers, whether it is enabled or not.
	 */
	public static boolean hasGpsProvider(Context context) {

		LogHelper.debug(logTag, "checking for location providers...");
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		List<String> providerList = locationManager.getAllProviders();

		if (providerList != null) {
			LogHelper.debug(logTag, "list of providers..." + providerList.toString());
		}
		boolean hasGps = false;
		for (int i = 0; i < providerList.size(); i++) {
			if (providerList.get(i).equals(LocationManager.GPS_PROVIDER)) {
				LogHelper.debug(logTag, "has gps");
				hasGps = true;
			}
		}

		return hasGps;
	}

	/**
	 * Reads the system allow-mock-location setting. Only the value "1" counts as on, and any
	 * failure reading or comparing it is logged and yields false.
	 */
	public static boolean isMockLocationEnabled(Context context) {
		boolean enabled = false;
		try {
			String mocksetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
			LogHelper.debug(logTag, "value of mock setting: " + mocksetting);
			if (mocksetting.equals("1")) {
				LogHelper.debug(logTag, "mocksetting enabled");
				enabled = true;
			} else {
				LogHelper.debug(logTag, "mocksetting not enabled");
			}
		} catch (Exception io) {
			LogHelper.error(logTag, "error checking setting", io);
		}

		return enabled;
	}

	/**
	 * Stops at the first enabled provider other than the passive one, which only relays fixes
	 * requested by others.
	 */
	public static boolean hasEnabledProvider(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providerList = locationManager.getAllProviders();
		boolean found = false;
		for (String provider : providerList) {
			if (locationManager.isProviderEnabled(provider)
					&& !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				found = true;
				break;
			}
		}

		return found;
	}
	
	/**
	 * Uses ContextProvider's context for both the preferences and the key string, not a
	 * caller-supplied context.
	 */
	public static String getMockLocationSetting() {
		preferences = PreferenceManager.getDefaultSharedPreferences(ContextProvider
				.getContext());
		// an empty string is returned when no mock location is set
		String mockValue = preferences.getString(ContextProvider.getContext()
				.getString(R.string.mlbTVMockLocationPrefKey), "");
		
		return mockValue;
	}

	/**
	 * Expects latitude then longitude separated by a space: "40.5 -73.9" gives tokens 40.5 and
	 * -73.9, and extra tokens are ignored. A token that is not a number throws
	 * NumberFormatException out of this method, because parsing sits outside the try.
	 */
	public static Address addressFromLatLong(String latLongVal, Context context) {
		Address mockAddress = null;
		if (latLongVal != null && latLongVal.trim().length() != 1 && latLongVal.trim().indexOf(" ") != -1) {

			StringTokenizer st = new StringTokenizer(latLongVal, " ");
			double latitude = Double.parseDouble(st.nextToken());

			double longitude = Double.parseDouble(st.nextToken());

			mockAddress = new Address(Locale.US);
			mockAddress.setLatitude(latitude);
			mockAddress.setLongitude(longitude);

			// Geocoding failures are dropped silently, leaving the coordinate-only address.
			Geocoder geocoder = new Geocoder(context);
			try {
				List<Address> addresses = geocoder.getFromLocation(latitude,
						longitude, 1);
				if (!addresses.isEmpty()) {
					mockAddress = addresses.get(0);
					mockAddress.setLatitude(latitude);
					mockAddress.setLongitude(longitude);
				}
			} catch (Exception e) {
			}
		} else {
			// A blank value, or one with no space between its ends, falls back to a fixed New York
			// address.
			mockAddress = new Address(Locale.US);
			mockAddress.setLatitude(40.74211233999999d);
			mockAddress.setLongitude(-74.00501767);
			mockAddress.setCountryCode("US");
			mockAddress.setPostalCode("10011");
		}
		return mockAddress;
	}
}
