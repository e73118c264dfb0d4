/*
 * Handles one touch gesture at a time. ACTION_DOWN picks a candidate row that canDismiss accepts.
 * ACTION_MOVE turns on swiping once the sideways travel passes the touch slop and is more than
 * twice the vertical travel, then drags and fades the row. ACTION_UP either animates the row out
 * or slides it back, and ACTION_CANCEL slides it back. reset clears the gesture fields after every
 * UP and CANCEL. After the slide-out, performDismiss restores the row and reports its position.
 */
package com.brivovex.mobile.android.sports120.SwipeToDismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Touch listener for a ListView that lets a row be swiped sideways off the list. A swipe past half
 * the list's width, or a sideways fling, slides the row out and then hands its list position to
 * {@link DismissCallbacks#onDismiss}; a shorter swipe slides it back. Vertical drags and taps are
 * left to the list.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        /**
         * Asked when a touch starts on the row at this list position.
         */
        boolean canDismiss(int position);

        /**
         * The dismissed list positions, highest first.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    /**
     * Fields for the current gesture; a null downView or velocityTracker means no candidate row,
     * and MOVE and UP then do nothing.
     */
    private float downX;
    private float downY;
    private boolean swiping;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // A fling must be at least sixteen times the platform's minimum fling velocity, in pixels
        // per second.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The platform's short animation time, used for both the slide-out and the slide-back.
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
                    // getChildAt takes an index among the visible children, so the first visible
                    // position is subtracted: position 12 with 10 first visible gives child 2.
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    downPosition = position;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // the list still sees the press, so taps and scrolls work as before
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downView == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // With touchSlop 16: deltaX 30 and deltaY 10 gives 30 > 16 and 10 < 15, so swiping
                // starts; deltaY 20 does not, and the list scrolls instead.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // the list drops its press and scroll for this gesture
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // The row fades as it travels: width 1000 and deltaX 250 give alpha 0.75.
                    // Math.max(1, width) keeps the division defined while the width is still 0.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / Math.max(1, listView.getWidth())));
                    // Consuming the move keeps the list from scrolling while the row is dragged.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null || downView == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocity is in pixels per second, capped at the platform's maximum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                int width = listView.getWidth();

                boolean dismiss = false;
                boolean toRight = deltaX > 0;
                // A drag past half the width dismisses the row, for example 600 of 1000. Otherwise
                // a fast, mostly sideways fling in the same direction as the drag dismisses it,
                // and the fling sets the direction.
                if (swiping && Math.abs(deltaX) > width / 2) {
                    dismiss = true;
                } else if (swiping && Math.abs(velocityX) >= minFlingVelocity && velocityY < Math.abs(velocityX)
                        && (velocityX > 0) == (deltaX > 0)) {
                    dismiss = true;
                    toRight = velocityX > 0;
                }

                // Without swiping the UP is not consumed, so the list still handles a tap as a
                // click.
                boolean handled = swiping;
                if (dismiss) {
                    final View dismissView = downView;
                    // The row and position are copied into finals because reset clears the fields
                    // before the animation ends.
                    final int dismissPosition = downPosition;
                    dismissView.animate().translationX(toRight ? width : -width).alpha(0).setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The listener is cleared so later animations on this recycled
                                    // row view do not fire the dismissal again.
                                    dismissView.animate().setListener(null);
                                    performDismiss(dismissView, dismissPosition);
                                }
                            });
                } else if (swiping) {
                    slideBack();
                }
                // Cleared at once, not at the end of the animation, so the next touch starts a
                // fresh gesture.
                reset();
                return handled;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (swiping) {
                    slideBack();
                }
                reset();
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void slideBack() {
        downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    private void performDismiss(View dismissView, int dismissPosition) {
        // the list recycles this row view for other items, so it is put back in place first
        dismissView.setTranslationX(0);
        dismissView.setAlpha(1);
        // Only one position is passed per dismissal.
        callbacks.onDismiss(listView, new int[] { dismissPosition });
    }
}
