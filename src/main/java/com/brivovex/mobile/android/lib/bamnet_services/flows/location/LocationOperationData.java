/*
 * Data passed to a LocationFetcher, holding a cached flag set at creation and the Address that
 * FetchLocationOperation fills in.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

import android.location.Address;

import com.brivovex.mobile.android.lib.bamnet_services.flows.operations.OperationData;

public class LocationOperationData implements OperationData {

    /**
     * There is no accessor for this field; code in the same package can read it directly.
     */
    boolean cached;
    Address address;

    public LocationOperationData(boolean cached) {
        this.cached = cached;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
