/*
 * Builds a playback control overlay for a video. It inflates the control layout and wires buttons,
 * a seek bar, a volume bar and a feed spinner, forwarding user actions to a VideoController given
 * through setController. The controller also feeds state back: its duration, position, feeds and
 * hide delays drive the labels and a refresh loop that repeats every 500 ms. Two runnables on one
 * Handler drive what is shown: updateRunnable refreshes progress, and hideRunnable hides the
 * overlay, and in full screen the system bars too. Touches, key presses and drags reschedule
 * hideRunnable. setController and setFullScreen must run before the view is attached, since
 * onAttachedToWindow uses both.
 */
package com.brivovex.mobile.android.sports120.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoControllerView extends RelativeLayout {

	public enum VideoType {
		ARCHIVE, LIVE, HIGHLIGHT
	}

	/**
	 * False while the user drags the seek bar, so the refresh loop and setPlaybackProgress leave
	 * the thumb where the finger put it.
	 */
	boolean progressUpdating = true;
	/**
	 * Fetched in onAttachedToWindow; the volume listener, key handling and mute toggle all use it,
	 * so they rely on the view having been attached.
	 */
	AudioManager audioManager;

	private boolean fullScreen;
	private VideoType videoType;
	private ViewConfiguration viewConfiguration;
	private View root;
	private View seekContainer;
	private ViewGroup topControls;
	private View stopButton;
	private View pauseButton;
	private View playButton;
	private TextView closedCaptionButton;
	private TextView progressText;
	private TextView durationText;
	private SeekBar seekBar;

	private ImageView feedImage;
	private Spinner feedSpinner;
	private ImageView audioImage;
	private SeekBar volumeSeekBar;

	private VideoController controller;
	private Handler handler = new Handler();
	/**
	 * Position chosen by dragging the seek bar and applied on release; -1 means no seek is
	 * pending.
	 */
	private int pendingSeek = -1;
	/**
	 * Volume saved by the mute toggle; -1 means not muted. Example: muting at volume 7 stores 7
	 * and sets the stream to 0, and the next tap restores 7 and resets this to -1.
	 */
	private int savedVolume = -1;

	private final SharedPreferences preferences;

	/**
	 * Read once at construction, only to colour the caption button; later toggles read the
	 * preference directly.
	 */
	private final boolean closedCaptionsEnabled;
	
	/**
	 * Shared by formatTime, which clears the builder before each format because the Formatter
	 * appends to it.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;

	public VideoControllerView(Context context) {
		this(context, null, 0);
	}

	public VideoControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_controller, this);

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		closedCaptionsEnabled = isClosedCaptionsEnabled();

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekContainer = findViewById(R.id.seekContainer);
		topControls = (ViewGroup) findViewById(R.id.top_controls);
		stopButton = findViewById(R.id.stop);
		pauseButton = findViewById(R.id.pause);
		playButton = findViewById(R.id.play);
		closedCaptionButton = (TextView) findViewById(R.id.closedCaption);
		progressText = (TextView) findViewById(R.id.progress);
		durationText = (TextView) findViewById(R.id.duration);
		root = findViewById(R.id.root);
		feedImage = (ImageView) findViewById(R.id.feedImage);
		feedSpinner = (Spinner) findViewById(R.id.spinner);
		audioImage = (ImageView) findViewById(R.id.audio_image);
		volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_volume);
		RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		int statusBarHeight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			statusBarHeight = getStatusBarHeight();
		}

		// Top padding equals the status bar height so the controls are not drawn under the bar;
		// below Honeycomb it stays 0.
		root.setPadding(root.getLeft(), statusBarHeight, root.getRight(),
				root.getBottom());
		// Lets the view take focus in touch mode, so the volume keys handled in onKeyDown can
		// reach it.
		setFocusableInTouchMode(true);

		stopButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		pauseButton.setOnClickListener(clickListener);
		closedCaptionButton.setOnClickListener(clickListener);
		setCCIconTextColor(closedCaptionsEnabled);

		audioImage.setOnClickListener(clickListener);

		setBackgroundDrawable(new BitmapDrawable());
		viewConfiguration = ViewConfiguration.get(context);
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Dragging has ended: resume progress updates, restart the hide timer cancelled
				// while dragging, then seek once to the last dragged position.
				progressUpdating = true;
				handler.postDelayed(hideRunnable, controller.getHideDelay());
				if (pendingSeek != -1) {
					controller.seekTo(pendingSeek);
					pendingSeek = -1;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				progressUpdating = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags record a seek, because setProgress from the refresh loop also
				// fires this callback with fromUser false.
				if (fromUser) {
					pendingSeek = progress;
					handler.removeCallbacks(hideRunnable);
				}
			}
		});

		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handler.postDelayed(hideRunnable, controller.getHideDelay());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeCallbacks(hideRunnable);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Programmatic setProgress calls from the volume keys, the mute toggle and attach
				// skip changing the volume but still refresh the icon below.
				if (fromUser) {
					handler.removeCallbacks(hideRunnable);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

				}
				// A progress of 0 shows the muted icon, whether it came from a drag or from the
				// mute toggle.
				if (progress == 0) {
					audioImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_vc_muted));
				} else {
					audioImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_vc_volume));
				}
			}
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActivityWindow().getDecorView()
					.setOnSystemUiVisibilityChangeListener(null);
		} else {
			getActivityWindow().getDecorView().setOnTouchListener(null);
		}
		// Both runnables are removed so neither touches the views or the controller after detach;
		// updateRunnable would otherwise keep reposting itself.
		handler.removeCallbacks(updateRunnable);
		handler.removeCallbacks(hideRunnable);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Regaining focus restarts the hide timer; losing focus cancels any pending hide.
		if (hasWindowFocus) {
			handler.postDelayed(hideRunnable, controller.getHideDelay());
		} else {
			handler.removeCallbacks(hideRunnable);
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status bar dimension by name and returns 0 when the resource is
		// absent.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
 
		audioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);

		OnTouchListener onTouchListener = new OnTouchListener() {

			// Pointer position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
			float downX, downY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean usedMotion = true;
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//record the X / Y from the actionDown
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:

					//get the difference from the X / Y positions from the actionDown event
					float diffX = Math.abs(downX - event.getX());
					float diffY = Math.abs(downY - event.getY());
					
					//are we close enough to the beginning point to take an action here?
					int slop = viewConfiguration.getScaledTouchSlop();
					
					LogHelper.debug("videocontrollerview", "diffX:" + diffX);
					LogHelper.debug("videocontrollerview", "diffY:" + diffY);
					LogHelper.debug("videocontrollerview", "slop:" + slop);
					
					// A tap or drag on hidden controls shows them and starts the hide timer; a tap
					// on shown controls hides them at once. Example: with a slop of 16 px, a 30 px
					// horizontal drag leaves shown controls as they are.
					if (root.getVisibility() != View.VISIBLE) {
						root.setVisibility(View.VISIBLE);
						controller.onControlsShown();
						if (fullScreen) {
							setSystemUiShown(true);
						}
						LogHelper.debug("videocontrollerview", "enter post delayed");
						handler.postDelayed(hideRunnable,
								controller.getHideDelay());
					} else if (!(diffX > slop) && !(diffY > slop)
							&& root.getVisibility() == View.VISIBLE) {
						LogHelper.debug("videocontrollerview", "enter post");
						handler.removeCallbacks(hideRunnable);
						handler.post(hideRunnable);
					}
					
					break;
				default:
					// Other actions return false; returning true for ACTION_DOWN is what lets this
					// listener receive the later ACTION_UP.
					usedMotion = false;
				}

				return usedMotion;
			}
		};

		if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						
			getActivityWindow()
					.getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(
										int visibility) {
									boolean navigationHidden = ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

									// When the navigation bar is no longer hidden, the controls
									// are shown and a hide is scheduled.
									if (!navigationHidden) {
										showAndScheduleHide();
										root.setVisibility(View.VISIBLE);
										controller.onControlsShown();
									}
								}
							});
		}

		setOnTouchListener(onTouchListener);

		// Hides the controls 400 ms after attach, regardless of the controller's hide delay.
		handler.postDelayed(hideRunnable, 400);

		feedSpinner.setAdapter(new BaseAdapter() {

			@Override
			public Object getItem(int position) {
				return getFeed(position);
			}

			@Override
			public int getCount() {
				// Count and items are read from the controller's feed list on each call.
				return controller.getFeeds().size();
			}

			public VideoFeed getFeed(int position) {
				return controller.getFeeds().get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every item reports id 0, so selection works by position only.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row when one is given; false here and true in
				// getDropDownView let one FeedItemView class serve both the closed spinner and its
				// list.
				FeedItemView feedView = (FeedItemView) convertView;
				if (feedView == null) {
					feedView = new FeedItemView(parent.getContext());
				}
				feedView.setFeed(false, getFeed(position));
				return feedView;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				FeedItemView feedView = (FeedItemView) convertView;
				if (feedView == null) {
					feedView = new FeedItemView(parent.getContext());
				}
				feedView.setFeed(true, getFeed(position));
				return feedView;
			}
		});

		feedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			boolean isFirstSelection = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				VideoFeed feed = (VideoFeed) parent.getItemAtPosition(position);
				// The first callback, raised for the spinner's initial selection, only sets the
				// icon and ignores icon errors; it neither hides the controls nor calls
				// selectFeed.
				if (isFirstSelection) {
					isFirstSelection = false;
					try {
						feedImage.setImageDrawable(getResources().getDrawable(
								feed.getIconResId()));
					} catch (Exception ex) {
						// eat error
					}
				} else {
					// Later selections hide the controls and show the feed icon, falling back to
					// the app icon when loading fails, then hand the feed to the controller.
					handler.post(hideRunnable);
					try {
						feedImage.setImageDrawable(getResources().getDrawable(
								feed.getIconResId()));
					} catch (Exception ex) {
						feedImage.setImageDrawable(getResources().getDrawable(
								R.drawable.icon));
					}
					controller.selectFeed(feed);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The volume bar's range and position mirror the music stream, so its progress equals the
		// stream's volume index.
		volumeSeekBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));

		controller.onViewAttached();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// dif is the direction passed to adjustStreamVolume: 1 raises by one step and -1 lowers by
		// one. Other keys leave it 0 and fall through to the default handling.
		int dif = 0;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			dif = 1;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			dif = -1;
		}

		if (dif != 0) {

			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, dif, 0);
			// Reads the volume back from the stream, so the bar matches it even when the stream is
			// already at its limit.
			volumeSeekBar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
			if (fullScreen) {
				
				// In full screen, showing the controls is posted to the handler and also rewrites
				// the decor view's system UI flags.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							int uiOptions = getActivityWindow()
									.getDecorView().getSystemUiVisibility();
							int showNav = uiOptions
									& View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
							showNav &= View.SYSTEM_UI_FLAG_FULLSCREEN;
							getActivityWindow().getDecorView()
									.setSystemUiVisibility(showNav);
						}
						root.setVisibility(View.VISIBLE);
						controller.onControlsShown();
					}

				});
			} else {
				root.setVisibility(View.VISIBLE);
				controller.onControlsShown();
			}
			handler.removeCallbacks(hideRunnable);
			// Volume changes restart the timer with the controller's volume hide delay instead of
			// the normal one.
			handler.postDelayed(hideRunnable, controller.getVolumeHideDelay());
			// Returning true consumes the volume key, so the default handling does not also run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so the child buttons and bars get their touches first.
		return false;
	}

	/**
	 * Hides the inner root rather than this layout, hides the system bars too in full screen, then
	 * notifies the controller.
	 */
	Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			if (fullScreen) {
				setSystemUiShown(false);
			}
			root.setVisibility(View.INVISIBLE);
			controller.onControlsHidden();
		}
	};
	
	/**
	 * Refreshes both time labels every 500 ms and reposts itself until it is removed in
	 * updateControllerState or onDetachedFromWindow. The seek bar moves only when the user is not
	 * dragging and the controller is not seeking.
	 */
	Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			
			progressText.setText(formatTime(controller.getCurrentPosition()));
			durationText.setText(formatTime(controller.getDuration()));
			
			if (progressUpdating && !controller.isSeeking()) {
				seekBar.setMax(controller.getDuration());
				seekBar.setProgress(controller.getCurrentPosition());
			}
			
			handler.postDelayed(updateRunnable, 500);

		}
	};
	
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before setController has been called do nothing.
            if (controller != null) {
                if (v == stopButton) {
                    controller.stop();
                } else if (v == playButton) {
                    controller.play();
                } else if (v == pauseButton) {
                    controller.pause();
                } else if (v == closedCaptionButton) {
                    // Flips the stored preference and passes the resulting value to the
                    // controller.
                    boolean enabled = toggleClosedCaptions();
                    controller.setClosedCaptionsEnabled(enabled);
                } else if (v == audioImage) {
                    
                    // After unmuting, the bar shows the restored volume; after muting, it shows 0.
                    int volume = 0;
                    
                    if (savedVolume != -1) {
                        volume = savedVolume;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                        savedVolume = -1;
                    } else {
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }
                    
                    volumeSeekBar.setProgress(volume);
                }
            }
        }
    };

	/**
	 * Takes milliseconds. Example: 3,725,000 gives 3725 s, split into 1 h, 2 min and 5 s, so
	 * "1:02:05"; 65,000 gives "01:05" because hours are 0.
	 */
	private String formatTime(int duration) {
		int seconds = duration / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		seconds = seconds % 60;
		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		}
		return formatter.format("%02d:%02d", minutes, seconds).toString();
	}

	private Window getActivityWindow() {
		// Requires the view to be created with an Activity context; with any other context this
		// cast fails.
		Activity activity = (Activity) getContext();
		return activity.getWindow();
	}

	/**
	 * Shows or hides only the inner root, leaving this layout's own visibility unchanged, and
	 * notifies the controller.
	 */
	@Override
	public void setVisibility(int visibility) {
		root.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			controller.onControlsShown();
		} else {
			controller.onControlsHidden();
		}
	}

	public void setSeekBarMax(int videoDurationMillis) {
		seekBar.setMax(videoDurationMillis);
	}

	public void setPlaybackProgress(int currentPosition) {
		// Ignored while the bar is off screen, during a drag, or while the controller is seeking.
		if (seekBar.isShown() && progressUpdating && !controller.isSeeking()) {
			seekBar.setProgress(currentPosition);
		}
	}

	public void updatePlaybackButtons() {
		// ARCHIVE and HIGHLIGHT get a pause button, while LIVE or an unset type gets a stop
		// button; play is hidden in both cases.
		if (videoType == VideoType.ARCHIVE || videoType == VideoType.HIGHLIGHT) {
			pauseButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
		} else {
			stopButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
		playButton.setVisibility(View.GONE);
	}

	public void showPlayButton() {
		stopButton.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
	}

	public void resetPlayButtons() {
		stopButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
	}


	public void setCCIconTextColor(boolean enabled) {
		if (enabled) {
			closedCaptionButton.setTextColor(getResources().getColor(
					R.color.videoControllerSelectedTextColor));
		} else {
			closedCaptionButton.setTextColor(getResources().getColor(
					R.color.videoControllerDisabledTextColor));
		}
		// The tag records the state shown on the button as a Boolean.
		closedCaptionButton.setTag(enabled);
	}
	
    /**
     * Must be called before the view is attached, because onAttachedToWindow and the hide timers
     * call the controller without a null check. Returns this for chaining.
     */
    public VideoControllerView setController(VideoController controller) {
        this.controller = controller;
        updateControllerState();
        return this;
	}

    private void updateControllerState() {
    	// A duration of -1 means unknown. In that case the seek max is kept and both time labels
    	// are hidden, whatever the visibility flags below say.
    	if (controller.getDuration() != -1) {
             seekBar.setMax(controller.getDuration());
    	}
	
        int durControls = controller.getDuration() == -1 ? View.GONE : View.VISIBLE;
        progressText.setVisibility(durControls);
        durationText.setVisibility(durControls);
        
        if (!controller.isProgressVisible()) {
        	progressText.setVisibility(View.GONE);
        } else {
        	progressText.setVisibility(durControls);
        }
        
        if (!controller.isDurationVisible()) {
        	durationText.setVisibility(View.GONE);
        } else {
        	durationText.setVisibility(durControls);
        }
        
        // The spinner can only be used with more than one feed; with one feed or none it loses its
        // background and is disabled.
        if(controller.getFeeds().size() > 1) {
            feedSpinner.setBackgroundResource(R.drawable.spinner_ab_default);
            feedSpinner.setEnabled(true);
        } else {
            feedSpinner.setBackgroundDrawable(null);
            feedSpinner.setEnabled(false);
            
        }
        
        // Live streams hide the whole seek area.
        if (VideoType.LIVE == videoType) {
        	seekContainer.setVisibility(View.GONE);
        } else {
        	seekContainer.setVisibility(View.VISIBLE);
        }
    	
        // Removing first keeps a single refresh loop when this runs again from setVideoType or
        // setController.
        handler.removeCallbacks(updateRunnable);
		handler.postDelayed(updateRunnable, 500);
        
	}

	/**
	 * Also reruns updateControllerState, which reads the controller, so setController must be
	 * called first.
	 */
	public VideoControllerView setVideoType(VideoType type) {
        videoType = type;
        updateControllerState();
        return this;
	}

	/**
	 * Only stored here; onAttachedToWindow and onDetachedFromWindow read it to choose the system
	 * UI listener, so it must be set before attach. Turning it off hides the top controls, but
	 * turning it on does not show them.
	 */
	public VideoControllerView setFullScreen(boolean fullscreen) {
		fullScreen = fullscreen;
		
		if (!fullScreen) {
			topControls.setVisibility(View.INVISIBLE);
		}
		
		return this;
	}


	public void showAndScheduleHide() {

		// Forcing not-fullscreen keeps the status bar visible while the controls are up; in full
		// screen, hideRunnable clears the flag through setSystemUiShown(false).
		getActivityWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, controller.getHideDelay());
	}

	public void setSystemUiShown(boolean shown) {
		if (shown) {
			// leave fullscreen so the status bar is shown
			getActivityWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivityWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			// hide status and navigation bars and go fullscreen
			getActivityWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActivityWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
			getActivityWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Maps the feed to ARCHIVE or LIVE only, never HIGHLIGHT, and refreshes the controls through
	 * setVideoType.
	 */
	public void setSelectedItem(VideoFeed feed, int position) {
		feedSpinner.setSelection(position);
		setVideoType(feed.isArchive() ? VideoType.ARCHIVE : VideoType.LIVE);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}
	
	public boolean isClosedCaptionsEnabled() {
		// Captions default to off when the preference has not been written.
		return preferences.getBoolean("enableCC", false);
	}
	
	public void setClosedCaptionsEnabled(boolean enabled) {
		// commit writes synchronously, so the read in toggleClosedCaptions sees the new value.
		preferences.edit().putBoolean("enableCC", enabled).commit();
		setCCIconTextColor(enabled);
	}
	
	public boolean toggleClosedCaptions() {
		// Returns the value read back after the write.
		setClosedCaptionsEnabled(!isClosedCaptionsEnabled());
		return isClosedCaptionsEnabled();
	}

}
