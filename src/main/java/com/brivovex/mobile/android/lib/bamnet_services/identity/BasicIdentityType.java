package com.brivovex.mobile.android.lib.bamnet_services.identity;

/**
 * Enumerates the basic identity types.  The {@link #UNKNOWN} identity type is used when an
 * identity type is not known.
 *
 */
public enum BasicIdentityType implements IdentityType {
	/**
	 * Only DEVICE is returned by the identity classes shown here, and it is written into JSON by
	 * its toString name under the type key, so renaming a constant changes stored identities.
	 */
	UNKNOWN, DEVICE, PRIMARY, USER;
}
