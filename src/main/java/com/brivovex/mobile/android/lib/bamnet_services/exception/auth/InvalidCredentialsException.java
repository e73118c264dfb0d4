/*
 * Adds nothing to AuthenticationException beyond an optional detail message, so
 * AuthenticationException handlers catch it.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.auth;

public class InvalidCredentialsException extends AuthenticationException {
    private static final long serialVersionUID = 1L;

    public InvalidCredentialsException() {}

    public InvalidCredentialsException(final String detailMessage) {
        super(detailMessage);
    }
}
