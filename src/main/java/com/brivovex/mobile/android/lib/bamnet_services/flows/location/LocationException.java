/*
 * Base BamnetException for location lookup, which the reliability, permission, provider, timeout
 * and mock-location subtypes extend.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;

/**
 * Top level exception for location lookup.
 */
public class LocationException extends BamnetException {
	private static final long serialVersionUID = 1L;

	public LocationException() {
		super();
	}

	public LocationException(String message) {
		super(message);
	}

	/**
	 * The second string goes to BamnetException as its user-facing message argument.
	 */
	public LocationException(String message, String userErrorMessage) {
		super(message, userErrorMessage);
	}
}
