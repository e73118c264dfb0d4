package com.brivovex.mobile.android.sports120;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

/**
 * In-app browser for the settings links: loads the "url" extra under the "title" extra.
 */
public class WebViewActivity extends BaseDevice120Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra gives null for an absent extra, so url and title may both be null.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(title);

        // Only on first creation; after a restart the fragment manager restores the fragment, and
        // adding another would stack a second page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WebViewFragment.newInstance(url, title))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes back to the settings screen that opened this page.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
