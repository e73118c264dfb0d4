/*
 * A FulfillmentException subtype with no added state, so FulfillmentException handlers also catch
 * it.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment;

public class InvalidReceiptFulfillmentException extends FulfillmentException {
    private static final long serialVersionUID = 1L;

    public InvalidReceiptFulfillmentException() {}
    
    public InvalidReceiptFulfillmentException(final String detailMessage) {
        super(detailMessage);
    }
}
