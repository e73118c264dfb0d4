/*
 * Opens video playback for a segment id passed in the launch intent. If the id is present, it
 * loads the catchup segment list through a SegmentListLoader and keeps only vod segments. It then
 * puts a segment built from the id at the head and starts VideoPlayerActivity at index 0. If
 * loading fails or no vod segment remains, it plays just that one segment, and without an id it
 * shows an error dialog. Each path finishes this activity, which shows only the splash layout
 * meanwhile.
 */
package com.brivovex.mobile.android.sports120.videoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.BaseDevice120Activity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.model.Segment;
import com.brivovex.mobile.android.sports120.segment.SegmentListLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoNotificationActivity extends BaseDevice120Activity 
{

	private static final String TAG = "VideoNotificationActivity";	
	public static final String EXTRA_SEGMENT_ID = "segmentId";
	
	/**
	 * Static, so the id outlives this instance; onCreate sets it on each launch and the loader
	 * callbacks read it.
	 */
	private static String currentSegmentId = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) 

	{		
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
		if(this.getIntent() != null)
		{
			currentSegmentId  = this.getIntent().getStringExtra(EXTRA_SEGMENT_ID);
		}
		if(currentSegmentId != null)
		{
			/*
			 *  Load the data..
			 */
			LogHelper.debug(TAG, "Initiating catch up data load...");
			// The segment list loader's id is the only case startLoader handles.
			startLoader(SegmentListLoader.LOADER_ID);
		}
		else
		{
			showErrorDialog();
		}
	}

	
	
	/**
	 * restartLoader discards any earlier loader with this id, so each launch loads fresh; other
	 * ids do nothing.
	 */
	private void startLoader(int loaderId)
	{
		switch (loaderId)
		{
			case SegmentListLoader.LOADER_ID:
				/* load the catchup segment list
				 * 
				 */
				getSupportLoaderManager().restartLoader(loaderId, null, segmentLoaderCallbacks);
				break;
	
		}
		
	}
	
	
	 private LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>> segmentLoaderCallbacks = new LoaderManager.LoaderCallbacks<AsyncResult<List<Segment>>>()
	{

		@Override
		public Loader<AsyncResult<List<Segment>>> onCreateLoader(int id, Bundle args) 
		{
			SegmentListLoader loader = new SegmentListLoader(VideoNotificationActivity.this, "catchup");
			// forceLoad begins loading as soon as the loader is created.
			loader.forceLoad();
			
			return loader;
		}

		
		@Override
		public void onLoadFinished(Loader<AsyncResult<List<Segment>>> loader, AsyncResult<List<Segment>> result) 
		{			
			LogHelper.debug(TAG, "Finished loading catchup data..");

			List<Segment> segmentList = null;
			Exception e = result.getException();
			
			if (e == null)
			{
				LogHelper.debug(TAG, "Finished loading catchup data withour error..");

				// The filtered list is a new ArrayList whenever the data is non-empty, so
				// launchVideoList can insert into it without changing the loader's data.
				segmentList = filterVodSegments(result.getData());

				if (segmentList != null && segmentList.size() > 0)
				{
					launchVideoList(currentSegmentId, segmentList, false);
				}
				else
				{
					/*
					 * No catchup data, just load the one video
					 */
					LogHelper.debug(TAG, "There is no catchup data..loading just current notification video");
					
					launchSingleVideo(currentSegmentId);
				}
			}
			else
			{
				/*
				 * Load just the one notification video
				 */
				LogHelper.error(TAG, "Error loading catchup data...Hence loading just notification video");
				LogHelper.debug(TAG, "@@@@ "+e.toString());
				launchSingleVideo(currentSegmentId);
			}
		}

	
		@Override
		public void onLoaderReset(Loader<AsyncResult<List<Segment>>> loader)
		{
		}
	};

	/*
	 * Returns only the segments of Type "vod"
	 */
	private List<Segment> filterVodSegments(List<Segment> segmentData)
	{
		// Null input returns null and an empty list comes back as is; otherwise a new list holds
		// the segments whose type is vod, ignoring case.
		List<Segment> vodList = segmentData;

		/*
		 * Make new list only if needed
		 */
		if (segmentData != null)
		{
			if (segmentData.size() != 0)
			{
				vodList = new ArrayList<Segment> ();

				for (Segment seg : segmentData)
				{
					if ("vod".equalsIgnoreCase(seg.getType()))
					{
						vodList.add(seg);
					}
				}
			}
		}
		return vodList;
	}
	
	 /*
	  * Launches the video list with the notification video on top
	  */
	 protected void launchVideoList(String currentSegmentId, List<Segment> segmentList, boolean isLive)
	 {
		 // The added segment carries only the id and the app name as headline. Inserting it at 0
		 // and passing index 0 makes the notification video play first.
		 if (segmentList != null)
		 {
			 if (currentSegmentId != null)
			 {
				 /*
				  * Lets add the current one to the top of the list 
				  */
				 Segment notificationSegment = new Segment();				
				 notificationSegment.setSegment_id(currentSegmentId);
				 notificationSegment.setHeadline(this.getString(R.string.app_name));
				 segmentList.add(0,notificationSegment);
				 
			 }
		 }
		Intent intent = VideoPlayerActivity.newSegmentSelectionIntent(this, 0, segmentList, isLive);		
		
		if (intent != null)
		{
			startActivity(intent);
		}
		// Finishes even when no intent was built, so this screen closes either way.
		this.finish();
	}
	 
	 protected void launchSingleVideo(String currentSegmentId)
	 {
		 startActivity(VideoPlayerActivity.newSegmentIntent(this, currentSegmentId));

		 this.finish();
	 }

	 public static Intent createIntent(Context context, String segmentId) 
		{	
			Intent intent = new Intent(context, VideoNotificationActivity.class);
			intent.putExtra(EXTRA_SEGMENT_ID, segmentId);
			
			return intent;
		}
	 
	    private void showErrorDialog()
		{
			// Pressing OK also finishes the activity, since without an id it has nothing to play.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.error_no_valid_video)				
				.setNeutralButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						
						VideoNotificationActivity.this.finish();
					}
				});
			builder.show();
		}
}
