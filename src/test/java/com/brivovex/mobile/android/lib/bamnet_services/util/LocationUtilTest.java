/*
 * Tests LocationUtil.getAddress on Robolectric's shadow location manager and geocoder. The cases
 * are waiting for a live fix, answering from a recent last known fix, returning the cached address
 * for getAddress(app, true), and returning null once every provider is off. setUp keeps the shadow
 * manager so the tests can enable providers, inject fixes and see which listeners are registered.
 */
package com.brivovex.mobile.android.lib.bamnet_services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** LocationUtil on Robolectric's location manager and geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationUtilTest {

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextProvider.setContext(app);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void waitsOffTheMainThreadForAFixAndCachesTheAddress() throws Exception {
        // With GPS off and network on, the fix has to come from the network provider.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // getAddress blocks until a fix arrives, so it runs on a worker while the test thread
        // injects the fix and pumps the main looper.
        Future<Address> pending = worker.submit(() -> LocationUtil.getAddress(app));
        // Waits up to 200 × 20 ms = 4 s for getAddress to register its listener, because a fix
        // simulated earlier would reach no one.
        for (int i = 0; i < 200 && locations.getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(20);
        }
        locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 40.74, -74.03));
        Address address = null;
        for (int i = 0; i < 200 && address == null; i++) {
            // The update is delivered through the main looper, which is idled each round; the
            // future is read only once it is done, so get() never blocks the pumping thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            address = pending.isDone() ? pending.get() : null;
            Thread.sleep(10);
        }
        worker.shutdown();
        // Robolectric's geocoder knows no places, so the address carries the fix's coordinates
        assertEquals(40.74, address.getLatitude(), 1e-9);
        assertEquals(-74.03, address.getLongitude(), 1e-9);
        // With true, the same Address object comes back, which is the address cached by the lookup
        // above.
        assertSame(address, LocationUtil.getAddress(app, true));
    }

    @Test
    public void usesARecentLastKnownFixAndGivesNullWithoutAProvider() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is stamped with the current time, so it counts as recent and is answered at once
        // without waiting for an update.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 40.7, -74.0));
        assertEquals(-74.0, LocationUtil.getAddress(app).getLongitude(), 1e-9);

        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER, LocationManager.FUSED_PROVIDER}) {
            locations.setProviderEnabled(provider, false);
        }
        // Even right after a successful lookup, neither form returns an address once all four
        // providers are off.
        assertNull(LocationUtil.getAddress(app));
        assertNull(LocationUtil.getAddress(app, true));
    }

    private static Location location(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamping the fix with the current time is what makes a last known fix usable.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
