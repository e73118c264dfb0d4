/*
 * Signals that Google Play services is unavailable to the push service, carrying only a message
 * and the error code inherited from PushException.
 */
package com.brivovex.mobile.android.pushservice.v2.exception;

public class GooglePlayServiceUnavailableException extends PushException {
    private static final long serialVersionUID = 1L;

    public GooglePlayServiceUnavailableException(String messages) {
        super(messages);
    }
}
