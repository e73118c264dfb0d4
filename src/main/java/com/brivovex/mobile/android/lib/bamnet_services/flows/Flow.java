/*
 * Runs its added operations one after another in the order they were added, stopping at the first
 * failing operation unless that operation allows continuing.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows;

import com.brivovex.mobile.android.lib.bamnet_services.exception.BamnetException;
import com.brivovex.mobile.android.lib.bamnet_services.flows.operations.Operation;

import java.util.ArrayList;
import java.util.List;

public abstract class Flow{
    private List<Operation> operations;

    public Flow() {
        operations = new ArrayList<Operation>();
    }

    public void addOperation(Operation operation){
        operations.add(operation);
    }

    public void execute() throws BamnetException{

        // Only BamnetException is caught, so any unchecked exception, such as
        // FetchIdentityOperation's IllegalArgumentException, always ends the run.
        for(Operation operation:operations){
            try {
                operation.execute();
            } catch (BamnetException exception) {
                // When continueOnException is set, the failure is dropped and the next operation
                // still runs.
                if(!operation.isContinueOnException()){
                    throw exception;
                }
            }
        }

    }

}
