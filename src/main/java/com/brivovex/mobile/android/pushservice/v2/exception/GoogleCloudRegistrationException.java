/*
 * Signals a failure in Google Cloud registration, carrying only a message and the error code
 * inherited from PushException.
 */
package com.brivovex.mobile.android.pushservice.v2.exception;

public class GoogleCloudRegistrationException extends PushException {
    private static final long serialVersionUID = 1L;

    public GoogleCloudRegistrationException(String msg) {
        super(msg);
    }
}
