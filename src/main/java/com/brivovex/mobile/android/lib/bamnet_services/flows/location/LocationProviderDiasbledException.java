package com.brivovex.mobile.android.lib.bamnet_services.flows.location;

/**
 * Exception to interpret the disabled location provider state of the
 * device.
 */
public class LocationProviderDiasbledException extends LocationException {
	private static final long serialVersionUID = 1L;

	public LocationProviderDiasbledException() {
		super();
	}

	public LocationProviderDiasbledException(String message) {
		super(message);
	}

	/**
	 * The userErrorMessage holds text to show the user.
	 */
	public LocationProviderDiasbledException(String message, String userErrorMessage) {
		super(message, userErrorMessage);
	}
}
