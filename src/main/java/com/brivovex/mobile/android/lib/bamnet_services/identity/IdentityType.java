package com.brivovex.mobile.android.lib.bamnet_services.identity;

/**
 * Base type for identity type.
 * Clients can extend this interface.
 *
 */
public interface IdentityType {

}
