/*
 * Shows a video view sized to the screen width at 16:9 and plays a fixed remote clip in it.
 * Horizontal swipes on the fragment's view become onSwipe calls on the host activity, with the
 * direction left or right. The host must implement GestureHandler, which onAttach checks before
 * onCreateView installs the swipe listener.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.UpdatableFragmentInterface;
import com.brivovex.mobile.android.sports120.datacards.GestureHandler;
import com.brivovex.mobile.android.sports120.util.OnSwipeTouchListener;

public class VideoPlayerFragment extends Fragment implements UpdatableFragmentInterface {

	public static final String TAG = "VideoPlayerFragment";
	
	public static final String DIRECTION_LEFT = "left";
	public static final String DIRECTION_RIGHT = "right";
	
	
	GestureHandler gestureHandler;
	VideoView videoView;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
        	// A host of any other type makes the cast throw, and the fragment fails with
        	// IllegalArgumentException when attached.
        	gestureHandler = (GestureHandler) activity;
        } catch (Exception e) 
        {
            throw new IllegalArgumentException("Container class must implement GestureHandler interface");
        }
    }

	@Override
	public void updateFragment()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.frag_videoplayer, container, false);	
		
		videoView = (VideoView)view.findViewById(R.id.videoView);
		
		resizeVideoView();
		
		// LEFT_RIGHT_SWIPE with DEFAULT_SWIPE_DISTANCE, 120 pixels as set, ignores vertical
		// flings. The empty top and bottom overrides replace the default toasts.
		view.setOnTouchListener( new OnSwipeTouchListener(view.getContext(), OnSwipeTouchListener.LEFT_RIGHT_SWIPE,
				OnSwipeTouchListener.DEFAULT_SWIPE_DISTANCE)
		{
			@Override
			public void onSwipeRight() 
			{			
				gestureHandler.onSwipe(DIRECTION_RIGHT);
				
				LogHelper.debug(TAG, "Right Swipe on video player");
			}

			@Override
			public void onSwipeLeft() 
			{			
				gestureHandler.onSwipe(DIRECTION_LEFT);
				
				LogHelper.debug(TAG, "Left Swipe on video player");
			}

			
			@Override
			public void onSwipeBottom() {}

			
			@Override
			public void onSwipeTop() {} 
		
		});
		
		if (videoView != null)
		{
			Uri uri = Uri.parse("http://media.example/videos/sample_video_550K.3gp");
			
			videoView.setVideoURI(uri);
			
			videoView.start();
		}
		
		return view;
    }
	
	private void resizeVideoView()
	{
		int width = 0;
		int height = 0;
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		
		// getSize needs API 13; on older versions width stays 0, so the view gets zero width and
		// height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			
			display.getSize(size);
			
			width = size.x;
		}

		/*
		 * 16:9 aspect ratio 
		 */
		height = (int)(width * (0.5625));

		// 9/16 is 0.5625, so a width of 1080 gives a height of 607 after truncation. The params
		// object is changed in place during onCreateView, before the view is laid out, so the
		// sizes apply at first layout.
		ViewGroup.LayoutParams attrs = videoView.getLayoutParams();
			
		attrs.width = width;
		attrs.height = height;
	}
}
