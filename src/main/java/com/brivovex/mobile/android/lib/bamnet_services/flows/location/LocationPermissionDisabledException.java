package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

/**
 * Exception to interpret the disabled allow location permission state
 * of the application.
 */
public class LocationPermissionDisabledException extends LocationException {
	private static final long serialVersionUID = 1L;

	public LocationPermissionDisabledException() {
		super();
	}

	public LocationPermissionDisabledException(String message) {
		super(message);
	}

	/**
	 * The userErrorMessage holds text to show the user.
	 */
	public LocationPermissionDisabledException(String message, String userErrorMessage) {
		super(message, userErrorMessage);
	}
}
