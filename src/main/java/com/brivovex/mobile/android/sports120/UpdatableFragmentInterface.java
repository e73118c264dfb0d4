package com.brivovex.mobile.android.sports120;

/**
 * A fragment its host can ask to reload its content.
 */
public interface UpdatableFragmentInterface {

    /**
     * Called by the host when this fragment should reload what it shows.
     */
    public void updateFragment();
}
