package com.brivovex.mobile.android.sports120.ads;

import com.google.gson.annotations.Expose;

/**
 * Common part of the extras configuration models: the on/off flag of the feature.
 */
public class AbstractExtrasModel {

    /**
     * A JSON without this key leaves it false, so the feature stays off.
     */
    @Expose
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
