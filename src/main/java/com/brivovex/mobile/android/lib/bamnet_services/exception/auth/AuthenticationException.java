/*
 * A BamnetException subtype with no added state; catching it also catches subtypes such as
 * InvalidCredentialsException.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.auth;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;

public class AuthenticationException extends BamnetException {
    private static final long serialVersionUID = 1L;

    public AuthenticationException() {}

    public AuthenticationException(final String detailMessage) {
        super(detailMessage);
    }
}
