/*
 * An AuthenticationException subtype with no added state, built empty or with a detail message.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.auth;

public class SingleSignonException extends AuthenticationException {
    private static final long serialVersionUID = 1L;

    public SingleSignonException() {}

    public SingleSignonException(final String detailMessage) {
        super(detailMessage);
    }
}
