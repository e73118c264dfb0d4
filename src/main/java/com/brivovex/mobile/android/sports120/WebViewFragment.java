/*
 * Builds a full-size FrameLayout holding a WebView with JavaScript on, and loads the URL that
 * newInstance put in the arguments. The url and title travel in the arguments Bundle, so they are
 * still there when the system recreates the fragment.
 */
package com.brivovex.mobile.android.sports120;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brivovex.mobile.android.sports120.twitter.BaseWebViewFragment;

/**
 * Shows one web page, given by its url, inside the app.
 */
public class WebViewFragment extends BaseWebViewFragment {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    /**
     * Arguments have to be set here, before the fragment is attached, because onCreateView reads
     * ARG_URL back from them.
     */
    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // links stay inside this view
        webView.setWebViewClient(new WebViewClient());
        frameLayout.addView(webView);

        // The page loads each time the view is created, so coming back to a fragment whose view
        // was destroyed loads the URL again.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return frameLayout;
    }
}
