package com.brivovex.mobile.android.lib.bamnet_services.exception;

/**
 * Base exception of the services library, optionally carrying a message
 * meant for the user.
 */
public class BamnetException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null unless the two-string constructor is used.
     */
    private String userErrorMessage;

    public BamnetException() {}

    public BamnetException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new exception with the specified detail message and a
     * message meant for the user.
     * 
     * @param detailMessage the detail message
     * @param userErrorMessage the message meant for the user
     */
    public BamnetException(String detailMessage, String userErrorMessage) {
        super(detailMessage);
        this.userErrorMessage = userErrorMessage;
    }

    public BamnetException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public String getUserErrorMessage() {
        return userErrorMessage;
    }
}
