/*
 * An AuthenticationException subtype with no added state, so AuthenticationException handlers also
 * catch it.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.auth;

public class DuplicateUsernameException extends AuthenticationException {
    private static final long serialVersionUID = 1L;

    public DuplicateUsernameException() {}

    public DuplicateUsernameException(final String detailMessage) {
        super(detailMessage);
    }
}
