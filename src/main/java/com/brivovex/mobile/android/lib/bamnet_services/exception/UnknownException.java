/*
 * A BamnetException subtype with no added state, built empty or with a detail message.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception;

public class UnknownException extends BamnetException {
    private static final long serialVersionUID = 1L;

    public UnknownException() {}

    public UnknownException(final String detailMessage) {
        super(detailMessage);
    }
}
