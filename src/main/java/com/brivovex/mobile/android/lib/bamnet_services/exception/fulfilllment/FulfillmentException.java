/*
 * A BamnetException subtype with only an optional detail message; the other fulfillment exceptions
 * extend it, so one catch covers them.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;

public class FulfillmentException extends BamnetException {
    private static final long serialVersionUID = 1L;

    public FulfillmentException() {}
    
    public FulfillmentException(String detailMessage) {
        super(detailMessage);
    }
}
