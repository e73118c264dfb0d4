/*
 * Forwards fragment lifecycle events to a WebView that a subclass creates. It pauses and resumes
 * the WebView on API 11 and newer, and destroys it when the fragment is destroyed.
 */
package com.brivovex.mobile.android.sports120.twitter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Fragment base class that is intended to contain a WebView, and handle properly destroying it.
 */
public abstract class BaseWebViewFragment extends Fragment {

    /**
     * Subclasses assign this when they build their view; each callback below checks it for null,
     * so it may stay unset.
     */
    protected WebView webView;
    protected FrameLayout frameLayout;

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
	super.onPause();
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
	    webView.onPause();
	}
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
	super.onResume();
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
	    webView.onResume();
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	if (webView != null) {
	    webView.destroy();
	}
    }

}
