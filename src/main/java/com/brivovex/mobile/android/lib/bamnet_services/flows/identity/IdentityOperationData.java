/*
 * Mutable data shared between the caller and FetchIdentityOperation: the caller gives the manager
 * and the refresh flag, and the operation fills in the identity.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.identity;

import com.brivovex.mobile.android.lib.bamnet_services.flows.operations.OperationData;
import com.brivovex.mobile.android.lib.bamnet_services.identity.Identity;
import com.brivovex.mobile.android.lib.bamnet_services.identity.IdentityManager;

public class IdentityOperationData implements OperationData {

    IdentityManager identityManager;
    /**
     * Null until FetchIdentityOperation.process has succeeded on this object.
     */
    Identity identity;
    /**
     * False by default, so the primary identity is used unrefreshed unless
     * setRefreshIdentity(true) is called first.
     */
    boolean refreshIdentity;

    /**
     * The manager has no setter, and a null here makes FetchIdentityOperation throw
     * IllegalArgumentException.
     */
    public IdentityOperationData(IdentityManager identityManager) {
        this.identityManager = identityManager;
    }

    public boolean isRefreshIdentity() {
        return refreshIdentity;
    }

    public void setRefreshIdentity(boolean refreshIdentity) {
        this.refreshIdentity = refreshIdentity;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }

}
