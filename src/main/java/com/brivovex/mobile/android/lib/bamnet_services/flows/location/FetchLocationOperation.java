/*
 * Operation that asks an injected LocationFetcher for an Address and stores it in the
 * LocationOperationData it returns as its result.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

import android.location.Address;

import com.brivovex.mobile.android.lib.bamnet_services.flows.operations.Operation;

public class FetchLocationOperation extends Operation<LocationOperationData> {

    public static final String TAG = "FetchLocationOperation";
    /**
     * Set at construction; a null fetcher makes process throw NullPointerException, which Flow
     * does not catch.
     */
    LocationFetcher locationFetcher;

    public FetchLocationOperation(LocationOperationData locationOperationData, LocationFetcher locationFetcher) {
        super(locationOperationData, TAG);
        this.locationFetcher = locationFetcher;
    }

    @Override
    public LocationOperationData process(LocationOperationData data) throws LocationException {

        // A LocationException here leaves process, so execute calls onError and rethrows. A null
        // Address is stored unchanged.
        Address address = locationFetcher.fetchLocation(data);

        data.setAddress(address);

        return data;

    }
}
