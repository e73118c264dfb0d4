package com.brivovex.mobile.android.lib.bamnet_services.exception.identity;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;

/**
 * Exceptions that signal some problem in the identity provider.
 */
public class IdentityException extends BamnetException {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an identity error with no message.
	 */
	public IdentityException() {
		super();
	}

	/**
	 * The message is passed straight to BamnetException; no user-facing message or cause is set
	 * here.
	 */
	public IdentityException(String message) {
		super(message);
	}
}
