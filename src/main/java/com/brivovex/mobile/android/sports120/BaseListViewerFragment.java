/*
 * Abstract fragment that shows a list of items fetched by its subclass, with loading, error and
 * no-data views around it. onCreateView finds these optional views, and the show and hide methods
 * make exactly one of the four visible. On resume it fetches data and, when periodic updates are
 * on, posts refreshTask, which fetches again and reposts itself until onPause removes it.
 * updateAdapterData either feeds new data to the adapter already on the list or builds a new one.
 * Video taps go either to a connected cast session or to the local video player.
 */
package com.brivovex.mobile.android.sports120;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.chromecast.MediaInfoFactory;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.videoplayer.VideoPlayerActivity;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.util.List;

public abstract class BaseListViewerFragment<ITEM> extends BaseViewerFragment<ITEM> {

    protected ListView mListView;
    protected View mLoading;
    protected View noDataView;
    protected View errorView;
    protected BaseListAdapter<ITEM> mAdapter;

    /**
     * Created lazily in onResume and only when periodic updates are on.
     */
    protected Handler refreshHandler;

    /**
     * Reposts itself each run, so one post from onResume keeps refreshing at the interval until
     * onPause removes it.
     */
    protected Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // Refresh the data on the main thread
            fetchData();

            // Repeat this same runnable after the refresh interval
            refreshHandler.postDelayed(refreshTask, getRefreshIntervalInMillis());
        }
    };
    
    /**
     * Converted to 30000 ms by getRefreshIntervalInMillis.
     */
    public static final int REFRESH_INTERVAL_DEFAULT_INSECONDS = 30;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        // The list view's id comes from the subclass, since layouts differ.
        mListView = (ListView) view.findViewById(getListViewInsideLayoutId());
            
        noDataView = view.findViewById(R.id.noDataView);

        errorView = view.findViewById(R.id.errorView);
        // The error view is optional; tapping it retries through updateFragment, which shows
        // loading and fetches again.
        if (errorView!=null ) {
        	errorView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogHelper.info(TAG, "Reload data Clicked");
					updateFragment();
				}
			});
        }

        if( getProgressIndicator()!=0 || getProgressIndicator()!= -1) {
            mLoading = view.findViewById(getProgressIndicator());
            // The loading view is optional, and its label is looked up inside it.
            if (mLoading != null) {
                if (getTextViewWithProgressIndicator() != 0 || getTextViewWithProgressIndicator() != -1) {
                    TextView tvLoading = (TextView) mLoading.findViewById(getTextViewWithProgressIndicator());
                    if (tvLoading != null) {
                        tvLoading.setText(getTextForProgressIndicatorText());
                    }
                }
            }
        }
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, not only the first one.
        fetchData();
        
        if (updateDataPeriodically()) {
	        if (refreshHandler == null) {
	        	refreshHandler = new Handler();
	        }
	        // Removing before posting keeps repeated resumes from queuing two copies of the task.
	        refreshHandler.removeCallbacks(refreshTask);
	        refreshHandler.postDelayed(refreshTask, getRefreshIntervalInMillis());
        }
    }

    @Override
    public void onPause() {
    	super.onPause();
        
        // The handler exists only if periodic updates were on during an earlier resume.
        if (updateDataPeriodically() && refreshHandler != null) {
	        // Remove the Runnable from Handler
	        refreshHandler.removeCallbacks(refreshTask);
        }
    }


    protected void showLoadingProgress() {
        safeSetVisibility(mLoading, View.VISIBLE);
        safeSetVisibility(mListView, View.GONE);
        safeSetVisibility(errorView, View.GONE);
        safeSetVisibility(noDataView, View.GONE);
    }

    protected void hideLoadingProgress() {
        safeSetVisibility(mLoading, View.GONE);
        safeSetVisibility(mListView, View.VISIBLE);
        safeSetVisibility(errorView, View.GONE);
        safeSetVisibility(noDataView, View.GONE);
    }

    @Override
    public void updateFragment() {
        // Shows the spinner before fetching so the old list or error is hidden during the reload.
        showLoadingProgress();
        fetchData();
    }

    @Override
    protected void updateAdapterData(List<ITEM> dataSet) {
        hideLoadingProgress();
        
        // Reuses the adapter only if the list is still showing this same adapter; otherwise a new
        // one is built.
        if (mListView.getAdapter()!= null && mAdapter != null && mListView.getAdapter().equals(mAdapter)) {
            mAdapter.updateAdapterItems(dataSet);
            if (mAdapter.isScrollToTopOnUpdate()) {
                // Scrolls back to the first row after an update when the adapter asks for it.
                mListView.smoothScrollToPosition(0);
            }
        } else {
        	// The subclass builds an adapter suited to the data set.
        	mAdapter = getAdapterForType(dataSet);
        	mListView.setAdapter(mAdapter);
        }

        // Rebuilt on each update so the click listener sees the current data set.
        mListView.setOnItemClickListener(getItemClickListener(dataSet));
    }

    private void safeSetVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void showErrorView() {
        safeSetVisibility(mLoading, View.GONE);
        safeSetVisibility(mListView, View.GONE);
        safeSetVisibility(errorView, View.VISIBLE);
        safeSetVisibility(noDataView, View.GONE);
    }

    @Override
    protected void showNoDataView() {
        safeSetVisibility(mLoading, View.GONE);
        safeSetVisibility(mListView, View.GONE);
        safeSetVisibility(errorView, View.GONE);
        safeSetVisibility(noDataView, View.VISIBLE);
    }

    protected void startVideoPlayerActivity(Segment segment, boolean isLive) {
        FragmentActivity fragmentActivity = getActivity();
        // Does nothing when the fragment is no longer attached to an activity.
        if (fragmentActivity != null) {
            // check if we are casting a video
            final VideoCastManager mCastMgr = Sports120Application.getCastManager(fragmentActivity);
            if (mCastMgr.isConnected()) {

                int startPoint = 0;
                // Live playback passes -1 and on-demand passes 0, and the same value goes to both
                // MediaInfo and loadMedia.
                if (isLive) {
                    startPoint = -1;
                }
                // send selected segment to cast manager
                MediaInfo mediaInfo = MediaInfoFactory.createMediaInfo(segment, startPoint);
                mCastMgr.loadMedia(fragmentActivity, mediaInfo, startPoint, true);
            } else {
                // begin video player activity
                Intent intent;
                if (isLive) {
                    intent = VideoPlayerActivity
                            .newLiveIntent(fragmentActivity, true);
                } else {
                    // On-demand playback is opened by the segment's id.
                    intent = VideoPlayerActivity.newSegmentIntent(fragmentActivity, segment.getSegment_id());
                }
                fragmentActivity.startActivity(intent);
            }
        }
    }

    protected void startVideoPlayListActivity(List<Segment> segmentList,
                                              int curSegmentPosition, boolean isLive) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            // check if we are casting a video
            final VideoCastManager mCastMgr = Sports120Application.getCastManager(fragmentActivity);
            if (mCastMgr.isConnected()) {
                // Only the selected segment is sent to the cast device; the full list goes to the
                // local player alone.
                Segment segment = segmentList.get(curSegmentPosition);

                int startPoint = 0;
                if (isLive) {
                    startPoint = -1;
                }
                // send selected segment to cast manager
                MediaInfo mediaInfo = MediaInfoFactory.createMediaInfo(segment, startPoint);
                mCastMgr.loadMedia(fragmentActivity, mediaInfo, startPoint, true);
            } else {
                Intent intent =  VideoPlayerActivity.newSegmentSelectionIntent(fragmentActivity,
                        curSegmentPosition, segmentList, isLive);
                fragmentActivity.startActivity(intent);
            }
        }
    }

    @Override
    protected int getTextViewWithProgressIndicator()
    {
        // Returns 0 by default; subclasses override it to name the label view inside the loading
        // view.
        return 0;
    }

    @Override
    protected String getTextForProgressIndicatorText()
    {
        return getString(R.string.label_loading);
    }

    protected long getRefreshIntervalInMillis() {
    	// Subclasses can override this to change the refresh period; the default is 30 × 1000 =
    	// 30000 ms.
    	return REFRESH_INTERVAL_DEFAULT_INSECONDS * 1000;
    }

}
