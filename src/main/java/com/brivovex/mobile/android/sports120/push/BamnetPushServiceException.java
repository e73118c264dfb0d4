/*
 * Signals a push server reply without a true success value; GooglePushMessagingFlow throws it with
 * a fixed message.
 */
package com.brivovex.mobile.android.sports120.push;

import com.brivovex.mobile.android.pushservice.v2.exception.PushException;

public class BamnetPushServiceException extends PushException
{
    private static final long serialVersionUID = 1L;

    public BamnetPushServiceException(String msg) {
        super(msg);
    }
}
