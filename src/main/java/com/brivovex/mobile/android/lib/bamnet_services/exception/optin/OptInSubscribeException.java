/*
 * Signals a failed opt-in subscribe call as a BamnetException, built with no message, a message,
 * or a message plus a second string.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.optin;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;

/**
 * Exceptions when performing an Opt-In subscribe call.
 */
public class OptInSubscribeException extends BamnetException {
	private static final long serialVersionUID = 1L;

	public OptInSubscribeException() {
		super();
	}

	public OptInSubscribeException(String message) {
		super(message);
	}

	/**
	 * The second string is passed to BamnetException as its userMessage.
	 */
	public OptInSubscribeException(String message, String userMessage) {
		super(message, userMessage);
	}
}
