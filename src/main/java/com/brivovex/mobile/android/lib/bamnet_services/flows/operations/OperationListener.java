/*
 * Callbacks from Operation.execute: onStart first, then onSuccess with the result, or onError with
 * a BamnetException.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.operations;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;

public interface OperationListener<T extends OperationData>{
    void onStart();
    void onError(BamnetException error);
    void onSuccess(T data);
}
