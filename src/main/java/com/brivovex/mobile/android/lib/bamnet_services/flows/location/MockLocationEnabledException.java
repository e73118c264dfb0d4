/*
 * LocationException raised when mock GPS locations are detected, with the same three constructors
 * as its parent.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

/**
 * Exception when use of mock GPS locations is detected.
 */
public class MockLocationEnabledException extends LocationException {
	private static final long serialVersionUID = 1L;

	public MockLocationEnabledException() {
		super();
	}

	public MockLocationEnabledException(String message) {
		super(message);
	}

	/**
	 * The second string is the user-facing error message passed to LocationException.
	 */
	public MockLocationEnabledException(String message, String userErrorMessage) {
		super(message, userErrorMessage);
	}
}
