/*
 * Connection-level ServiceException, and the only service subtype here that can carry an
 * underlying cause.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.service;

/**
 * Exception for problems connecting to a service.
 */
public class ServiceConnectionException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public ServiceConnectionException() {
		super();
	}

	public ServiceConnectionException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying Throwable as the cause through ServiceException to BamnetException.
	 */
	public ServiceConnectionException(String message, Throwable t) {
		super(message, t);
	}

}
