/*
 * A BamnetException subtype whose constructors forward unchanged to the parent, so it can carry a
 * detail message, a user-facing message or a cause; FeatureUnavailableException extends it.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.feature;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;

public class FeatureException extends BamnetException {
    private static final long serialVersionUID = 1L;

    public FeatureException() {}

    public FeatureException(String detailMessage) {
        super(detailMessage);
    } 

    public FeatureException(final String detailMessage, final String userErrorMessage) {
        super(detailMessage, userErrorMessage);
    }
    
    public FeatureException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
