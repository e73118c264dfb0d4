package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

/**
 * Exception indicates that the current location is not reliable
 * (high degree of error) so it cannot be used as a working
 * location.
 */
public class LocationNotReliableException extends LocationException {
	private static final long serialVersionUID = 1L;

	public LocationNotReliableException() {
		super();
	}

	public LocationNotReliableException(String message) {
		super(message);
	}

	/**
	 * The userErrorMessage holds text to show the user.
	 */
	public LocationNotReliableException(String message, String userErrorMessage) {
		super(message, userErrorMessage);
	}

}
