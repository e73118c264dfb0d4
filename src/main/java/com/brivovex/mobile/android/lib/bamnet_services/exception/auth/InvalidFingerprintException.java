/*
 * An AuthenticationException subtype carrying only an optional detail message, caught by
 * AuthenticationException handlers too.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.auth;

public class InvalidFingerprintException extends AuthenticationException {
    private static final long serialVersionUID = 1L;
    
    public InvalidFingerprintException() {}
    
    public InvalidFingerprintException(final String detailMessage) {
        super(detailMessage);
    }
}
