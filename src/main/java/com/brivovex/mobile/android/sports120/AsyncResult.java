/*
 * Holds the outcome of a background task: either the produced data or the exception that stopped
 * it, both null until set.
 */
package com.brivovex.mobile.android.sports120;

public class AsyncResult<D> {
    private Exception exception;
    private D data;
    
    public void setException(Exception exception) {
        this.exception = exception;
    }
    
    public Exception getException() {
        return exception;
    }
    
    public void setData(D data) {
        this.data = data;
    }
    
    public D getData() {
        return data;
    }
}
