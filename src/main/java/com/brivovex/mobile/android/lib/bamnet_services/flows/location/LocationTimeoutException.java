package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

/**
 * Exception when positioning times out before a reliable location can be found.
 */
public class LocationTimeoutException extends LocationException {
	private static final long serialVersionUID = 1L;

	public LocationTimeoutException() {
		super();
	}

	public LocationTimeoutException(String message) {
		super(message);
	}

	/**
	 * The userErrorMessage holds text to show the user.
	 */
	public LocationTimeoutException(String message, String userErrorMessage) {
		super(message, userErrorMessage);
	}
}
