/*
 * Pluggable source of the Address that FetchLocationOperation stores; failures are reported as
 * LocationException.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

import android.location.Address;

public interface LocationFetcher {

    Address fetchLocation(LocationOperationData locationOperationData) throws LocationException;

}
