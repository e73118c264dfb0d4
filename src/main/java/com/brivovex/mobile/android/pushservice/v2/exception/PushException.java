package com.brivovex.mobile.android.pushservice.v2.exception;

/**
 * This is the top level push exception for BAM's PushService. If you need to
 * catch a broad range of errors from the push service, catch this error.
 */
public class PushException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 when setErrorCode is never called, so 0 means no code was set.
     */
    private int errorCode;


    public PushException(String messages) {
        super(messages);
    }

    /**
     * Returns 0 unless setErrorCode was called after construction.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the error code on the exception.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
