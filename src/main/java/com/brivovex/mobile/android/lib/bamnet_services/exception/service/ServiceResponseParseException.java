package com.brivovex.mobile.android.lib.bamnet_services.exception.service;

/**
 * Exception for a service response that could not be parsed.
 */
public class ServiceResponseParseException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public ServiceResponseParseException() {
		super();
	}

	/**
	 * The message should describe which response or field failed to parse.
	 */
	public ServiceResponseParseException(String message) {
		super(message);
	}
}
