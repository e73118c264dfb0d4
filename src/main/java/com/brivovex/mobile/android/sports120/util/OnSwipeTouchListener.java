/*
 * Turns flings on a view into swipe callbacks. onTouch feeds every event to a GestureDetector,
 * whose inner listener classifies each fling by its dominant axis, distance and speed. It then
 * calls onSwipeRight, onSwipeLeft, onSwipeBottom or onSwipeTop. swipeDirection limits which axis
 * may fire, and the default callbacks only show a toast, so callers override them.
 */
package com.brivovex.mobile.android.sports120.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class OnSwipeTouchListener implements View.OnTouchListener
{
	public final static String LEFT_RIGHT_SWIPE = "LeftRigthSwipe";
	public final static String TOP_BOTTOM_SWIPE = "TopBottomSwipe";
	public final static String ALL_SWIPES = "allSwipes";
	
	public static int  DEFAULT_MIN_DISTANCE = 50;
	public static int  DEFAULT_SWIPE_DISTANCE = 120;
	
	/**
	 * Overwritten by both constructors; a fling's distance in pixels must exceed this value.
	 */
	int minDistance = 50;	
	private final GestureDetector gestureDetector;
	private final Context context;
	String swipeDirection;

	public OnSwipeTouchListener (Context ctx, int minDistance)
	{

		gestureDetector = new GestureDetector(ctx, new CustomGestureListener());
		context = ctx;
		this.minDistance = minDistance;
		this.swipeDirection = ALL_SWIPES;
	}

	public OnSwipeTouchListener (Context ctx, String swipeDirection, int minDistance)
	{

		gestureDetector = new GestureDetector(ctx, new CustomGestureListener());
		context = ctx;
		this.minDistance = minDistance;
		this.swipeDirection = swipeDirection;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event){
		return gestureDetector.onTouchEvent(event);
	}

	private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_THRESHOLD = 250;		
		private static final int MIN_FLING_VELOCITY = 200;

		/**
		 * Returning true claims the gesture at ACTION_DOWN; otherwise the view gets no later
		 * events and onFling never fires.
		 */
		@Override
		public boolean onDown(MotionEvent e) {

			return true;
		}

		// Determines the fling velocity and then fires the appropriate swipe event accordingly
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean result = false;
			try 
			{
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// Take minDistance 120 and a fling with diffX -150, diffY 40 and velocityX -800:
				// it is horizontal, passes both thresholds and calls onSwipeLeft. Under
				// TOP_BOTTOM_SWIPE a horizontal-dominant fling still reaches the vertical check
				// below, and equal distances count as vertical.
				if (Math.abs(diffX) > Math.abs(diffY) && !TOP_BOTTOM_SWIPE.equalsIgnoreCase(swipeDirection) ) {
					if (Math.abs(diffX) > minDistance && Math.abs(velocityX) > MIN_FLING_VELOCITY ) {
						if (diffX > 0) {
							onSwipeRight();
						} else { 
							onSwipeLeft(); 
						}
						result = true;
					}
				} else if (!LEFT_RIGHT_SWIPE.equalsIgnoreCase(swipeDirection)) {
					if (Math.abs(diffY) > minDistance && Math.abs(velocityY) > MIN_FLING_VELOCITY) {
						if (diffY > 0) {
							onSwipeBottom();
						} else {
							onSwipeTop();
						}
						result = true;
					}
				}
			} 
			catch (Exception exception)
			{ }
			return result;
		}
	}

	public void onSwipeRight() 
	{
		 Toast.makeText(context,"Right Swipe", Toast.LENGTH_SHORT).show();
	}

	public void onSwipeLeft()
	{
		Toast.makeText(context, "Left Swipe", Toast.LENGTH_SHORT).show();
	}

	public void onSwipeBottom()
	{
		 Toast.makeText(context, "Bottom Swipe", Toast.LENGTH_SHORT).show();
	}

	public void onSwipeTop()
	{
		 Toast.makeText(context, "Top Swipe", Toast.LENGTH_SHORT).show();
	}
	

}
