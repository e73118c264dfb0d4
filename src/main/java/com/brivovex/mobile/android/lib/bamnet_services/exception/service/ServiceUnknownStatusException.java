package com.brivovex.mobile.android.lib.bamnet_services.exception.service;

/**
 * These exceptions occur when the status code is not in the list of typical codes.
 */
public class ServiceUnknownStatusException extends ServiceException {
	private static final long serialVersionUID = 1L;
	/**
	 * The prefix text ends with "Code is:" and is meant to be followed by the numeric status code.
	 */
	private static final String unknownStatusMessage = "Unknown status code returned by service. "
			+ "Code is:";

	public ServiceUnknownStatusException() {
		super();
	}

	public ServiceUnknownStatusException(String message) {
		super(message);
	}

	/**
	 * Both strings are forwarded unchanged to ServiceException.
	 */
	public ServiceUnknownStatusException(String message, String userMessage) {
        super(message, userMessage);
    }
}
