/*
 * Runs a Flow of an identity fetch followed by a location fetch and records every listener
 * callback and observer notification, in order, in one shared list. The test then compares that
 * list as a string. setUp resets the server, the request factory cache and the stored identity, so
 * each test starts with no identity at all. watched attaches both a listener and an observer to an
 * operation and tags each event with the operation's tag. The first test checks a fully successful
 * run. The second checks that an exception stops the flow, and that setContinueOnException lets
 * the flow go on to the next operation.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestFactory;
import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.identity.IdentityNotFoundException;
import com.brivovex.mobile.android.lib.bamnet_services.flows.identity.FetchIdentityOperation;
import com.brivovex.mobile.android.lib.bamnet_services.flows.identity.IdentityOperationData;
import com.brivovex.mobile.android.lib.bamnet_services.flows.location.DefaultLocationFetcher;
import com.brivovex.mobile.android.lib.bamnet_services.flows.location.FetchLocationOperation;
import com.brivovex.mobile.android.lib.bamnet_services.flows.location.LocationOperationData;
import com.brivovex.mobile.android.lib.bamnet_services.flows.location.LocationTimeoutException;
import com.brivovex.mobile.android.lib.bamnet_services.flows.operations.Operation;
import com.brivovex.mobile.android.lib.bamnet_services.flows.operations.OperationData;
import com.brivovex.mobile.android.lib.bamnet_services.flows.operations.OperationListener;
import com.brivovex.mobile.android.lib.bamnet_services.identity.DeviceIdentity;
import com.brivovex.mobile.android.lib.bamnet_services.identity.IdentityManager;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Flows of identity and location operations tell their listeners and observers how each step went. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowTest {

    /**
     * Shared by every watched operation; assertions compare its insertion order, and the second
     * test clears it by hand between two runs.
     */
    private final List<String> events = new ArrayList<>();
    private IdentityManager manager;

    @Before
    public void setUp() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
        StandInServer.start();
        StandInServer.reset();
        DataRequestFactory.clearCache();
        manager = IdentityManager.getInstance();
        // With no identity left over from another test, an identity fetch with no primary identity
        // throws IdentityNotFoundException, and the second test relies on that.
        manager.clearIdentity();
    }

    @Test
    public void operationsNotifyTheirListenersAndObservers() throws Exception {
        DeviceIdentity device = manager.getDeviceIdentity();
        manager.setPrimaryIdentity(device);
        String fingerprint = device.getFingerprint();
        // The fingerprint is replaced only on the client side, so the refresh requested below must
        // put the real fingerprint back; the assertion further down checks this.
        device.setFingerprint("stale");
        IdentityOperationData identityData = new IdentityOperationData(manager);
        identityData.setRefreshIdentity(true);
        LocationOperationData locationData = new LocationOperationData(false);

        // An empty anonymous subclass is enough, since the test needs no flow-specific behaviour.
        Flow flow = new Flow() { };
        flow.addOperation(watched(new FetchIdentityOperation(identityData)));
        flow.addOperation(watched(new FetchLocationOperation(locationData, new DefaultLocationFetcher())));
        flow.execute();

        // For each operation the order is start, then listener success, then the observer; the
        // second operation starts only after the first one's observer has run.
        assertEquals("[FetchIdentityOperation start, FetchIdentityOperation success, FetchIdentityOperation observed, "
                + "FetchLocationOperation start, FetchLocationOperation success, FetchLocationOperation observed]", events.toString());
        // The fetched identity is the very object set as primary, so the refresh updated it in
        // place.
        assertSame(device, identityData.getIdentity());
        assertEquals(fingerprint, device.getFingerprint());
        assertEquals(Locale.US, locationData.getAddress().getLocale());
    }

    @Test
    public void aFailedOperationStopsTheFlowUnlessItMayContinue() throws Exception {
        Operation<?> identity = watched(new FetchIdentityOperation(new IdentityOperationData(manager)));
        // This fetcher always throws, so the location step fails whenever the flow reaches it.
        Operation<?> location = watched(new FetchLocationOperation(new LocationOperationData(true), data -> {
            throw new LocationTimeoutException("no fix");
        }));
        Flow flow = new Flow() { };
        flow.addOperation(identity);
        flow.addOperation(location);
        try {
            flow.execute();
            // fail() proves that execute really threw, since the expected exception is caught
            // below.
            fail();
        } catch (IdentityNotFoundException expected) {
            // The run stops at the first failure: there is no observed entry for the failed
            // identity step and no location start.
            assertEquals("[FetchIdentityOperation start, FetchIdentityOperation IdentityNotFoundException]", events.toString());
        }

        events.clear();
        // The same flow is run again; the identity failure is now reported but tolerated, so the
        // flow goes on and the location exception escapes instead.
        identity.setContinueOnException(true);
        try {
            flow.execute();
            fail();
        } catch (LocationTimeoutException expected) {
            // contains is used rather than a full comparison, because only the location error
            // matters for this run.
            assertTrue(events.toString(), events.contains("FetchLocationOperation LocationTimeoutException"));
        }
    }

    /**
     * The raw OperationListener<OperationData> set on a generic operation needs these
     * suppressions; the operation comes back so it can be passed straight to addOperation.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T extends Operation> T watched(T operation) {
        // The expected strings show the tag is the operation's class name, so each event says
        // which operation produced it.
        String tag = operation.getTag();
        operation.addObserver((observable, arg) -> events.add(tag + " observed"));
        operation.setListener(new OperationListener<OperationData>() {
            @Override
            public void onStart() {
                events.add(tag + " start");
            }

            @Override
            public void onError(BamnetException error) {
                events.add(tag + " " + error.getClass().getSimpleName());
            }

            @Override
            public void onSuccess(OperationData data) {
                events.add(tag + " success");
            }
        });
        return operation;
    }
}
