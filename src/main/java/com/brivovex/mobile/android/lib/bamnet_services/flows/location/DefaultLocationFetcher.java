/*
 * Fallback fetcher that ignores its input and returns a new Address with only the US locale set.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

import android.location.Address;

import java.util.Locale;

public class DefaultLocationFetcher implements LocationFetcher{


    @Override
    public Address fetchLocation(LocationOperationData locationOperationData) {
        return new Address(Locale.US);
    }
}
