/*
 * Carries only an optional detail message and is caught by any FulfillmentException handler.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment;

public class ExpiredReceiptFulfillmentException extends FulfillmentException {
    private static final long serialVersionUID = 1L;

    public ExpiredReceiptFulfillmentException() {}
    
    public ExpiredReceiptFulfillmentException(final String detailMessage) {
        super(detailMessage);
    }
}
