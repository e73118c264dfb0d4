/*
 * Shows the timeline segment list and keeps it current by restarting its loader on the refresh
 * period the base list fragment drives. Each fetch restarts loader 20 on the host activity's
 * loader manager, which builds a SegmentListLoader for the "timeline" request. When the load
 * finishes, an exception shows the error view and a null or empty list shows the no-data view. A
 * good list goes to TimeLineProcessor, for later timecode lookups, and, in
 * SegmentParser.sortSegments order, to the adapter. A tap on a non-ad row starts the player, live
 * or clip, and records a watch click.
 */
package com.brivovex.mobile.android.sports120.timeline;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.BaseListViewerFragment;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.segment.SegmentListLoader;
import com.brivovex.mobile.android.sports120.segment.SegmentParser;
import com.brivovex.mobile.android.sports120.tracking.Tracker;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;

import java.util.List;

/**
 * The home list: the "timeline" segments with the live one featured first, refreshed while shown;
 * a tap plays the segment (live or clip).
 */
public class TimeLineFragment extends BaseListViewerFragment<Segment> {

	/**
	 * Also the log tag for this fragment's load messages.
	 */
	public static final String FRAGMENT_TAG = "TimeLine";

	/**
	 * Its own id on the activity's loader manager, apart from the up-next drawer's.
	 */
	public static final int LOADER_ID = 20;

	public static TimeLineFragment newInstance() {
		return new TimeLineFragment();
	}

	public static String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceBundle) {
		super.onActivityCreated(savedInstanceBundle);
		// Skipped while detached; the host is cast to AppCompatActivity for its support action
		// bar.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.activityTitle_timeline);
		}
	}

	@Override
	protected void fetchData() {
		LogHelper.debug(FRAGMENT_TAG, "Initiating timeline data load...");
		// restartLoader, not initLoader, drops any earlier loader with this id and its delivered
		// result, so each refresh runs a new fetch instead of re-delivering the last list.
		getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, loaderCallbacks);
	}

	/**
	 * Kept as a field so every restart reuses the same callbacks, which write into this fragment's
	 * views.
	 */
	private LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>>() {

		@Override
		public Loader<AsyncResult<List<Segment>>> onCreateLoader(int id, Bundle args) {
			// "timeline" is the same request key TimeLineProcessor falls back to in the request
			// cache when it has no list of its own.
			return new SegmentListLoader(getActivity(), "timeline");
		}

		@Override
		public void onLoadFinished(Loader<AsyncResult<List<Segment>>> loader, AsyncResult<List<Segment>> result) {
			// The exception is checked first and the method returns, so a failed load never
			// reaches the adapter or the processor.
			Exception e = result.getException();
			if (e != null) {
				LogHelper.error(FRAGMENT_TAG, "Error loading timeline data: " + e);
				showErrorView();
				return;
			}
			List<Segment> segments = result.getData();
			// On null or empty data setSegments is not called, so TimeLineProcessor keeps the last
			// timeline it was given.
			if (segments == null || segments.isEmpty()) {
				showNoDataView();
				return;
			}
			// The processor gets the list as loaded and keeps its own filtered, sorted copy; the
			// adapter gets a separately sorted list.
			TimeLineProcessor.setSegments(segments);
			updateAdapterData(SegmentParser.sortSegments(segments));
		}

		// Nothing to release: the callbacks hold no reference to the loader's data.
		@Override
		public void onLoaderReset(Loader<AsyncResult<List<Segment>>> loader) {
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.frag_timeline;
	}

	@Override
	protected int getListViewInsideLayoutId() {
		return R.id.lv_timeline;
	}

	/**
	 * Rows are built by the adapter's segment views.
	 */
	@Override
	protected int getListItemLayoutId() {
		return 0;
	}

	@Override
	protected int getProgressIndicator() {
		return R.id.pb_loading_indicator;
	}

	@Override
	protected boolean updateDataPeriodically() {
		// True asks the base list fragment to refresh periodically, at the period below.
		return true;
	}

	@Override
	protected long getRefreshIntervalInMillis() {
		// Multiplied as a long; ExtrasHelper already replaces a missing or non-positive setting
		// with the list default, so 60 configured seconds gives 60000 ms.
		return ExtrasHelper.getTimelineRefreshSeconds() * 1000L;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener(final List<Segment> dataSet) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row from the adapter, not from the dataSet captured when this listener
				// was made, so the tap maps to what the adapter holds now.
				Segment segment = mAdapter.getItem(position);
				// Ad rows are not segments to play.
				if (segment != null && segment.isNotAd() && getActivity() != null) {
					// The segment's live flag chooses between live and clip playback.
					startVideoPlayerActivity(segment, segment.isLiveSegment());
					// Tracked only when playback was started, with the segment id.
					Tracker.getInstance().trackWatchClick("Timeline", segment.getSegment_id());
				}
			}
		};
	}

	@Override
	protected BaseListAdapter<Segment> getAdapterForType(List<Segment> dataSet) {
		// A new adapter for each data set.
		return new TimelineAdapter(getActivity(), dataSet);
	}
}
