package com.brivovex.mobile.android.lib.bamnet_services.exception.identity;

/**
 * Exception that signals problems finding the identity in the identity provider.
 */
public class IdentityNotFoundException extends IdentityException {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a not-found error with no message.
	 */
	public IdentityNotFoundException() {
		super();
	}

	/**
	 * FetchIdentityOperation throws this when the identity manager has no primary identity.
	 */
	public IdentityNotFoundException(String message) {
		super(message);
	}
}
