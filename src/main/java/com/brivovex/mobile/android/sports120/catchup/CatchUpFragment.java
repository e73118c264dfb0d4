/*
 * Shows the catch-up list of on-demand segments and keeps it refreshed. Each fetch restarts the
 * segment loader for the catch-up feed. When the load finishes, only segments typed vod are kept,
 * the first is flagged as featured and the adapter is updated; otherwise a no-data or error view
 * is shown. The base list fragment drives fetching, periodic refresh at the interval given here,
 * and the list wiring through the layout, list and progress IDs this class supplies. Tapping a row
 * opens the video playlist activity on the adapter's full item list at that position and records
 * the click.
 */
package com.brivovex.mobile.android.sports120.catchup;

import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.BaseListAdapter;
import com.brivovex.mobile.android.sports120.BaseListViewerFragment;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.segment.SegmentListLoader;
import com.brivovex.mobile.android.sports120.tracking.Tracker;
import com.brivovex.mobile.android.sports120.util.ExtrasHelper;

import java.util.ArrayList;
import java.util.List;

public class CatchUpFragment extends BaseListViewerFragment<Segment> {

	public static final String FRAGMENT_TAG = "CatchUp";

	public static final int STANDARD_LIST_ITEM = 0;
	
	
	public static CatchUpFragment newInstance(){
		return new CatchUpFragment();
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceBundle) {
		super.onActivityCreated(savedInstanceBundle);
		FragmentActivity activity = getActivity();
		// The cast assumes the host activity is an AppCompatActivity with a support action bar.
		if (activity != null) {
			((AppCompatActivity) activity).getSupportActionBar().setTitle(R.string.activityTitle_catchUp);
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Defaulted to 0 = Standard list item
	 */
	@Override
	protected int getListItemLayoutId() {
		return 0;
	}

	public static String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	protected void fetchData() {
		LogHelper.debug(FRAGMENT_TAG, "Initiating catch up data load...");
		startLoader(SegmentListLoader.LOADER_ID);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_catchup;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener(
			final List<Segment> dataSet) {

		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// switching to segment the corresponding to the position
				Segment segment = mAdapter.getItem(position);
				if (getActivity() != null) {
					// The click position is used as the index into the whole item list, so the
					// player starts at the tapped row.
					startVideoPlayListActivity(mAdapter.getAllItems(), position, false);
					Tracker.getInstance().trackWatchClick("Catchup", segment.getSegment_id());
				}
			}
		};
	}

	@Override
	protected BaseListAdapter<Segment> getAdapterForType(List<Segment> dataSet) {
		return new CatchUpAdapter(getActivity(), dataSet);

	}

	@Override
	protected int getListViewInsideLayoutId() {
		return R.id.lv_catchup;
	}

	private LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>> loaderCallbacks = new LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>>() {

		@Override
		public Loader<AsyncResult<List<Segment>>> onCreateLoader(int id,
				Bundle args) {
			// forceLoad starts the fetch at once instead of waiting for the loader manager to
			// start it.
			SegmentListLoader loader = new SegmentListLoader(getActivity(), "catchup");
			loader.forceLoad();

			return loader;
		}

		@Override
		public void onLoadFinished(
				Loader<AsyncResult<List<Segment>>> loader,
				AsyncResult<List<Segment>> result) {

			
			//update the catchup adapter
			LogHelper.debug(FRAGMENT_TAG, "Finished loading catchup data..");
			Exception e = result.getException();
			if (e == null) {
				LogHelper.debug(FRAGMENT_TAG, "Finished loading catchup data withour error..");
				// A null result stays null and an empty result stays empty after filtering. Both
				// end in the no-data view, as does a list that has no vod segments.
				List<Segment> segmentList = filterVodSegments(result.getData());
				if (segmentList != null) {
					if(segmentList.size()>0)
					{
						// Only the first remaining segment is marked featured, and the flag is set
						// on the loaded object before it reaches the adapter.
						segmentList.get(0).setFeaturedVideo(true);
						updateAdapterData(segmentList);
					}else
					{
						LogHelper.debug(FRAGMENT_TAG, "There is no data..");
						showNoDataView();						
					}
				} else {
					LogHelper.debug(FRAGMENT_TAG, "There is no data..list is null");
					showNoDataView();
				}
			} else {
				// Any exception from the load leads to the error view instead of a list update.
				LogHelper.error(FRAGMENT_TAG, "Error loading catchup data.");
				LogHelper.debug(TAG, "@@@@ " + e.toString());
				showErrorView();
			}

		}

		@Override
		public void onLoaderReset(Loader<AsyncResult<List<Segment>>> loader) {

		}
	};

	private void startLoader(int loaderId) {
		// Any ID other than the segment loader's is ignored.
		switch (loaderId) {
		case SegmentListLoader.LOADER_ID:
			// restartLoader discards any earlier loader with this ID on the activity's loader
			// manager. Each fetch, including periodic refreshes, therefore gets a fresh load
			// through onCreateLoader.
			getActivity().getSupportLoaderManager().restartLoader(loaderId, null,
					loaderCallbacks);
			break;
			
		}
	}

	@Override
	protected int getProgressIndicator() {
		return R.id.pb_loading_indicator;
	}

	@Override
	protected boolean updateDataPeriodically() {
		return true;
	}
	
	private List<Segment> filterVodSegments(List<Segment> segmentList)
	{
		List<Segment> filteredSegments;
		if(segmentList == null || segmentList.size() == 0)
		{
			return segmentList;
		}else{
				filteredSegments = new ArrayList<Segment>();
				for(Segment seg : segmentList)
				{
					if ("vod".equalsIgnoreCase(seg.getType())) {
						filteredSegments.add(seg);
				        }
				}
		}
		
		return filteredSegments;
	}

	@Override
	protected long getRefreshIntervalInMillis() {
		 // The configured value is in seconds; for example, 300 gives 300000 milliseconds between
		 // refreshes.
		 return ExtrasHelper.getCatchupRefreshSeconds() * 1000;
	}
}
