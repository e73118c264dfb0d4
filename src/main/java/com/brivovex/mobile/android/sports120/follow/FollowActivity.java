/*
 * Shows a FollowFragment for either one topic or all followed topics, picked by a boolean extra
 * that the two static intent factories set. onPostCreate reads that extra, takes the parcelable
 * topic when it is false, and puts the matching fragment into the container under FollowFragment's
 * tag. While the activity is resumed, a receiver for FollowIntentService.ACTION_FOLLOW shows the
 * service's result comment as a long toast. Registering in onResume and unregistering in onPause
 * keep the two calls paired.
 */
package com.brivovex.mobile.android.sports120.follow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import com.brivovex.mobile.android.sports120.BaseDevice120Activity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

public class FollowActivity extends BaseDevice120Activity {

    public static final String FOLLOW_TOPIC_EXTRA = "followTopic";
    public static final String ALL_FOLLOWED_TOPICS_EXTRA = "AllFollowedTopics";

    private FollowTopic topic;
    /**
     * Broadcasts with no extras, or with a null or whitespace-only comment, are ignored, so only
     * non-blank results show a toast.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                String comment = extras.getString(FollowIntentService.EXTRA_COMMENTS);
                if (null != comment && comment.trim().length() != 0) {
                    Toast.makeText(getApplicationContext(), comment, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
    }

    public static Intent createTopicIntent(Context context, FollowTopic topic) {
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra(FOLLOW_TOPIC_EXTRA, topic);
        // Set explicitly to false so onPostCreate takes the single-topic branch and reads
        // FOLLOW_TOPIC_EXTRA.
        intent.putExtra(ALL_FOLLOWED_TOPICS_EXTRA, false);
        return intent;
    }

    public static Intent createAllTopicsIntent(Context context) {
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra(ALL_FOLLOWED_TOPICS_EXTRA, true);
        return intent;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up or home closes the activity, and the item is still passed on to super.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(notificationReceiver, new IntentFilter(FollowIntentService.ACTION_FOLLOW));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // A missing extra defaults to false, so such an intent is treated as single-topic, and the
        // topic it reads may be null.
        boolean isAllFollowedCall = getIntent().getBooleanExtra(ALL_FOLLOWED_TOPICS_EXTRA,false);
        Fragment fragment = null;

        if(!isAllFollowedCall) {
            topic = getIntent().getParcelableExtra(FOLLOW_TOPIC_EXTRA);
            fragment = FollowFragment.newInstance(topic);
        } else {
           fragment = FollowFragment.newAllFollowedInstance();
        }

       
        // makes sure the fragment is added to activity
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, so when the activity is recreated a fresh fragment takes the place of
        // any restored one instead of a second being stacked on top.
        transaction.replace(R.id.fragmentContainer, fragment, FollowFragment.getFragmentTag());
        transaction.commit();
    }
    
}
