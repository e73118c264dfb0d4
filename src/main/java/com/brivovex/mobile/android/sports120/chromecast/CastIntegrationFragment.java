/*
 * Connects a hosting activity to the cast layer by giving the work to a CastIntegrationManager
 * that it creates on attach and drops on detach. Resume registers a consumer and marks the screen
 * visible, and pause undoes both, so the two calls stay paired.
 */
package com.brivovex.mobile.android.sports120.chromecast;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;

/**
 * Fragment to handle connecting and running the CCL stuff
 */
public class CastIntegrationFragment extends Fragment {

    private CastIntegrationManager castManager;

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach(activity);
        // A new manager is built on each attach, so the Chromecast-enabled flag is read again for
        // every activity this fragment joins.
        castManager = new CastIntegrationManager(activity);
        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the media route
        // button would never be added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        castManager.stopCast(getActivity());
        // Clearing the field makes the null checks in onPause, onResume and onCreateOptionsMenu
        // skip all cast work until the next attach.
        castManager = null;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        if (castManager != null) {
            castManager.pauseCast();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (castManager != null) {
            // A new empty consumer is passed on each resume, and the manager keeps it so that
            // onPause removes that same instance.
            castManager.startCast(getActivity(), new VideoCastConsumerImpl() {});
        }

        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        super.onCreateOptionsMenu(menu, inflater);
        if (castManager != null) {
            castManager.addMediaRouteButton(menu);
        }
    }
}
