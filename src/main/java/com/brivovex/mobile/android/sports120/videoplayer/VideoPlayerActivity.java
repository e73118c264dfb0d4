/*
 * Runs the video player screen. The launching intent selects the mode: a live stream, played by
 * scanning the timeline for its live segment, or one stored segment, loaded by id. The loader
 * callbacks store the result in currentSegment and post playSegment, which either hands off to a
 * connected cast session or places the player fragment tagged "videoFrag". Around playback the
 * activity keeps a data cards list whose container depends on orientation, a drawer of upcoming
 * items, sharing, and a playlist. When a video completes, a countdown shown in place of the player
 * moves to the next playlist entry. The shared state that ties these paths together is
 * currentSegment, currentSegmentId, segmentPlaylist with playlistPosition, and countdownSeconds.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.ads.freewheel.FreewheelVideoPlayerActivity;
import com.brivovex.mobile.android.sports120.chromecast.CastIntegrationManager;
import com.brivovex.mobile.android.sports120.datacards.DataCardsDetailFragment;
import com.brivovex.mobile.android.sports120.datacards.DataCardsListFragment;
import com.brivovex.mobile.android.sports120.datacards.GestureHandler;
import com.brivovex.mobile.android.sports120.model.AdCard;
import com.brivovex.mobile.android.sports120.model.ArticleCard;
import com.brivovex.mobile.android.sports120.model.DataCard;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.PhotoCard;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.model.SegmentCarrier;
import com.brivovex.mobile.android.sports120.model.TweetTo120Card;
import com.brivovex.mobile.android.sports120.model.json.segment.Tracking;
import com.brivovex.mobile.android.sports120.nexplayer.VideoNexPlayerBaseFragment;
import com.brivovex.mobile.android.sports120.search.SearchResultListLoader;
import com.brivovex.mobile.android.sports120.segment.SegmentListLoader;
import com.brivovex.mobile.android.sports120.segment.SegmentLoader;
import com.brivovex.mobile.android.sports120.settings.SettingsActivity;
import com.brivovex.mobile.android.sports120.timeline.NextThenLaterFragment;
import com.brivovex.mobile.android.sports120.timeline.TimeLineProcessor;
import com.brivovex.mobile.android.sports120.tracking.Tracker;
import com.brivovex.mobile.android.sports120.twitter.TwitterActivity;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.brivovex.mobile.android.sports120.util.MessageUtil;
import com.brivovex.mobile.android.sports120.util.OnSwipeTouchListener;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds on the ad-aware base activity by supplying its hooks: getAdVideoFrame, hideVideoPlayer,
 * showVideoPlayer and playVideo. It also receives data card selections, swipe gestures and video
 * status callbacks through the interfaces it implements.
 */
public class VideoPlayerActivity extends FreewheelVideoPlayerActivity implements DataCardsListFragment.DataCardSelectedListener, GestureHandler, VideoStatusListener
{
    /**
     * Passed as the last argument of TwitterActivity.createIntent when a tweet card is tapped.
     */
    private static final String        TWITTER_SOURCE                 = "120Talk";       //$NON-NLS-1$
    /**
     * Countdown length. countdownSeconds starts at 0 and rises once per tick; the next segment
     * starts on the tick where it exceeds this value. With 5 that is the sixth tick, about six
     * seconds after completion, while the header shows 5s down to 0s.
     */
    private static final int           COUNTDOWN_SECONDS              = 5;
    /**
     * Used as both the initial delay and the period of the countdown timer, so the first decrement
     * appears one second after the slate is shown.
     */
    private static final int           TICK_INTERVAL_MS               = 1000;
    /**
     * Kept distinct from SEGMENT_LOADER_ID and TIMELINE_LOADER_ID because restartLoader with a
     * shared id would replace the other loader and its callbacks in the same LoaderManager.
     */
    private static final int           RELATED_LOADER_ID              = 14;
    /**
     * Cap applied to the related list after the current segment has been removed from it.
     */
    private static final int           MAX_RELATED_SEGMENTS           = 10;

    public static final int            SEGMENT_LOADER_ID              = 99;
    public static final int            TIMELINE_LOADER_ID             = 90;

    /**
     * Broadcast with a "SegmentId" extra whenever the live stream reports a new segment or the
     * first timecode is resolved to one.
     */
    public static final String         SEGMENT_ACTION                 = "com.brivovex.mobile.android.sports120.segment";      //$NON-NLS-1$
    /**
     * Both directions are sent to onSwipe, which ignores the value and reacts only to orientation.
     */
    public static final String         LEFT_DIRECTION                 = "left";                                                  //$NON-NLS-1$
    public static final String         RIGHT_DIRECTION                = "right";                                                 //$NON-NLS-1$

    /**
     * The playlist extras are read only when EXTRA_IS_VIDEO_PLAYLIST is true; EXTRA_SEGMENT_POS
     * defaults to 0.
     */
    public static final String         EXTRA_SEGMENT_POS              = "SegmentPos";                                            //$NON-NLS-1$
    public static final String         EXTRA_SEGMENT_ID               = "segmentId";                                             //$NON-NLS-1$
    public static final String         EXTRA_IS_VIDEO_LIVE            = "isVideoLive";                                           //$NON-NLS-1$
    public static final String         EXTRA_SEGMENT_LIST             = "SegmentList";                                           //$NON-NLS-1$
    public static final String         EXTRA_IS_VIDEO_PLAYLIST        = "isVideoPlaylist";                                       //$NON-NLS-1$
    /**
     * Read once in onCreate; the segment loader consumes the flag after the first segment loads.
     */
    public static final String         EXTRA_IS_RELATED_PLAYLIST      = "isRelatedVideoPlaylist";                                //$NON-NLS-1$

    public static final String         SHARE_HISTORY_FILE             = "sports120_share_history.xml";                           //$NON-NLS-1$
    /**
     * Request code for the share chooser started by shareSegment.
     */
    public static final int            SHARE_REQUEST_CODE             = 489;

    /**
     * Sent from onCreate; any player instance that has registered finishReceiver closes itself on
     * receiving it.
     */
    public static final String         FINISH_ACTION                  = "com.brivovex.mobile.android.sports120.videoplayer.suicide";                        //$NON-NLS-1$

    private static final String        TAG                            = VideoPlayerActivity.class.getSimpleName();

    /**
     * Holds the most recent toast shown for a rejected data card tap or video selection.
     */
    private        Toast               toast;
    /**
     * Created at the end of onCreate. Playback only starts from posted loader results, so it
     * exists by the time playSegment checks it.
     */
    private       CastIntegrationManager castManager;

    /**
     * The timer currently driving the countdown. Each startUpcomingCountdown cancels it and
     * replaces it, and ticks compare themselves against it.
     */
    private Timer countdownTimer;
    /**
     * Looked up in each newly inflated notification view; the countdown updates the header and the
     * title shows the next headline.
     */
    private TextView headerText;
    private TextView titleText;

    /**
     * notificationView is the inflated countdown slate, and notificationContainer is the video
     * fragment container it is placed in.
     */
    private View notificationView;
    private ViewGroup notificationContainer;


    /**
     * Both menu items stay null until onCreateOptionsMenu runs. refreshDatacardsLayout checks them
     * for null before toggling their visibility.
     */
    MenuItem                           dataCardsMenuItem;
    MenuItem                           upcomingMenuItem;
    /**
     * Reassigned by showDataCards, toggleDataCards and refreshDatacardsLayout.
     * refreshDatacardsLayout also uses it to remove the previous list fragment before adding a new
     * one.
     */
    DataCardsListFragment              dataCardsFragment;

    /**
     * Taken from the intent and passed to the segment loader and the data cards list. It is null
     * for live intents until onNewSegment or onTimecodeChanged sets it, and onSegmentCleared
     * resets it to null.
     */
    private String                     currentSegmentId;
    // last loaded segment, null until a segment has been loaded
    private Segment                    currentSegment;

    /**
     * Set from the intent. It disables ads, selects the timeline loader, picks the live share URL
     * and makes getVideoPosition report -1.
     */
    private boolean                    isLive;
    private DrawerLayout               drawerLayout;

    int sequence = 0;

    /**
     * -1 means no countdown. Values 0 to COUNTDOWN_SECONDS mean a countdown is in progress, and
     * restoreCountdown uses that range to resume it after a pause or relayout.
     */
    long countdownSeconds = -1;

    /**
     * Created during field initialisation on the thread that constructs the activity, the main
     * thread, so everything posted to it runs on the UI thread.
     */
    Handler                            mainHandler                    = new Handler();

    /**
     * False from each loadSegmentFromIntent until playVideo runs. While false, data card taps and
     * video selections only show a toast.
     */
    private boolean datacardsEnabled = false;

    /**
     * segmentPlaylist is null when there is nothing to advance to. playlistPosition indexes it and
     * is pre-incremented by playNextSegment, so -1 means the first entry plays next.
     */
    private ArrayList<SegmentCarrier> segmentPlaylist = null;
    private int         playlistPosition = 0;
    private boolean     isRelatedPlaylist = false;

    // Finishes this player when a newer player instance announces itself
    private BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {

        // Delegates to onPlayerClosed, which removes the video fragment and finishes this
        // instance.
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            LogHelper.debug(TAG, "Received broadcast intent: " + intent.toString());
            onPlayerClosed();
        }
    };

    /**
     * Live mode: loads the timeline list and plays the first segment in it that reports itself
     * live.
     */
    private LoaderCallbacks< AsyncResult< List< Segment > > > timelineLoaderCallbacks         =
                                                                                                   new LoaderCallbacks< AsyncResult< List< Segment > > >()
                                                                                                   {
                                                                                                       @Override
                                                                                                       public Loader< AsyncResult< List< Segment >>> onCreateLoader(final
                                                                                                                                                                                    int id,
                                                                                                                                                                            final
                                                                                                                                                                                    Bundle
                                                                                                                                                                                            args)
                                                                                                       {
                                                                                                           // The loader is built with the "timeline" argument
                                                                                                           // and force-loaded at once, so each
                                                                                                           // restartTimelineLoader fetches fresh data.
                                                                                                           final
                                                                                                           SegmentListLoader loader = new SegmentListLoader(VideoPlayerActivity.this,
                                                                                                                                                                                                     "timeline"); //$NON-NLS-1$
                                                                                                           loader.forceLoad();
                                                                                                           return loader;
                                                                                                       }

                                                                                                       @Override
                                                                                                       public void onLoadFinished(
                                                                                                               final
                                                                                                               Loader< AsyncResult< List< Segment >>> loader,
                                                                                                               final
                                                                                                               AsyncResult< List< Segment >> asyncTimelineResult)
                                                                                                       {
                                                                                                           final
                                                                                                           Exception e = asyncTimelineResult.getException();
                                                                                                           // An error, a null list, or a list with no live
                                                                                                           // segment all end in the content-unavailable dialog.
                                                                                                           if (e == null)
                                                                                                           {
                                                                                                               final
                                                                                                               List< Segment > segmentList = asyncTimelineResult.getData();
                                                                                                               if (segmentList != null)
                                                                                                               {
                                                                                                                   for (Segment
                                                                                                                           segment : segmentList)
                                                                                                                   {
                                                                                                                       if (segment.isLiveSegment())
                                                                                                                       {
                                                                                                                           LogHelper.debug(TAG, "live segment found.. load this:" + segment.getSegment_id()); //$NON-NLS-1$
                                                                                                                           // Stored before posting so that share and cast
                                                                                                                           // hand-off see this segment. The posted runnable
                                                                                                                           // reads the field when it runs, so it plays whatever
                                                                                                                           // segment is current at that moment.
                                                                                                                           currentSegment = segment;
                                                                                                                           // Posting runs the fragment transaction in
                                                                                                                           // playSegment after this loader callback has
                                                                                                                           // returned, not inside it.
                                                                                                                           mainHandler.post(new Runnable()
                                                                                                                           {

                                                                                                                                @Override
                                                                                                                                public void run()
                                                                                                                                {
                                                                                                                                    playSegment(currentSegment);
                                                                                                                                }
                                                                                                                            });

                                                                                                                           // Returning here skips the content-unavailable
                                                                                                                           // dialog below. Only the first live segment in list
                                                                                                                           // order is used.
                                                                                                                           return;
                                                                                                                       }

                                                                                                                   }
                                                                                                               }
                                                                                                               showContentUnavailable();
                                                                                                           }
                                                                                                           else
                                                                                                           {
                                                                                                               showContentUnavailable();
                                                                                                           }
                                                                                                       }

                                                                                                       @Override
                                                                                                       public void onLoaderReset(
                                                                                                               final
                                                                                                               Loader< AsyncResult< List< Segment >>> loader)
                                                                                                       {
                                                                                                       }
                                                                                                   };

    /**
     * Single-segment mode: loads the segment named by currentSegmentId and plays it. For a
     * related-playlist intent it also starts the related search.
     */
    private LoaderCallbacks<AsyncResult<Segment>> segmentLoaderCallbacks     = new LoaderCallbacks<AsyncResult<Segment>>()
    {

        @Override
        public Loader<AsyncResult<Segment>> onCreateLoader(final int id, final Bundle args)
        {
            // args comes from restartSegmentLoader and carries the id under "SegmentId".
            final SegmentLoader loader = new SegmentLoader(VideoPlayerActivity.this, args);
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<AsyncResult<Segment>> segmentLoader, final AsyncResult<Segment> asyncSegmentResult)
        {

            // Handle Exception
            final Exception e = asyncSegmentResult.getException();

            if (e == null)
            {
                final Segment segment = asyncSegmentResult.getData();

                if (segment != null)
                {
                    currentSegment = segment;
                    // The flag is cleared so that only the first loaded segment triggers the
                    // related search. Later segments reached through playNextSegment use plain
                    // segment intents and do not restart it.
                    if(isRelatedPlaylist) {
                        isRelatedPlaylist = false;
                        // Uses the loaded segment's tags as the search input for the related list.
                        restartRelatedLoader(segment.getTags());
                    }
                    // Deferred through the handler for the same reason as in the timeline
                    // callbacks.
                    mainHandler.post(new Runnable()
                    {

                          @Override
                          public void run()
                          {
                              playSegment(currentSegment);
                          }
                      });
                }
                else
                {
                    LogHelper.debug(TAG, "segment is null"); //$NON-NLS-1$

                    showContentUnavailable();
                }

            }
            else
            {
                LogHelper.debug(TAG, "@@@@ " + e.toString());

                showContentUnavailable();
            }

        }

        @Override
        public void onLoaderReset(final Loader<AsyncResult<Segment>> loader)
        {

        }
    };

    /**
     * Receives the related-segment search. The result becomes the playlist that the end-of-video
     * countdown walks through.
     */
    private LoaderCallbacks<AsyncResult<List<Segment>>> relatedLoaderCallbacks     = new LoaderCallbacks<AsyncResult<List<Segment>>>()
    {

        @Override
        public Loader<AsyncResult<List<Segment>>> onCreateLoader(final int id, final Bundle args)
        {

            // The bundle built in restartRelatedLoader selects the "AllRelatedSegments" search
            // over the given tags.
            final SearchResultListLoader loader = new SearchResultListLoader(VideoPlayerActivity.this, args);
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<AsyncResult<List<Segment>>> loader, final AsyncResult<List<Segment>> segmentRelatedListAsyncResult)
        {

            // Handle Exception
            final Exception e = segmentRelatedListAsyncResult.getException();

            if (e == null)
            {
                // Handle Data
                List<Segment> segmentList = segmentRelatedListAsyncResult.getData();
                LogHelper.debug(TAG, "Got related segments response..");
                // An empty or null result, like an error below, clears the playlist. The countdown
                // then has no next title, and playNextSegment finishes the activity.
                if (segmentList != null && segmentList.size() > 0)
                {
                    LogHelper.debug(TAG, "Got related segments..");
                    List<Segment> relatedSegments = segmentList;
                    if(currentSegment != null && relatedSegments != null) {
                        String curSegmentId = currentSegment.getSegment_id();
                        if(curSegmentId != null) {
                            Segment segmentInList = null;
                            // Matching ignores case. If the current id occurs more than once, the
                            // last match is the one removed.
                            for(int index = 0; index < relatedSegments.size(); index ++) {
                                if(curSegmentId.equalsIgnoreCase(relatedSegments.get(index).getSegment_id())) {
                                    segmentInList = relatedSegments.get(index);
                                }
                            }
                            if(segmentInList != null) {
                                // Removing the current segment keeps the countdown from replaying
                                // what just finished. Example: 14 results including the current
                                // one become 13, and the cap below keeps the first 10.
                                relatedSegments.remove(segmentInList);
                            }
                            // Lists longer than MAX_RELATED_SEGMENTS are cut to that many entries.
                            if(relatedSegments.size() > MAX_RELATED_SEGMENTS) {
                                relatedSegments = relatedSegments.subList(0,MAX_RELATED_SEGMENTS);
                            }
                        }
                    }
                    // Turns the segments into carriers and sets the position to -1, so the first
                    // related entry is the first one played next.
                    setRelatedPlaylist(relatedSegments);

                }
                else
                {
                    clearPlaylist();
                }

            }
            else
            {
                clearPlaylist();
            }

        }

        @Override
        public void onLoaderReset(final Loader<AsyncResult<List<Segment>>> loader)
        {

        }
    };

    /**
     * The setup order matters: keep the screen on, inflate the layout, tell older players to
     * close, wire the drawer, then start loading and create the cast manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Prevents the screen from sleeping while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_videoplayer);
        // Sent before this instance registers its own finishReceiver, which happens only in
        // onPause, so the broadcast reaches other paused players and not this one.
        final Intent broadcast = new Intent();
        broadcast.setAction(FINISH_ACTION);
        sendBroadcast(broadcast);

        drawerLayout = (DrawerLayout) findViewById(R.id.player_drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.right_drawer_shadow, Gravity.END);
        // Opening the drawer adds the upcoming-list fragment and closing it removes that fragment,
        // so the list is only attached while visible.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                showNextThenLaterDrawer();
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                hideNextThenLaterDrawer();
            }

            @Override
            public void onDrawerStateChanged(final int newState) {
            }
        });

        // Read only here. Intents set later by playNextSegment do not affect it.
        isRelatedPlaylist = getIntent().getBooleanExtra(VideoPlayerActivity.EXTRA_IS_RELATED_PLAYLIST, false);
        loadSegmentFromIntent();
        //Init the cast integration manager
        castManager = new CastIntegrationManager(this);
    }

    /**
     * Loads the segment (or the live timeline) described by the current intent
     */
    private void loadSegmentFromIntent()
    {
        // Cancels any pending restore of an earlier countdown, because restoreCountdown only acts
        // on values from 0 upward.
        countdownSeconds = -1;
        // Blocks data card interaction until playVideo runs for the new segment.
        setDatacardsEnabled(false);
        final Intent intent = getIntent();
        //we should only look for segment list if the list is sent
        final boolean isVideoPlaylist = intent.getBooleanExtra(EXTRA_IS_VIDEO_PLAYLIST, false);
        // When the flag is absent the existing playlist and position are kept. That is how
        // playNextSegment, which sets a plain segment intent, keeps advancing through the same
        // list.
        if(isVideoPlaylist) {
            segmentPlaylist = intent.getParcelableArrayListExtra(EXTRA_SEGMENT_LIST);
            playlistPosition = intent.getIntExtra(EXTRA_SEGMENT_POS,0);
        }
        currentSegmentId = intent.getStringExtra(VideoPlayerActivity.EXTRA_SEGMENT_ID);
        isLive = intent.getBooleanExtra(EXTRA_IS_VIDEO_LIVE, false);
        // The base activity is told that ads apply only to on-demand segments.
        super.setAdEnabled(!isLive);
        if (isLive)
        {
            loadTimeline();
        }
        else
        {

            loadCurrentSegment();
        }
        // Rebuilds the data cards list for the new currentSegmentId. For live intents the id may
        // still be null at this point.
        refreshDatacardsLayout();
    }

    /**
     * Advances the playlist, or finishes when it is exhausted. Example: with 3 entries and
     * position 1, the increment gives 2 and entry 2 loads; from position 2 it gives 3, which is
     * not below 3, so the activity finishes. The position stays incremented even when the test
     * fails.
     */
    private void playNextSegment() {
        if(segmentPlaylist != null && ++playlistPosition < segmentPlaylist.size()) {
            final String segmentId = segmentPlaylist.get(playlistPosition).getSegment_id();
            LogHelper.debug(TAG, "Current segment id:" + segmentId);
            // The new intent carries only the segment id. The playlist fields are kept by
            // loadSegmentFromIntent because the playlist flag is absent.
            final Intent intent = VideoPlayerActivity.newSegmentIntent(this, segmentId);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    // Replacing the activity's intent is needed because loadSegmentFromIntent
                    // reads all of its parameters from getIntent.
                    setIntent(intent);
                    loadSegmentFromIntent();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * When this activity handles a configuration change itself, the data cards panels are rebuilt
     * for the new orientation, and that rebuild also re-sizes the video area.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        LogHelper.debug(TAG, "~~~~~~~~~~~~~onConfigurationChanged"); //$NON-NLS-1$
        super.onConfigurationChanged(newConfig);
        refreshDatacardsLayout();
    }

    /**
     * Restarting, rather than initialising, the loader discards any earlier timeline result, so
     * the scan for the live segment runs again.
     */
    private void loadTimeline()
    {
        restartTimelineLoader(TIMELINE_LOADER_ID);

    }

    /**
     * Posted so it can be called from loader callbacks. The finishing checks keep it from showing
     * or finishing twice while the activity is already closing; both OK and cancel close the
     * player.
     */
    private void showContentUnavailable()
    {
        mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (!isFinishing())
                {
                    new AlertDialog.Builder(VideoPlayerActivity.this).setTitle(R.string.content_not_available)
                                                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                                    {

                                                          @Override
                                                          public void onClick(final DialogInterface dialog, final int which)
                                                          {
                                                              if (!isFinishing())
                                                              {
                                                                  finish();
                                                              }
                                                          }
                                                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                                                    {

                                                          @Override
                                                          public void onCancel(final DialogInterface dialog)
                                                          {
                                                              if (!isFinishing())
                                                              {
                                                                  finish();
                                                              }
                                                          }
                                                    }).create().show();
                }

            }
        });
    }

    /**
     * Reuses the list fragment already registered under its tag, or creates one for the segment,
     * and swaps it into the portrait data cards container.
     */
    private void showDataCards(String segmentId)
    {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        dataCardsFragment = (DataCardsListFragment) fragmentManager.findFragmentByTag(DataCardsListFragment.getScreenName());

        if (null == dataCardsFragment)
        {
            dataCardsFragment = DataCardsListFragment.newInstance(segmentId);
        }

        if (dataCardsFragment != null)
        {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.datacardFragContainer, dataCardsFragment, DataCardsListFragment.getScreenName());
            transaction.commit();
        }
    }


    //utility method to calculate status bar height
    public int getStatusBarHeight()
    {
        int result = 0;
        final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sizes the ad and video containers. In portrait the height follows a 16:9 frame from the
     * screen width; in landscape they fill the parent's height.
     */
    private void resizeVideoContainers()
    {
        final Display display = getWindowManager().getDefaultDisplay();

        final ViewGroup playerContainer = (ViewGroup) findViewById(R.id.player_Container);

        int containerHeight = playerContainer.getMeasuredHeight();
        int width = display.getWidth();
        int height = display.getHeight();
        // Height as a fraction of width for 16:9. Example: a width of 1080 gives 1080 × 0.5625 =
        // 607.5, truncated to 607.
        final double ratio = 0.5625;

        // for honeycomb and above, get size directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            final Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }

        final ViewGroup videoFrame = (ViewGroup) findViewById(R.id.videoFragmentContainer);
        final ViewGroup adFrame = (ViewGroup) findViewById(R.id.videoFragmentAdContainer);
        final ViewGroup.LayoutParams videoContainerParams = videoFrame.getLayoutParams();
        final ViewGroup.LayoutParams layoutParams = adFrame.getLayoutParams();


    	// Any orientation other than portrait takes the full-height branch.
    	if (isPortrait())
    	{
            //when in portrait, calculate the height using aspect ratio
            layoutParams.width = width;
            layoutParams.height = (int)(width * ratio);
            videoContainerParams.width = width;
            videoContainerParams.height = (int)(width * ratio);
    	}
        else
        {
            layoutParams.width = width;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainerParams.width = width;
            videoContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Applies the changed layout params.
        videoFrame.requestLayout();
        // A relayout rebuilds the countdown slate with the same countdownSeconds, so an
        // orientation change continues the count instead of restarting it.
        restoreCountdown();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reports a page view each time the activity becomes visible.
        Tracker.getInstance().trackState("120 Sports: Video Playback Page");
    }

    /**
     * Single-segment path. loadSegment restarts the segment loader with currentSegmentId.
     */
    private void loadCurrentSegment()
    {
        loadSegment();

    }

    /**
     * When a cast session is connected, the segment goes to the cast device and this activity
     * finishes. Otherwise a player fragment is created for the mobile video URL.
     */
    private void playSegment(final Segment segment)
    {
        if (castManager.isConnected())
        {
            startCastPlayback();
        }
        else
        {
            final String strPath = segment.getVideoUrl_mobile();
            // Passed to the player fragment as its metadata key, together with the segment id and
            // tracking list.
            final String strMetaDataKey = "com.120Sports.SegID"; //$NON-NLS-1$
            final ArrayList<Tracking> tracking = segment.getTracking();

            // A missing or empty URL shows an error dialog whose OK button closes the player
            // instead of starting it.
            if (TextUtils.isEmpty(strPath))
            {
                new AlertDialog.Builder(this).setTitle(R.string.error_no_valid_video).setMessage(R.string.content_not_available)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                finish();
                            }
                        }).create().show();
            }
            else
            {
                final VideoNexPlayerBaseFragment videoFragment = VideoNexPlayerBaseFragment.newInstance(strPath, strMetaDataKey, segment.getSegment_id(), tracking, isLive);

                // The listener is configured for left and right swipes only; the top and bottom
                // handlers do nothing.
                videoFragment.setVideoTouchListener(new OnSwipeTouchListener(this, OnSwipeTouchListener.LEFT_RIGHT_SWIPE, OnSwipeTouchListener.DEFAULT_SWIPE_DISTANCE)
                {
                    @Override
                    public void onSwipeTop()
                    {
                    }

                    @Override
                    public void onSwipeRight()
                    {
                        onSwipe(RIGHT_DIRECTION);
                        LogHelper.debug(TAG, "Right Swipe on video player");
                    }

                    @Override
                    public void onSwipeLeft()
                    {
                        onSwipe(LEFT_DIRECTION);
                        LogHelper.debug(TAG, "Left Swipe on video player");

                    }

                    @Override
                    public void onSwipeBottom()
                    {
                    }
                });

                final FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                // "videoFrag" is the tag that the hide and show, position, close and countdown
                // code use to find this fragment again. replace drops any countdown slate's
                // fragment predecessor.
                fragTransaction.replace(R.id.videoFragmentContainer, videoFragment, "videoFrag");
                fragTransaction.commit();

            }
        }

    }

    /**
     * The settings item carries its intent, so the framework starts it when tapped. The data cards
     * and upcoming items are kept for the visibility switching in onPrepareOptionsMenu and
     * refreshDatacardsLayout.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        boolean retVal = super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.video_player_menu, menu);
        final MenuItem itemSettings = menu.findItem(R.id.action_settings);
        itemSettings.setIntent(SettingsActivity.getSettingsIntent(this));
        final MenuItem itemShare = menu.findItem(R.id.menu_item_share);

        dataCardsMenuItem = menu.findItem(R.id.menu_data_cards);
        upcomingMenuItem = menu.findItem(R.id.menu_upcoming);
        //Set up the media route button
        castManager.addMediaRouteButton(menu);
        return retVal;
    }

    /*
     * In landscape the data cards item is shown, in portrait the upcoming item is shown
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu in refreshDatacardsLayout, which re-applies
        // the same rule to the menu.
        if (isLandscape()) {
            dataCardsMenuItem.setVisible(true);
            upcomingMenuItem.setVisible(false);
        } else {
            dataCardsMenuItem.setVisible(false);
            upcomingMenuItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Carries only the segment id, so a player opened with it plays one segment and does not start
     * a related search.
     */
    public static Intent newSegmentIntent(final Context context, final String segmentId)
    {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_SEGMENT_ID, segmentId);
        return intent;

    }

    /**
     * The added flag makes the first loaded segment's tags drive a related-segment playlist.
     */
    public static Intent newRelatedPlaylistIntent(final Context context, final String segmentId)
    {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_SEGMENT_ID, segmentId);
        intent.putExtra(EXTRA_IS_RELATED_PLAYLIST, true);
        return intent;

    }

    /**
     * No segment id is set, so currentSegmentId starts null and the timeline loader picks the
     * stream.
     */
    public static Intent newLiveIntent(final Context context, final boolean isLive)
    {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_IS_VIDEO_LIVE, isLive);
        return intent;
    }

    /**
     * When the list is null or curPos is not below its size, the playlist extras are left out and
     * the segment id is a single space. Example: 3 entries with curPos 3 fall into that case.
     */
    public static Intent newPlaylistIntent(final Context context, final ArrayList<SegmentCarrier> segmentList,
            final int curPos) {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        String segmentId = " "; //$NON-NLS-1$
        if(segmentList != null && segmentList.size() > curPos) {
            LogHelper.debug(TAG, "Number of segments passed for playlist:" + segmentList.size());
            segmentId = segmentList.get(curPos).getSegment_id();
            LogHelper.debug(TAG, "Current segment id:" + segmentId);
            intent.putExtra(EXTRA_IS_VIDEO_PLAYLIST, true);
            intent.putParcelableArrayListExtra(EXTRA_SEGMENT_LIST, segmentList);
            intent.putExtra(EXTRA_SEGMENT_POS, curPos);
        }
        intent.putExtra(EXTRA_SEGMENT_ID, segmentId);
        return intent;
    }

    /*
    Builds the intent that plays the selected segment, either as the live stream
    or as a playlist built from the given list
     */
    public static Intent newSegmentSelectionIntent(final Activity activity, final int pos,
                                                   final List< Segment > segmentList, final boolean isLive) {
        Intent intent;
        if (isLive) {
            intent = VideoPlayerActivity.newLiveIntent(activity, true);
        } else {
            final ArrayList<SegmentCarrier> mergedVideoList = VideoPlayListUtil.getSegmentCarriers(segmentList, pos);
            intent = VideoPlayerActivity.newPlaylistIntent(activity, mergedVideoList, 0);
        }
        return intent;
    }

    /**
     * Every branch falls through to the superclass, so the base activity also sees each item.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        else if (item.getItemId() == R.id.menu_item_share)
        {
            shareSegment();
        }
        else if (item.getItemId() == R.id.menu_data_cards)
        {
            toggleDataCards();
        }
        else if (item.getItemId() == R.id.menu_upcoming)
        {
            //Use a drawer layout to show the upcoming fragment (aka. next list)
            if (drawerLayout != null) {
                // Child 1 of the drawer layout is the right-hand drawer. Touch interception by
                // parents is blocked while it is open and allowed again when it closes.
                if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                    drawerLayout.closeDrawer(drawerLayout.getChildAt(1));
                    drawerLayout.requestDisallowInterceptTouchEvent(false);
                }
                else {
                    drawerLayout.openDrawer(drawerLayout.getChildAt(1));
                    drawerLayout.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses the upcoming fragment already registered under its tag if there is one, or creates a
     * new one, and puts it in the drawer container.
     */
    public void showNextThenLaterDrawer() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment nextThenLater = fragmentManager.findFragmentByTag(NextThenLaterFragment.getFragmentTag());
        if (nextThenLater == null) {
            nextThenLater = NextThenLaterFragment.newInstance();
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.player_right_drawer, nextThenLater, NextThenLaterFragment.getFragmentTag());
        transaction.commit();
    }

    /**
     * Removing, rather than hiding, the fragment means it is rebuilt fresh the next time the
     * drawer opens.
     */
    public void hideNextThenLaterDrawer() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment nextThenLater = fragmentManager.findFragmentByTag(NextThenLaterFragment.getFragmentTag());
        if (nextThenLater != null) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(nextThenLater);
            transaction.commit();
        }
    }

    /**
     * Live shares send the fixed live URL. On-demand shares substitute the segment id for
     * "$segment_id" in the VOD URL template and, when there is a headline, put it in the subject
     * and the text.
     */
    private void shareSegment()
    {

        if (isLive)
        {
            final String shareStr = ExtrasHelper.getVideoShareLiveUrl();
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String title = getResources().getString(R.string.app_name);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareStr);

            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_action_label)), SHARE_REQUEST_CODE);

        }
        else
        {
            if (currentSegment != null)
            {
                final String shareStr = ExtrasHelper.getVideoShareVodUrl();
                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                shareIntent.setType("text/plain");

                String title = getResources().getString(R.string.app_name);
                // Example: a headline of Top Plays gives the subject app name followed by : "Top
                // Plays". A blank or whitespace-only headline leaves just the app name.
                if (currentSegment.getHeadline() != null && currentSegment.getHeadline().trim().length() != 0) {
                    title += ": \"" + currentSegment.getHeadline() + "\"";
                }
                String text_body = "";
                if (currentSegment.getHeadline() != null && currentSegment.getHeadline().trim().length() != 0) {
                    // The headline fills the formatted "share_vod_text" message, and the URL with
                    // the id substituted is appended after a space.
                    text_body = String.format(MessageUtil.getMessage("share_vod_text"),
                            currentSegment.getHeadline().trim());
                    text_body += " " + shareStr.replace("$segment_id", currentSegment.getSegment_id());
                } else {
                    text_body = shareStr.replace("$segment_id", currentSegment.getSegment_id());
                }
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text_body);
                startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_action_label)), SHARE_REQUEST_CODE);
            }
            else
            {
                // Reached before any segment has loaded, because there is no id to put in the URL.
                Toast.makeText(this, MessageUtil.getMessage("videoplayer_share_error"), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Restarting under a fixed id replaces any pending load, so a newer currentSegmentId takes
     * over from an earlier request.
     */
    protected void loadSegment()
    {
        restartSegmentLoader(SEGMENT_LOADER_ID);
    }

    private void restartSegmentLoader(final int loaderId)
    {
        final Bundle bundle = new Bundle();
        // The id is read when the loader is restarted, so currentSegmentId must be set before this
        // call.
        bundle.putString("SegmentId", currentSegmentId); //$NON-NLS-1$
        getSupportLoaderManager().restartLoader(loaderId, bundle, segmentLoaderCallbacks);
    }

    private void restartTimelineLoader(final int loaderId)
    {
        // The timeline loader takes no arguments.
        getSupportLoaderManager().restartLoader(loaderId, null, timelineLoaderCallbacks);
    }

    private void restartRelatedLoader(final ArrayList<FollowTopic> tags)
    {
        final Bundle bundle = new Bundle();
        bundle.putString("SearchOption", "AllRelatedSegments"); //$NON-NLS-1$
        bundle.putParcelableArrayList("SegmentTags", tags); //$NON-NLS-1$
        getSupportLoaderManager().restartLoader(RELATED_LOADER_ID, bundle, relatedLoaderCallbacks);
    }

    /**
     * A null card is ignored. The enabled check comes first, so no card opens before playVideo
     * runs. Ad cards do nothing, articles and photos with a URL open in a browser, tweet cards
     * open the tweet composer, and everything else opens the detail panel.
     */
    @Override
    public void onDataCardSelected(final List<DataCard> datacards, final DataCard datacard, final int pos)
    {


        if(datacard != null) {
            if(!getDatacardsEnabled()) {
                toast = Toast.makeText(getApplicationContext(), MessageUtil.getMessage("message_datacards_disabled"), Toast.LENGTH_SHORT);
                toast.show();
            } else if (datacard instanceof AdCard) {
                // ad cards are not opened
            } else if (datacard instanceof ArticleCard) {
                openUrl(((ArticleCard) datacard).getUrl());
            } else if (datacard instanceof PhotoCard && ((PhotoCard) datacard).getUrl() != null) {
                // Photo cards without a URL fall through to the detail panel instead of the
                // browser.
                openUrl(((PhotoCard) datacard).getUrl());
            } else if (datacard instanceof TweetTo120Card) {
                // A new tweet with a single space as its text and TWITTER_SOURCE as its hashtag.
                startActivity(TwitterActivity.createIntent(this, TwitterActivity.ACTION_TWEET_WITH_TEXT, " ", TWITTER_SOURCE));
            } else {
                // Any open detail panel is removed and its back stack entry popped in a first
                // commit, before the new one is added, so Back does not return to a stale card.
                final FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                final Fragment datacardsDetailFrag = fragmentManager.findFragmentByTag(DataCardsDetailFragment.getFragmentTag());
                if (datacardsDetailFrag != null) {
                    transaction.remove(datacardsDetailFrag);
                    fragmentManager.popBackStack(DataCardsDetailFragment.getFragmentTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                transaction.commit();
                transaction = fragmentManager.beginTransaction();

                final Fragment fragment = DataCardsDetailFragment.newInstance(datacards, datacard, pos);
                transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);

                // The detail panel goes into the container for the current orientation, and the
                // other container is hidden.
                if (isLandscape()) {
                    findViewById(R.id.datacardDetailedFragContainer_landscape).setVisibility(View.VISIBLE);
                    findViewById(R.id.datacardDetailedFragContainer).setVisibility(View.GONE);
                    transaction.add(R.id.datacardDetailedFragContainer_landscape, fragment, DataCardsDetailFragment.getFragmentTag());
                } else {
                    findViewById(R.id.datacardDetailedFragContainer_landscape).setVisibility(View.GONE);
                    findViewById(R.id.datacardDetailedFragContainer).setVisibility(View.VISIBLE);
                    transaction.add(R.id.datacardDetailedFragContainer, fragment, DataCardsDetailFragment.getFragmentTag());
                }

                // Pressing Back pops this entry and removes the detail panel.
                transaction.addToBackStack(DataCardsDetailFragment.getFragmentTag());
                transaction.commit();
            }
        }
    }

    private void openUrl(final String url) {
        if(url != null)
        {
            if(url.trim().length() == 0) {
                final CharSequence text = "Sorry web-page can not be displayed.";
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                LogHelper.error(TAG, "No url found for the article datacard");
            } else {
                String sourceUrl = url;
                if(!(sourceUrl.toLowerCase().startsWith("http://") || sourceUrl.toLowerCase().startsWith("https://"))) {
                    //url may not have http or https protocol, lets append http in all such cases
                    sourceUrl = "http://" + sourceUrl;
                }
                final Uri webPage = Uri.parse(sourceUrl);
                final Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                // A link no installed app opens is logged instead of crashing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogHelper.error(TAG, "No app handles the datacard url " + sourceUrl, e);
                }
            }
        }
    }

    /**
     * Does nothing when no list fragment is registered under its tag. Hiding the list also removes
     * any open detail panel and pops its back stack entry, so the detail is not left showing
     * without its list.
     */
    private void toggleDataCards()
    {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        dataCardsFragment = (DataCardsListFragment) fragmentManager.findFragmentByTag(DataCardsListFragment.getScreenName());

        final Fragment detailsFrag = fragmentManager.findFragmentByTag(DataCardsDetailFragment.getFragmentTag());

        if (dataCardsFragment != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The slide animations apply to the hide and show; the pop animations are set to none.
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out, 0, 0);
            if (dataCardsFragment.isVisible())
            {
                transaction.hide(dataCardsFragment);
                if (detailsFrag != null) {
                    transaction.remove(detailsFrag);
                    fragmentManager.popBackStack(DataCardsDetailFragment.getFragmentTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            else
            {
                transaction.show(dataCardsFragment);
            }
            transaction.commit();

        }
    }

    @Override
    public void onSwipe(final String direction)
    {
        // Swipes only toggle the data cards in landscape, where the list is added hidden; the
        // direction is not used.
        if (isLandscape()) {
            toggleDataCards();
        }
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

    }

    /*
     * (non-Javadoc)
     * @see com.brivovex.mobile.android.sports120.videoplayer.VideoStatusListener#onVideoCompleted()
     */
    @Override
    public void onVideoCompleted()
    {
            super.completedVideo();
        countdownSeconds = 0L;
        startUpcomingCountdown();

    }

    /*
     * (non-Javadoc)
     * @see com.brivovex.mobile.android.sports120.videoplayer.VideoStatusListener#onVideoPaused()
     */
    @Override
    public void onVideoPaused()
    {
        super.pauseVideo();

    }

    /*
     * (non-Javadoc)
     * @see com.brivovex.mobile.android.sports120.videoplayer.VideoStatusListener#onVideoResumed()
     */
    @Override
    public void onVideoResumed()
    {
        super.playVideo();

    }

    /*
     * (non-Javadoc)
     * @see com.brivovex.mobile.android.sports120.videoplayer.VideoStatusListener#onVideoStopped()
     */
    @Override
    public void onVideoStopped()
    {
        super.stopVideo();
    }

    private void showToast(final String msg)
    {

        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(VideoPlayerActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void stub()
    {

    }

    /*
     * (non-Javadoc)
     * @see
     * com.brivovex.mobile.android.sports120.ads.freewheel.FreewheelVideoPlayerActivity#getAdVideoFrame()
     */
    @Override
    protected FrameLayout getAdVideoFrame()
    {
        return (FrameLayout) findViewById(R.id.videoFragmentAdContainer);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.brivovex.mobile.android.sports120.ads.freewheel.FreewheelVideoPlayerActivity#hideVideoPlayer()
     */
    @Override
    protected void hideVideoPlayer()
    {
        // hide, not remove, the video fragment

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment videoFragment = fragmentManager.findFragmentByTag("videoFrag"); //$NON-NLS-1$

        if (videoFragment != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(videoFragment);
            transaction.commit();
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.brivovex.mobile.android.sports120.ads.freewheel.FreewheelVideoPlayerActivity#showVideoPlayer()
     */
    @Override
    protected void showVideoPlayer()
    {

    }

    /**
     * After the base class starts playback, this marks data cards as usable, hides the ad
     * container and its loading indicator, then shows and starts the player fragment if it exists.
     */
    @Override
    protected void playVideo() {
        super.playVideo();
        setDatacardsEnabled(true);

        // hide the ad container, and the wait for the ad with it
        findViewById(R.id.videoFragmentAdContainer).setVisibility(View.GONE);
        hideAdLoading();

        FragmentManager fragmentManager = getSupportFragmentManager();
        VideoNexPlayerBaseFragment videoFragment = (VideoNexPlayerBaseFragment) fragmentManager.findFragmentByTag("videoFrag"); //$NON-NLS-1$

        if (videoFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(videoFragment);
            transaction.commit();
            videoFragment.startPlayback();
        }
    }

    /**
     * Only acts while no segment id is known, as on a live start. The timecode is looked up on the
     * timeline and the result broadcast. Any failure, including a lookup that returns no segment,
     * is logged and leaves the id null, so the next timecode retries.
     */
    @Override
    public void onTimecodeChanged(String timecode)
    {
        if(currentSegmentId == null) {
            try {
                final Segment segment = TimeLineProcessor.findSegment(timecode);
                currentSegmentId = segment.getSegment_id();
                final Intent intent = new Intent(VideoPlayerActivity.SEGMENT_ACTION);
                intent.putExtra("SegmentId", currentSegmentId); //$NON-NLS-1$
                sendBroadcast(intent);
            } catch (Exception e) {
                LogHelper.error("~~~~~~~~~", "exception parsing", e); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void startAdRequest(String contentId)
    {
        super.startAdRequest(contentId);
    }

    /**
     * Records the id so later loads, data cards and shares use it, and broadcasts SEGMENT_ACTION
     * so listeners can update.
     */
    @Override
    public void onNewSegment(String segmentId) {
        LogHelper.debug(TAG, "!!!!!!!TAG:onNewSegment:" + segmentId);
        currentSegmentId = segmentId;

        //send intent to update segment view if on air
        final Intent intent = new Intent(VideoPlayerActivity.SEGMENT_ACTION);
        intent.putExtra("SegmentId", segmentId); //$NON-NLS-1$
        sendBroadcast(intent);
    }

    @Override
    public void onSegmentCleared() {
        // Clearing the id lets the next onTimecodeChanged resolve a segment again.
        currentSegmentId = null;
    }

    /**
     * Called on start and on configuration changes. It drops any detail panel, schedules a resize
     * of the video area, and re-creates the data cards list in the container for the current
     * orientation.
     */
    private void refreshDatacardsLayout()
    {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction myTransaction = fragmentManager.beginTransaction();
        final Fragment datacardsDetailFrag = fragmentManager.findFragmentByTag(DataCardsDetailFragment.getFragmentTag());

        if (datacardsDetailFrag != null) {
            myTransaction.remove(datacardsDetailFrag);
            // The pop is guarded because it can throw IllegalStateException once state has been
            // saved; the removal above still commits.
            try {
                fragmentManager.popBackStack(DataCardsDetailFragment.getFragmentTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException ise) {
                // ignored: popping may fail once the state has been saved
            }
            findViewById(R.id.datacardDetailedFragContainer_landscape).setVisibility(View.GONE);
            findViewById(R.id.datacardDetailedFragContainer).setVisibility(View.GONE);
        }
        // Allowing state loss lets this run after the activity has saved its state.
        myTransaction.commitAllowingStateLoss();

        // relayout..
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                resizeVideoContainers();
            }
        });

        if (isLandscape()) // landscape.
        {
            // The previous list fragment, which may sit in the other orientation's container, is
            // removed first so that the tag lookup in toggleDataCards finds the new one.
            if (dataCardsFragment != null) {
                final FragmentTransaction myTransactionDatacardListFrag = fragmentManager.beginTransaction();
                myTransactionDatacardListFrag.remove(dataCardsFragment);
                myTransactionDatacardListFrag.commitAllowingStateLoss();
            }
            findViewById(R.id.datacardFragContainer).setVisibility(View.GONE);
            findViewById(R.id.datacardFragContainer_landscape).setVisibility(View.VISIBLE);
            dataCardsFragment = DataCardsListFragment.newInstance(currentSegmentId);
            final FragmentTransaction myTransactionDatacardListFrag = fragmentManager.beginTransaction();
            myTransactionDatacardListFrag.add(R.id.datacardFragContainer_landscape, dataCardsFragment,
                    DataCardsListFragment.getScreenName());
            // In landscape the list starts hidden; the menu item or a swipe reveals it through
            // toggleDataCards.
            myTransactionDatacardListFrag.hide(dataCardsFragment);
            myTransactionDatacardListFrag.commitAllowingStateLoss();

            if (dataCardsMenuItem != null) {
                dataCardsMenuItem.setVisible(true);
                // Rebuilding the menu makes onPrepareOptionsMenu apply the same visibility again.
                invalidateOptionsMenu();
            }
            if (upcomingMenuItem != null) {
                upcomingMenuItem.setVisible(false);
                invalidateOptionsMenu();
            }

            // The upcoming drawer is only offered in portrait, so its fragment is detached here.
            hideNextThenLaterDrawer();

        } else { // portrait
            findViewById(R.id.datacardFragContainer_landscape).setVisibility(View.GONE);
            if (dataCardsFragment != null) {
                final FragmentTransaction myTransactionDatacardListFrag = fragmentManager.beginTransaction();
                myTransactionDatacardListFrag.remove(dataCardsFragment);
                myTransactionDatacardListFrag.commitAllowingStateLoss();
            }

            // In portrait the list is added visible below the video.
            dataCardsFragment = DataCardsListFragment.newInstance(currentSegmentId);
            final FragmentTransaction myTransactionDatacardListFrag = fragmentManager.beginTransaction();
            myTransactionDatacardListFrag.add(R.id.datacardFragContainer, dataCardsFragment, DataCardsListFragment.getScreenName());
            myTransactionDatacardListFrag.commitAllowingStateLoss();

            findViewById(R.id.datacardFragContainer).setVisibility(View.VISIBLE);

            if (dataCardsMenuItem != null) {
                dataCardsMenuItem.setVisible(false);
                invalidateOptionsMenu();
            }

            if (upcomingMenuItem != null) {
                upcomingMenuItem.setVisible(true);
                invalidateOptionsMenu();
            }
        }
    }


    /**
     * Removing the player fragment before finishing tears down playback right away. Both the
     * finish broadcast and the player's own close signal end here.
     */
    @Override
    public void onPlayerClosed()
    {

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction myTransaction = fragmentManager.beginTransaction();
        final Fragment videoFrag = fragmentManager.findFragmentByTag("videoFrag");
        if (videoFrag != null)
        {
            myTransaction.remove(videoFrag);
        }

        myTransaction.commitAllowingStateLoss();

        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Stops ticking but keeps countdownSeconds, so onResume's restoreCountdown continues from
        // the same second.
        cancelCountdown();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ACTION);
        // The receiver is registered while paused, so a player started on top, for instance by
        // onVideoSelected, closes this one with its onCreate broadcast. The running activity's
        // onPause completes before the new one's onCreate.
        registerReceiver(finishReceiver, filter);

        castManager.pauseCast();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restarts a countdown that was interrupted by pausing, if one was in progress.
        restoreCountdown();
        castManager.startCast(this, new VideoCastConsumerImpl()
        {
            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched)
            {
                // A cast session that connects while the screen is open takes over playback at
                // once.
                startCastPlayback();
            }
        });
    }

    /**
     * Without a loaded segment there is nothing to hand over, and the local player keeps running.
     * Otherwise the segment is sent to the cast device from the current position and the local
     * screen closes.
     */
    private void startCastPlayback()
    {
        //make sure we have a segment
        if (currentSegment != null)
        {
            final int pos = getVideoPosition();
            castManager.castSegment(this, currentSegment, pos, true);
            finish();
        }
    }

    /**
     * Returns -1 for live streams, the player's current position when the fragment exists, and 0
     * otherwise.
     */
    int getVideoPosition()
    {
        int pos;
        if (isLive)
        {
            pos = -1;
        }
        else
        {
            final VideoNexPlayerBaseFragment videoFragment = (VideoNexPlayerBaseFragment) getSupportFragmentManager().findFragmentByTag("videoFrag");
            if (videoFragment != null)
            {
                pos = videoFragment.getCurrentPosition();
            }
            else
            {
                pos = 0;
            }
        }
        return pos;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as when the activity is destroyed without having been paused. The
            // exception is only logged.
            unregisterReceiver(finishReceiver);
        } catch (IllegalArgumentException iae) {
            //ignore, just log
            LogHelper.warn(TAG, "failed to unregister", iae);
        }
        // Stops the cast manager's work with this activity.
        castManager.stopCast(this);
    }

    @Override
    public void onAdStarted()
    {
        super.onAdStarted();
        // The loading indicator is hidden as soon as the ad begins.
        hideAdLoading();
    }

    @Override
    public void onAdRequestCompleted() {
        super.onAdRequestCompleted();
    }

    /**
     * The loading view may not exist in every layout, so a missing view is skipped.
     */
    public void hideAdLoading()
    {
        final View progressView = findViewById(R.id.ad_loading);
        if (null != progressView)
        {
            progressView.setVisibility(View.GONE);
        }
    }

    public boolean getDatacardsEnabled() {
        return datacardsEnabled;
    }

    public void setDatacardsEnabled(boolean datacardsEnabled) {
        this.datacardsEnabled = datacardsEnabled;
    }

    private boolean isPortrait()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isLandscape()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Rejected before playVideo has enabled interaction, and rejected for positions of -1 or
     * outside the list. A valid choice opens a new related-playlist player, whose onCreate
     * broadcast then closes this one.
     */
    @Override
    public void onVideoSelected(final int positionOfSelectedVideo, final List<Segment> videoList, boolean isLive) {
        if(!getDatacardsEnabled()) {
            toast = Toast.makeText(getApplicationContext(), MessageUtil.getMessage("message_datacards_disabled"), Toast.LENGTH_SHORT);
            toast.show();
        } else if(positionOfSelectedVideo == -1 || videoList == null || positionOfSelectedVideo >= videoList.size()) {
            //this is just safe,just guard against any marginal chances of getting here
            toast = Toast.makeText(getApplicationContext(), getString(R.string.error_no_valid_video), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            final Intent intent = VideoPlayerActivity.newRelatedPlaylistIntent(this, videoList.get(positionOfSelectedVideo).getSegment_id());
            startActivity(intent);
        }
    }

    /**
     * This method sets up the notification in the UI for upcoming video title along with
     * the countdown for the upcoming video and starts the timer for the same
     */
    public void startUpcomingCountdown() {
        final String title;
        if(segmentPlaylist != null && playlistPosition+1 < segmentPlaylist.size()) {
            title = segmentPlaylist.get(playlistPosition+1).getHeadline();
        } else {
            title = null;
        }
        if(title == null) {
            dismissNextVideoFragment();
        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Remove the previous fragment which would be the VideoNexPlayerBaseFragment
                    final Fragment previous = getSupportFragmentManager().findFragmentByTag("videoFrag"); //$NON-NLS-1$
                    final FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                    if(previous != null) {
                        fragTransaction.remove(previous);
                        fragTransaction.commitAllowingStateLoss();
                    }

                    //Add the upcoming video click slate in its place and set up the "counter"
                    notificationContainer = (ViewGroup) findViewById(R.id.videoFragmentContainer);
                    addNextVideoNotification();
                    if (notificationView != null) {
                        headerText = (TextView) notificationView.findViewById(R.id.tv_header);
                        titleText = (TextView) notificationView.findViewById(R.id.tv_title);
                    }
                    if (titleText != null) {
                        titleText.setText(title);
                    }
                    if (headerText != null) {
                        // Example: with countdownSeconds 0 the header shows the label followed by
                        // 5s; after two ticks it shows 3s.
                        headerText.setText(getString(R.string.coming_up_label) + (COUNTDOWN_SECONDS - countdownSeconds) + "s");
                    }
                }
            });

            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            // A non-daemon timer thread does the ticking, and every tick moves onto the UI thread,
            // where the countdown state is read and changed.
            final Timer timer = new Timer(false);
            countdownTimer = timer;
            countdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // countdownSeconds is raised and read on the UI thread only; it is the
                            // only state carried across ticks. A late tick of a replaced timer, or
                            // one after the countdown ended, changes nothing.
                            if (timer != countdownTimer || countdownSeconds < 0) {
                                return;
                            }
                            countdownSeconds++;
                            // With COUNTDOWN_SECONDS 5 the sixth tick gets here. It resets the
                            // count to -1 so restores stop, removes the slate, stops this timer
                            // and loads the next entry.
                            if (notificationContainer != null && notificationView != null && countdownSeconds > COUNTDOWN_SECONDS) {
                                countdownSeconds = -1;
                                notificationContainer.removeAllViews();
                                countdownTimer.cancel();
                                playNextSegment();
                            } else if (headerText != null) {
                                headerText.setText(getString(R.string.coming_up_label) + (COUNTDOWN_SECONDS - countdownSeconds) + "s");
                            }
                        }
                    });

                }
            }, TICK_INTERVAL_MS, TICK_INTERVAL_MS);
        }
    }

    /**
     * Resets the video player's controller when there is no next video to announce.
     */
    private void dismissNextVideoFragment() {
        // The fragment under "videoFrag" is assumed to be the player fragment; when it is absent
        // nothing happens.
        final VideoNexPlayerBaseFragment previous = (VideoNexPlayerBaseFragment)getSupportFragmentManager().findFragmentByTag("videoFrag"); //$NON-NLS-1$
        if(previous != null) {
            previous.onControllerReset();
        }
    }

    /**
     * This method adds the Next Video Notification to the UI.
     */
    private void addNextVideoNotification() {
        if(notificationContainer != null) {
            final Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            // for honeycomb and above, get size directly
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                final Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            }

            if(isPortrait()) {
                final double ratio = 0.5625;
                height = (int)(width * ratio);
            } else {
                //in landscape substract the action bar height
                if(getSupportActionBar() != null) {
                    height -= getSupportActionBar().getHeight();
                }
            }

            // Any earlier slate is taken out first, so repeated restores replace it instead of
            // stacking views.
            notificationView = notificationContainer.findViewById(R.id.v_next_video_notification);
            if(notificationView != null) {
                notificationContainer.removeView(notificationView);
            }
            // Inflated without a parent, so explicit frame layout params are set before it is
            // added.
            notificationView = LayoutInflater.from(this).inflate(R.layout.view_next_video_notification, null);
            final ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            notificationView.setLayoutParams(lp);
            notificationContainer.addView(notificationView);
        }
    }

    /**
     * This method cancels the countdown when pausing the activity
     */
    public void cancelCountdown()
    {
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
        }

    }

    /**
     * This method restores the upcoming countdown
     */
    public void restoreCountdown()
    {
        if(countdownSeconds >= 0L && countdownSeconds <= COUNTDOWN_SECONDS) {
            startUpcomingCountdown();
       }
    }

    /**
     * This method sets the related segment videos playlist
     *
     * @param relatedList -It carries list of segments which are related to the current segment
     */
    private void setRelatedPlaylist(List<Segment> relatedList) {
        segmentPlaylist = VideoPlayListUtil.getSegmentCarriers(relatedList, 0);
        playlistPosition = -1;// the next increment selects the first element
    }

    /**
     * This method clears the current segments video playlist
     */
    private void clearPlaylist() {
        segmentPlaylist = null;
    }
}
