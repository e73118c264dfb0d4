/*
 * Marker type with no members that bounds Operation and listener data.
 */
package com.brivovex.mobile.android.lib.bamnet_services.flows.operations;

public interface OperationData {
}
