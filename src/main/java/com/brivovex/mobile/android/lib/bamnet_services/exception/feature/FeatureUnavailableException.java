/*
 * A narrower FeatureException with the same four constructors, each forwarding unchanged, so it
 * can carry a detail message, a message for the user, or a wrapped cause.
 */
package com.brivovex.mobile.android.lib.bamnet_services.exception.feature;

public class FeatureUnavailableException extends FeatureException {
    private static final long serialVersionUID = 1L;

    public FeatureUnavailableException() {}

    public FeatureUnavailableException(final String detailMessage) {
        super(detailMessage);
    }

    public FeatureUnavailableException(final String detailMessage, final String userErrorMessage) {
        super(detailMessage, userErrorMessage);
    }

    public FeatureUnavailableException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
