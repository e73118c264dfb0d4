/*
 * Declares the playback operations a video player controller must provide: feed loading and
 * selection, transport and seek, volume and captions, state queries, and hooks for when controls
 * are shown or hidden. Feeds pass through it as VideoFeed, the type that BaseVideoFeed implements
 * and FeedItemView draws.
 */
package com.brivovex.mobile.android.sports120.controller;

import java.util.List;

public interface VideoController {
	
	public void loadFeed(VideoFeed feed);
	/**
	 * These are the feeds a caller can pass to selectFeed or loadFeed.
	 */
	public List<VideoFeed> getFeeds();
	
	public String[] getChapters();
	public int getVideoWidth();
	
	public void next();
	public void previous();
	public void skipForward();
	public void skipBack();
	public void setMuted(boolean muted);

	public void setVolume(int volume);
	
	public void play();
	public void pause();
	
	public boolean isPlaying();
	public boolean isBuffering();
	public boolean isLoading();
	public boolean isFinished();
	/**
	 * Durations and positions are plain ints in milliseconds, the unit seekTo takes.
	 */
	public int getDuration();
	public int getPosition();
	public int getBufferedPosition();
	public int getCurrentPosition();
	public boolean isSeeking();
	
	/**
	 * The value is in milliseconds, the same unit as the position getters.
	 */
	public void seekTo(final int ms);
	
	public void stop();

	public void selectFeed(VideoFeed feed);
	public void setClosedCaptionsEnabled(boolean enabled);

	/**
	 * Delays in milliseconds before the controls hide again.
	 */
	public int getHideDelay();
	public int getVolumeHideDelay();

	public boolean isProgressVisible();
	public boolean isDurationVisible();

	/**
	 * These three hooks are the controller's lifecycle callbacks, so implementations receive the
	 * view's attach event and each change in control visibility.
	 */
	public void onViewAttached();
	public void onControlsShown();
	public void onControlsHidden();
}
