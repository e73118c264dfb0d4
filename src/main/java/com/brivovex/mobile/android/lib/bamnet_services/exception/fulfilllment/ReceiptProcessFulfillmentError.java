/*
 * An exception, despite its name, since it extends FulfillmentException and carries only an
 * optional detail message.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment;

public class ReceiptProcessFulfillmentError extends FulfillmentException {
    private static final long serialVersionUID = 1L;

    public ReceiptProcessFulfillmentError() {}
    
    public ReceiptProcessFulfillmentError(final String detailMessage) {
        super(detailMessage);
    }
}
