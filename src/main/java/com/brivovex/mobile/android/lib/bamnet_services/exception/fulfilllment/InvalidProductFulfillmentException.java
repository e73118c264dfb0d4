/*
 * Carries only an optional detail message and is caught by any FulfillmentException handler.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment;

public class InvalidProductFulfillmentException extends FulfillmentException {
    private static final long serialVersionUID = 1L;

    public InvalidProductFulfillmentException() {}
    
    public InvalidProductFulfillmentException(final String detailMessage) {
        super(detailMessage);
    }
}
