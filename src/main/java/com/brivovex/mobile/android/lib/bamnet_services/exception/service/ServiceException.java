/*
 * Base BamnetException for failed service calls, which the connection, parse, unknown and
 * unknown-status subtypes extend.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.service;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;

/**
 * Exceptions when making a service call.
 */
public class ServiceException extends BamnetException {
	private static final long serialVersionUID = 1L;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, String userMessage) {
		super(message, userMessage);
	}

	/**
	 * Used when wrapping a lower-level failure so its Throwable is kept as the cause.
	 */
	public ServiceException(String message, Throwable t) {
		super(message, t);
	}
}
