/*
 * Base for one step of work over data T. execute runs the subclass's process between listener
 * callbacks and notifies Observable observers only on success. Flow calls execute and reads
 * continueOnException to decide whether a failure stops the run.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.operations;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;

import java.util.Observable;

public abstract class Operation<T extends OperationData> extends Observable {
    T data;
    OperationListener listener;
    boolean continueOnException = false;
    String tag;

    public Operation(T data, String tag) {
        this.data = data;
        this.tag = tag;
    }

    public void setListener(OperationListener listener){
        this.listener = listener;
    }

    public OperationListener<OperationData> getListener(){
        return listener;
    }

    public void execute() throws BamnetException{

        // The null check is made once, so a listener set during process gets no success or error
        // callback for this run.
        boolean hasListener = listener!=null;

        if(hasListener){
            listener.onStart();
        }

        try {
            // process gets the data given to the constructor, and what it returns is what
            // onSuccess receives.
            T result = process(this.data);

            if(hasListener){
                listener.onSuccess(result);
            }
            // Observable.notifyObservers does nothing unless the changed flag is set first;
            // observers receive a null argument, after the listener.
            setChanged();
            notifyObservers();
        } catch (BamnetException exception) {
            if(hasListener){
                listener.onError(exception);
            }
            // The exception is rethrown after onError so Flow can decide whether to stop;
            // unchecked exceptions skip onError entirely.
            throw exception;
        }

    }

    /**
     * Subclasses return the data, usually the same object with results filled in.
     */
    public abstract T process(T data) throws BamnetException;

    public void setContinueOnException(boolean continueOnException) {
        this.continueOnException = continueOnException;
    }

    public String getTag() {
        return tag;
    }

    public boolean isContinueOnException() {
        return continueOnException;
    }
}
