package com.brivovex.mobile.android.sports120.SwipeToDismiss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.sports120.BaseListViewerFragment;

/**
 * List fragment whose rows can be swiped away when its "SwipeToDissmiss" argument is true; the
 * subclass supplies the touch listener that decides which rows may go and what a dismissal does.
 */
public abstract class BaseSwipeToDismissListViewerFragment<ITEM> extends BaseListViewerFragment<ITEM> {

    /**
     * Argument key, spelled as FollowingFragment and NotificationsFragment write it.
     */
    public static final String ARG_SWIPE_TO_DISMISS = "SwipeToDissmiss";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is checked after super.onCreateView. A null list, no arguments or a false
        // flag leave the list's touch handling unchanged.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle arguments = getArguments();
        if (mListView != null && arguments != null && arguments.getBoolean(ARG_SWIPE_TO_DISMISS, false)) {
            // This replaces any touch listener the list already had.
            mListView.setOnTouchListener(getSwipeDismissListViewTouchListener());
        }
        return view;
    }

    /**
     * Called once the list view exists, and only when swiping is on.
     */
    protected abstract SwipeDismissListViewTouchListener getSwipeDismissListViewTouchListener();
}
