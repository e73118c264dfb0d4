/*
 * A FulfillmentException subtype with no added state, built empty or with a detail message.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment;

public class MediaTokenFulfillmentException extends FulfillmentException {
    private static final long serialVersionUID = 1L;

    public MediaTokenFulfillmentException() {}
    
    public MediaTokenFulfillmentException(final String detailMessage) {
        super(detailMessage);
    }
}
