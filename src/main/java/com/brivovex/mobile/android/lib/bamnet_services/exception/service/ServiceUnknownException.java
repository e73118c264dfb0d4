package com.brivovex.mobile.android.lib.bamnet_services.exception.service;

/**
 * Exception for service failures of an unknown kind.
 */
public class ServiceUnknownException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public ServiceUnknownException() {
		super();
	}

	/**
	 * Use this when no more specific ServiceException subtype fits.
	 */
	public ServiceUnknownException(String message) {
		super(message);
	}
}
