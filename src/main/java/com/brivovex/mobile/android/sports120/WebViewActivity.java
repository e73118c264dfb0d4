package com.brivovex.mobile.android.sports120;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

/**
 * In-app browser for the settings links: loads the "url" extra under the "title" extra.
 */
public class WebViewActivity extends BaseDevice120Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(title);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WebViewFragment.newInstance(url, title))
                    .commit();
        }
    }
}
