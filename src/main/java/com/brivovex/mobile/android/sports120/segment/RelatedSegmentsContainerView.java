/*
 * Shows up to three related segments fetched through a loader inside an inflated container, or a
 * no-results view when there are none. It acts as the LoaderManager callbacks: onCreateLoader
 * starts a SearchResultListLoader from the given arguments, and onLoadFinished drops the segment
 * this view was built for before rendering. Rendering reuses RelatedSegmentView children at
 * matching positions and tags each with its segment, so onClick can map a tap back to its index in
 * relatedSegments for the listener.
 */
package com.brivovex.mobile.android.sports120.segment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.search.SearchResultListLoader;

import java.util.List;

/**
 * Displays a list of related segments in a container. Includes empty view and
 * loading view
 * 
 */
public class RelatedSegmentsContainerView extends LinearLayout implements
		LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>>, View.OnClickListener {

	/**
	 * Receives taps on rendered rows; the index refers to the list passed with it, after the
	 * current segment was excluded.
	 */
	public interface OnRelatedSegmentSelectListener {
		/**
		 * Called when a view containing a segment is tapped
		 * 
		 * @param index
		 *            position of the tapped segment
		 * @param segments
		 *            list represented by the view
		 * @param isLive
		 *            whether the tapped segment is live
		 */
		void onRelatedSegmentSelected(int index, List<Segment> segments, boolean isLive);
	}

	protected static final String TAG = "RelatedSegmentsContainerView";

	/**
	 * Same list object the loader delivered, edited in place when the current segment is excluded;
	 * null until the first non-empty load.
	 */
	protected List<Segment> relatedSegments;

	/**
	 * Segment being viewed; null from the two-argument constructor, which turns off the exclusion
	 * step in onLoadFinished.
	 */
	protected Segment segment;

	protected View rootView;

	protected TextView loadingView;

	protected final Context context;

	protected final OnRelatedSegmentSelectListener listener;

	protected LinearLayout segmentContainer;

	/**
	 * Caps rendered rows: with five related segments left after exclusion, only indexes 0 to 2 get
	 * views.
	 */
	protected final int MAX_SEGMENTS = 3;

	public RelatedSegmentsContainerView(Context context,
			OnRelatedSegmentSelectListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.segment = null;
		initViews();
	}

	public RelatedSegmentsContainerView(Context context,
			OnRelatedSegmentSelectListener listener, final Segment segment) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.segment = segment;

		initViews();
	}

	protected void initViews() {
		// Inflating with this view as root attaches the layout and returns this view, so the
		// lookups below search its new children.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_related_segments, this);

		segmentContainer = (LinearLayout) rootView
				.findViewById(R.id.ll_related_segments_container);

		loadingView = (TextView) rootView.findViewById(R.id.loadingView);
	}

	/**
	 * Handler for activity setup async callback
	 */
	@Override
	public Loader<AsyncResult<List<Segment>>> onCreateLoader(int loaderId,
			Bundle args) {
		// forceLoad starts the fetch right away instead of waiting for the LoaderManager to start
		// the loader.
		final SearchResultListLoader loader = new SearchResultListLoader(context, args);
		loader.forceLoad();
		return loader;
	}

	/**
	 * Handler for activity setup async callback
	 */
	@Override
	public void onLoadFinished(Loader<AsyncResult<List<Segment>>> loader,
			AsyncResult<List<Segment>> result) {
		final Exception exception = result.getException();
		if (exception == null) {
			List<Segment> segments = result.getData();
			LogHelper.debug(TAG, "Got related segments response..");
			if (segments != null && segments.size() > 0) {
				LogHelper.debug(TAG, "Got related segments..");
				relatedSegments = segments;

				if (segment != null && relatedSegments != null) {
					String segment_id = segment.getSegment_id();
					Segment duplicateItem = null;

					// We need to exclude the current segment from the
					// related list.
					if (segment_id != null) {
						// IDs are compared ignoring case; only the last match is kept and passed
						// to remove, so at most one entry goes per load.
						for (int i = 0; i < relatedSegments.size(); i++) {
							if (segment_id
									.equalsIgnoreCase(relatedSegments.get(i)
											.getSegment_id())) {
								duplicateItem = relatedSegments.get(i);
							}
						}
						if (duplicateItem != null) {
							relatedSegments.remove(duplicateItem);
						}
					}
				}
				// Exclusion can leave the list empty, for example when the only result was the
				// current segment; showSegments then falls back to no results.
				showSegments();
			} else {
				showNoResults();
			}
		} else {
			showNoResults();
		}
	}

	/**
	 * Handler for activity setup async callback
	 */
	@Override
	public void onLoaderReset(Loader<AsyncResult<List<Segment>>> loader) {
	}

	/**
	 * Renders inflated segment views to the container
	 */
	private void showSegments() {
		loadingView.setVisibility(View.GONE);

		if (relatedSegments == null || relatedSegments.size() == 0) {
			showNoResults();
			return;
		} else {
			if (segmentContainer != null) {

				for (int index = 0; index < relatedSegments.size()
						&& index < MAX_SEGMENTS; index++) {
					View relatedSegView = null;

					if (segmentContainer != null) {
						relatedSegView = segmentContainer.getChildAt(index);
					}

					// A missing child (null fails instanceof) or a foreign one such as the
					// no-results view is dropped and replaced by a new RelatedSegmentView at the
					// same index.
					if (!(relatedSegView instanceof RelatedSegmentView)) {
						segmentContainer.removeView(relatedSegView);
						relatedSegView = null;
					}

					if (relatedSegView == null) {
						relatedSegView = new RelatedSegmentView(context);
						segmentContainer.addView(relatedSegView,
								index);
					}

					if (relatedSegView instanceof RelatedSegmentView) {
						((RelatedSegmentView) relatedSegView).bindSegment(relatedSegments
								.get(index));
						// The tag holds the list element itself, which onClick uses to find its
						// position.
						relatedSegView.setTag(relatedSegments.get(index));
						relatedSegView.setOnClickListener(this);
					}
				}
			}
		}
	}

	/**
	 * Displays "no results" view in the container
	 */
	private void showNoResults() {
		if (segmentContainer != null) {
			// Clears the rows before adding the placeholder, so a later showSegments replaces it
			// at index 0.
			segmentContainer.removeAllViews();

			final LayoutInflater inflater = LayoutInflater.from(context);
			if (inflater != null) {
				View vNoSegments = inflate(context,
						R.layout.no_results_view, null);
				segmentContainer.addView(vNoSegments);
			}
		}
	}

	/**
	 * Called when a view is tapped
	 */
	@Override
	public void onClick(View v) {
		// fire listener if v is a RelatedSegmentView holding a segment
        if (relatedSegments != null && v != null && v instanceof RelatedSegmentView &&  v.getTag() != null && v.getTag() instanceof  Segment) {
            if (listener != null) {
                // indexOf finds the tagged segment in the current list; tapping the second row
                // yields 1.
                listener.onRelatedSegmentSelected(relatedSegments
                        .indexOf(v.getTag()), relatedSegments, ((Segment) v.getTag()).isLiveSegment());
            }
        } else {
			// Any tap that cannot be tied to a segment in relatedSegments shows a short error
			// toast instead.
			Toast.makeText(
					context,
					Sports120Application.getInstance().getString(
							R.string.error_no_valid_video), Toast.LENGTH_SHORT)
					.show();
        }

	}
}
