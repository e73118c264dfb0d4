package com.brivovex.mobile.android.pushservice.v2.exception;

/**
 * This is an <code>Exception</code> thrown when something goes wrong with the data connection.
 */
public class BamnetDataConnectionException extends PushException {
    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; the error code stays 0 until setErrorCode is called.
     */
    public BamnetDataConnectionException(String msgs) {
        super(msgs);
    }
}
