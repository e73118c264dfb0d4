/*
 * Runs a NexPlayer for one stream and acts as the VideoController behind its on-screen controls.
 * onCreate builds a single feed from the arguments, onCreateView adds the controller view, and
 * onActivityCreated opens the player and asks the activity for the pre-roll. Boolean flags
 * (opened, playbackRequested, started, paused, finished) record where playback stands, and both
 * player callbacks and control actions update them. Each player callback is moved to the main
 * thread and dropped if it comes from a player other than the current one.
 */
package com.brivovex.mobile.android.sports120.nexplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivovex.mobile.android.lib.bamnet_services.util.DeviceHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.controller.BaseVideoFeed;
import com.brivovex.mobile.android.sports120.controller.VideoController;
import com.brivovex.mobile.android.sports120.controller.VideoFeed;
import com.brivovex.mobile.android.sports120.extras.Extras;
import com.brivovex.mobile.android.sports120.extras.Midroll;
import com.brivovex.mobile.android.sports120.model.json.segment.Tracking;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;
import com.brivovex.mobile.android.sports120.videoplayer.Sports120VideoControllerView;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;
import com.brivovex.mobile.android.sports120.videoplayer.VideoStatusListener;
import com.lanlaza.nexplayerengine.NexConvivaClient;
import com.lanlaza.nexplayerengine.NexPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Plays one segment's stream with the NexPlayer engine. The pre-roll is requested from the host
 * activity as soon as the view exists, and content starts only when the activity calls
 * startPlayback. Player events go to the host through VideoStatusListener, on the UI thread.
 */
public class VideoNexPlayerBaseFragment extends Fragment implements VideoController, NexPlayer.Listener {

    private static final String TAG = VideoNexPlayerBaseFragment.class.getSimpleName();

    private static final String ARG_URL = "url";
    private static final String ARG_METADATA_KEY = "metaDataKey";
    private static final String ARG_SEGMENT_ID = "segmentId";
    private static final String ARG_TRACKING = "tracking";
    private static final String ARG_IS_LIVE = "isLive";

    /**
     * These times are in milliseconds and are handed to the controls through getHideDelay and
     * getVolumeHideDelay.
     */
    private static final int HIDE_DELAY_MS = 3000;
    private static final int VOLUME_HIDE_DELAY_MS = 1500;
    /**
     * This is the step for skipForward and skipBack. At a position of 4000 ms, a skip back goes to
     * max(0, 4000 - 10000) = 0 rather than -6000.
     */
    private static final int SKIP_MS = 10000;

    private String url;
    private String metaDataKey;
    private String segmentId;
    private boolean isLive;

    private NexPlayer player;
    private Sports120VideoControllerView controllerView;
    private View.OnTouchListener videoTouchListener;
    private VideoStatusListener statusListener;
    /**
     * Bound to the main looper, so runnables posted from player threads run on the UI thread.
     * onDestroy clears it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the one feed built in onCreate. onCreateView reads index 0, so the list must be filled
     * before the view exists.
     */
    private final List<VideoFeed> feeds = new ArrayList<VideoFeed>();

    /**
     * Limits startAdRequest to one call per fragment instance, even if onActivityCreated runs
     * again.
     */
    private boolean adRequestStarted;
    /**
     * Set only in onOpened for the current player. Until then getDuration returns -1,
     * getCurrentPosition returns 0 and seekTo does nothing.
     */
    private boolean opened;
    /**
     * Set by the first startPlayback call and never cleared. play() does nothing until it is set,
     * which stops the controls from starting content during the pre-roll.
     */
    private boolean playbackRequested;
    /**
     * Together with paused and finished this gives isPlaying: the video counts as playing when it
     * is started, not paused and not finished.
     */
    private boolean started;
    private boolean paused;
    private boolean finished;
    private boolean seeking;
    /**
     * Records whether onPause paused a playing video, so onResume resumes only a video that
     * onPause itself paused.
     */
    private boolean resumeOnStart;
    /**
     * The last segment id seen in the stream metadata. The same id repeated in later frames
     * therefore raises onNewSegment only once.
     */
    private String lastSegmentId;

    /**
     * All five values go in the arguments Bundle, so onCreate can read them back when the fragment
     * is recreated.
     */
    public static VideoNexPlayerBaseFragment newInstance(String url, String metaDataKey, String segmentId,
            ArrayList<Tracking> tracking, boolean isLive) {
        final VideoNexPlayerBaseFragment fragment = new VideoNexPlayerBaseFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_METADATA_KEY, metaDataKey);
        args.putString(ARG_SEGMENT_ID, segmentId);
        args.putParcelableArrayList(ARG_TRACKING, tracking);
        args.putBoolean(ARG_IS_LIVE, isLive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // VideoStatusListener. Every player event is reported through this reference.
        statusListener = (VideoStatusListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        url = args.getString(ARG_URL);
        metaDataKey = args.getString(ARG_METADATA_KEY);
        segmentId = args.getString(ARG_SEGMENT_ID);
        isLive = args.getBoolean(ARG_IS_LIVE);

        // One BaseVideoFeed describes this segment to the controller view. A live stream gets a
        // null media state; anything else gets "MEDIA_ARCHIVE".
        final BaseVideoFeed feed = new BaseVideoFeed();
        feed.setResourceId(R.drawable.icon);
        feed.setStation(getString(R.string.app_name));
        feed.setContentId(segmentId);
        feed.setPlaybackScenario(getString(R.string.playbackScenario_mobile));
        feed.setMediaState(isLive ? null : "MEDIA_ARCHIVE");
        feeds.add(feed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every touch goes to the host's swipe listener before the controls handle it.
        final FrameLayout root = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // The listener's return value is ignored, so it cannot consume the event;
                // super.dispatchTouchEvent still runs for every touch.
                if (videoTouchListener != null) {
                    videoTouchListener.onTouch(this, event);
                }
                return super.dispatchTouchEvent(event);
            }
        };
        // The controls show the play button until content starts. onViewAttached later picks the
        // buttons from isPlaying.
        controllerView = new Sports120VideoControllerView(getActivity());
        controllerView.setController(this);
        controllerView.setSelectedItem(feeds.get(0), 0);
        controllerView.showPlayButton();
        root.addView(controllerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If onActivityCreated runs again for the same instance, the open player is kept rather
        // than a second one being opened. Opening before the ad request lets the stream load while
        // the pre-roll plays, so startPlayback can start at once if onOpened has already arrived.
        if (player == null) {
            openPlayer();
        }
        if (!adRequestStarted) {
            adRequestStarted = true;
            // The activity plays the pre-roll, if any, and then calls startPlayback.
            ((VideoPlayerActivity) getActivity()).startAdRequest(segmentId);
        }
    }

    private void openPlayer() {
        // The listener is set before open so that callbacks raised by opening reach this fragment.
        player = new NexPlayer();
        player.setListener(this);

        final NexConvivaClient convivaClient = new NexConvivaClient();
        convivaClient.setProperty(NexConvivaClient.CONVIVA_PROPERTY.STR_CUSTOMER_KEY, getString(R.string.conviva_customer_key));
        // The asset name is the segment id when there is one and the stream URL otherwise. The CDN
        // name is the host part of the URL, which Uri.getHost returns as null for a URL without a
        // host.
        convivaClient.setProperty(NexConvivaClient.CONVIVA_PROPERTY.STR_ASSET_NAME, segmentId != null ? segmentId : url);
        convivaClient.setProperty(NexConvivaClient.CONVIVA_PROPERTY.STR_PLAYER_NAME, getString(R.string.app_name));
        convivaClient.setProperty(NexConvivaClient.CONVIVA_PROPERTY.STR_CDN_NAME, Uri.parse(url).getHost());
        convivaClient.setProperty(NexConvivaClient.CONVIVA_PROPERTY.STR_VIEWER_ID, DeviceHelper.getDeviceUuid());
        convivaClient.setProperty(NexConvivaClient.CONVIVA_PROPERTY.BOOL_IS_LIVE, isLive);
        player.addClient(convivaClient);

        // The stream URL is chosen once, here, so later changes to the extras do not affect a
        // player that is already open.
        player.open(getActivity(), getStreamUrl());
    }

    /**
     * Live streams get their mid-rolls stitched in when the extras hold a stitcher; everything else
     * plays the segment's own URL.
     */
    private String getStreamUrl() {
        final Extras extras = ExtrasHelper.getExtras();
        final Midroll midroll = extras != null ? extras.getMidroll() : null;
        // Only a live stream with both a midroll section and a stitcher in the extras takes this
        // path. A new random UUID is generated on each call. Any exception from building the URL
        // falls through to the plain segment URL.
        if (isLive && midroll != null && midroll.getStitcher() != null) {
            try {
                return midroll.getStitcher().toUrl(UUID.randomUUID().toString(), url).toString();
            } catch (Exception e) {
                LogHelper.error(TAG, "stitched url failed, playing the stream without mid-rolls", e);
            }
        }
        return url;
    }

    /**
     * Read on every touch in the root view's dispatchTouchEvent; null means no listener.
     */
    public void setVideoTouchListener(View.OnTouchListener listener) {
        videoTouchListener = listener;
    }

    /**
     * Starts the content; called by the activity once the pre-roll is over. When the stream is not
     * open yet, it starts as soon as it is.
     */
    public void startPlayback() {
        // Setting playbackRequested before the check records a call that comes in before onOpened,
        // and onOpened then calls this method again. For example, if the pre-roll ends first, this
        // call only sets the flag; when the stream opens, onOpened sets opened and calls back
        // here, which starts the player. The started check makes a second call during playback do
        // nothing.
        playbackRequested = true;
        if (opened && !started) {
            started = true;
            paused = false;
            finished = false;
            // A live stream starts at its live edge.
            player.start(isLive ? -1 : 0);
            controllerView.updatePlaybackButtons();
        }
    }

    /**
     * Puts the controls back in their start state after the last video of the playlist ended.
     */
    public void onControllerReset() {
        // controllerView is null until onCreateView runs, so a reset before then does nothing.
        if (controllerView != null) {
            controllerView.resetPlayButtons();
            controllerView.setPlaybackProgress(0);
            controllerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A video that the user had paused is not playing, so it stays paused after onResume. The
        // paused flag is not changed here, so the controls still treat the video as playing while
        // the fragment is paused.
        resumeOnStart = isPlaying();
        if (resumeOnStart) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeOnStart) {
            resumeOnStart = false;
            player.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the queued runnables keeps posted player events from running after release.
        // Setting player to null makes any late callback fail the player != nexPlayer check.
        mainHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Runs the runnable at once on the main thread and posts it to mainHandler otherwise, so the
     * player callbacks change the flags only on the main thread.
     */
    private void onUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    // NexPlayer events

    @Override
    public void onOpened(final NexPlayer nexPlayer) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignores events from a player that has been released or replaced; after
                // onDestroy, player is null and matches no event source.
                if (player != nexPlayer) {
                    return;
                }
                opened = true;
                if (controllerView != null) {
                    // The controller is set again now that opened is true, so for a non-live
                    // stream getDuration no longer returns -1.
                    controllerView.setController(VideoNexPlayerBaseFragment.this);
                }
                if (playbackRequested) {
                    startPlayback();
                }
            }
        });
    }

    @Override
    public void onStateChanged(NexPlayer nexPlayer, NexPlayer.State oldState, NexPlayer.State newState) {
    }

    @Override
    public void onTime(NexPlayer nexPlayer, int positionMs) {
    }

    @Override
    public void onCompleted(final NexPlayer nexPlayer) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (player != nexPlayer) {
                    return;
                }
                // Setting finished and clearing started sends the next play() down the restart
                // path, so a finished non-live video starts again from 0.
                finished = true;
                started = false;
                if (controllerView != null) {
                    controllerView.showPlayButton();
                }
                statusListener.onVideoCompleted();
            }
        });
    }

    @Override
    public void onError(final NexPlayer nexPlayer, final NexPlayer.NexErrorCode errorCode) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (player != nexPlayer) {
                    return;
                }
                // An error only logs and tells the host the player closed; the playback flags are
                // left as they were.
                LogHelper.error(TAG, "playback error: " + errorCode.getDesc());
                statusListener.onPlayerClosed();
            }
        });
    }

    /**
     * ID3 frames of the stream: the segment id under the metadata key and the stream timecode.
     */
    @Override
    public void onTimedMetadata(final NexPlayer nexPlayer, final String owner, final byte[] data) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // Frames with no data are ignored. A null owner matches neither branch below.
                if (player != nexPlayer || data == null) {
                    return;
                }
                if (owner != null && owner.equals(metaDataKey)) {
                    // The bytes are decoded with the platform default charset and trimmed. A frame
                    // holding only spaces becomes "" and clears the segment, and it also resets
                    // lastSegmentId, so the next id is reported even if it equals the one before.
                    // The id "X1" arriving twice in a row is reported once.
                    final String id = new String(data).trim();
                    if (id.length() == 0) {
                        lastSegmentId = null;
                        statusListener.onSegmentCleared();
                    } else if (!id.equals(lastSegmentId)) {
                        lastSegmentId = id;
                        statusListener.onNewSegment(id);
                    }
                } else if (TimeCodeUtil.TIMECODE_SCHEME_ID.equals(owner)) {
                    // TimeCodeUtil turns the frame into a timecode string. A null result means
                    // nothing is reported.
                    final String timecode = TimeCodeUtil.parseTimecode(data);
                    if (timecode != null) {
                        statusListener.onTimecodeChanged(timecode);
                    }
                }
            }
        });
    }

    // VideoController

    @Override
    public void loadFeed(VideoFeed feed) {
        // Passes straight to selectFeed, which only logs, so loading a feed never restarts
        // playback.
        selectFeed(feed);
    }

    @Override
    public List<VideoFeed> getFeeds() {
        return feeds;
    }

    /**
     * The segment has one feed, so choosing it again keeps playing.
     */
    @Override
    public void selectFeed(VideoFeed feed) {
        LogHelper.debug(TAG, "feed selected: " + feed);
    }

    @Override
    public String[] getChapters() {
        // The stream has no chapters, so the controls get an empty array.
        return new String[0];
    }

    @Override
    public int getVideoWidth() {
        // The width of the fragment's view, which is 0 before the view exists and before it is
        // laid out.
        return getView() != null ? getView().getWidth() : 0;
    }

    @Override
    public void next() {
        // next and previous map to skips of SKIP_MS in the stream, not to other feeds.
        skipForward();
    }

    @Override
    public void previous() {
        skipBack();
    }

    @Override
    public void skipForward() {
        // The target is not clamped to the duration. seekTo ignores it entirely for live streams
        // or before the stream is open.
        seekTo(getCurrentPosition() + SKIP_MS);
    }

    @Override
    public void skipBack() {
        seekTo(Math.max(0, getCurrentPosition() - SKIP_MS));
    }

    /**
     * The controls set the volume of the music stream themselves.
     */
    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public void setVolume(int volume) {
    }

    /**
     * Restarts a finished or stopped video, or resumes a paused one; nothing before the pre-roll
     * is over.
     */
    @Override
    public void play() {
        // Does nothing until startPlayback has been called once, that is, until the pre-roll is
        // over.
        if (!playbackRequested) {
            return;
        }
        // A finished or stopped video goes through startPlayback again, which is why started is
        // cleared first; without that, startPlayback's started check would skip the restart. A
        // paused video is resumed where it stopped.
        if (finished || !started) {
            started = false;
            startPlayback();
        } else if (paused) {
            paused = false;
            player.resume();
            controllerView.updatePlaybackButtons();
            statusListener.onVideoResumed();
        }
    }

    @Override
    public void pause() {
        // Only a playing video is paused; pausing again, or pausing before start, reports nothing
        // to the host.
        if (isPlaying()) {
            paused = true;
            player.pause();
            controllerView.showPlayButton();
            statusListener.onVideoPaused();
        }
    }

    @Override
    public void stop() {
        // stop() leaves finished as it is and clears started, so play() afterwards restarts from
        // the beginning.
        if (started) {
            started = false;
            paused = false;
            player.stop();
            controllerView.showPlayButton();
            statusListener.onVideoStopped();
        }
    }

    @Override
    public boolean isPlaying() {
        return started && !paused && !finished;
    }

    @Override
    public boolean isBuffering() {
        // True between the first startPlayback call and onOpened, when content has been asked for
        // but the stream is not open yet. isLoading is true for the whole time before opening.
        return playbackRequested && !opened;
    }

    @Override
    public boolean isLoading() {
        return !opened;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    /**
     * -1 while unknown and for live streams.
     */
    @Override
    public int getDuration() {
        // For example, a non-live video that is open reports the player's duration, and a live
        // stream always reports -1.
        return opened && !isLive ? player.getDuration() : -1;
    }

    @Override
    public int getPosition() {
        return getCurrentPosition();
    }

    @Override
    public int getBufferedPosition() {
        return getCurrentPosition();
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 before the stream opens and after onDestroy has released the player.
        return player != null && opened ? player.getCurrentPosition() : 0;
    }

    @Override
    public boolean isSeeking() {
        return seeking;
    }

    @Override
    public void seekTo(int ms) {
        // seeking is true only while the player.seekTo call runs. Live streams and unopened
        // players ignore the seek.
        if (opened && !isLive) {
            seeking = true;
            player.seekTo(ms);
            seeking = false;
        }
    }

    /**
     * The streams carry no caption track; the controls keep the choice in the preferences.
     */
    @Override
    public void setClosedCaptionsEnabled(boolean enabled) {
    }

    @Override
    public int getHideDelay() {
        return HIDE_DELAY_MS;
    }

    @Override
    public int getVolumeHideDelay() {
        return VOLUME_HIDE_DELAY_MS;
    }

    @Override
    public boolean isProgressVisible() {
        // Live streams hide the progress bar and the duration, which matches getDuration returning
        // -1 for them.
        return !isLive;
    }

    @Override
    public boolean isDurationVisible() {
        return !isLive;
    }

    @Override
    public void onViewAttached() {
        // Picks the buttons from isPlaying, so a view attached during playback shows the playing
        // controls instead of the play button.
        if (isPlaying()) {
            controllerView.updatePlaybackButtons();
        } else {
            controllerView.showPlayButton();
        }
    }

    @Override
    public void onControlsShown() {
    }

    @Override
    public void onControlsHidden() {
    }
}
