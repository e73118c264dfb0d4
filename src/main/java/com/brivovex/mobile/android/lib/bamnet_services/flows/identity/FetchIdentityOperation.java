/*
 * Reads the primary identity from the manager held in IdentityOperationData, refreshes it if
 * asked, and writes it back into that data object. Operation.execute then passes that object to
 * onSuccess.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.identity;

import com.brivovex.mobile.android.lib.bamnet_services.exception.identity.IdentityNotFoundException;
import com.brivovex.mobile.android.lib.bamnet_services.flows.operations.Operation;
import com.brivovex.mobile.android.lib.bamnet_services.identity.Identity;

public class FetchIdentityOperation extends Operation<IdentityOperationData>{

    public static final String TAG = "FetchIdentityOperation";

    public FetchIdentityOperation(IdentityOperationData data) {
        super(data, TAG);
    }

    @Override
    public IdentityOperationData process(IdentityOperationData data) throws IdentityNotFoundException {

        // A missing manager is a setup error, so it is raised unchecked, and Flow does not skip it
        // even with continueOnException.
        if (data.getIdentityManager() == null) {
            throw new IllegalArgumentException("Set the identityManager in the IdentityOperationData,it cant be null");
        }

        Identity identity;

        identity = data.getIdentityManager().getPrimaryIdentity();

        // This case is a BamnetException, so the listener's onError receives it and Flow may go
        // on.
        if (identity == null) {
            throw new IdentityNotFoundException("user primary identity not found");
        }

        // Whatever refreshIdentity returns replaces the primary identity, with no further null
        // check.
        if (data.isRefreshIdentity()) {
             identity = data.getIdentityManager().refreshIdentity(identity);
        }

        data.setIdentity(identity);


        return data;
    }
}
