/*
 * Loads search-result segments off the main thread for one of three search modes, chosen by the
 * Bundle passed to the constructor. fetchSearchResults builds a "search_term" parameter and a
 * request name for that mode, runs the request and hands the JSON to SearchResultsParser. Errors
 * come back inside the AsyncResult rather than being thrown. The last delivered result is cached
 * so a restarted loader can redeliver it at once, and the cache is cleared on reset.
 */
package com.brivovex.mobile.android.sports120.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.AsyncResult;
import com.brivovex.mobile.android.sports120.follow.FollowTopicUtil;
import com.brivovex.mobile.android.sports120.model.FollowTopic;
import com.brivovex.mobile.android.sports120.model.Segment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultListLoader extends AsyncTaskLoader<AsyncResult<List<Segment>>> {

	static final String logTag = "SearchResultListLoader";
	public static final int loaderId = 9;
	
	public static final String followTopicSearchOption = "FollowTopicSearch";
	public static final String allFollowedTopicsOption = "AllFollowedTopics";
	public static final String allRelatedSegmentsOption = "AllRelatedSegments";
	
	public static final String searchOptionKey = "SearchOption";
	public static final String followTopicArgKey = "_follow_topic";
	public static final String segmentTagsKey = "SegmentTags";
	
	private static final String keyParamSuffix = "_key";
	
	private String searchOption = null;
	
	private FollowTopic followTopic;
	private ArrayList<FollowTopic> relatedTopics;
	
	private AsyncResult<List<Segment>> cachedResult;
	
	@Override
	public void deliverResult(AsyncResult<List<Segment>> data) {
		deliverSearchResults(data);
	}

	@Override
	public AsyncResult<List<Segment>> loadInBackground() {
		return fetchSearchResults();
	}

	@Override
	public void onCanceled(AsyncResult<List<Segment>> data) {
		onCanceledResult(data);
	}
	
	public SearchResultListLoader(Context context, Bundle args) {
		super(context);
		
		// A missing option falls back to AllFollowedTopics. All option checks ignore case, so
		// "followtopicsearch" also selects the single-topic mode.
		searchOption = args.getString(searchOptionKey, allFollowedTopicsOption);
		
		//If looking for segment by related tags, then need the list of tags to search
		if(allRelatedSegmentsOption.equalsIgnoreCase(searchOption)) {
			relatedTopics = args.getParcelableArrayList(segmentTagsKey);
		}
		
		if(followTopicSearchOption.equalsIgnoreCase(searchOption)) {
			followTopic = args.getParcelable(followTopicArgKey);
		}


		LogHelper.debug(logTag, "Search result loader constructor...with params");
	}

	@Override
	public int getId() {
		// Reports the fixed id 9 whatever id the loader was registered under.
		return loaderId;
	}

	public AsyncResult<List<Segment>> fetchSearchResults() {
		
		LogHelper.debug(logTag, "load in background...");
		
		AsyncResult<List<Segment>> segmentResult = new AsyncResult<List<Segment>>();
		
		try {
			
			//Default query
			String param = "";
			// These defaults apply when the option matches none of the three modes: an empty
			// search term is sent to the "SearchResults" request.
			String query = "SearchResults";
			
			//If search option is set to follow topic search, then apply search params
			if (followTopicSearchOption.equalsIgnoreCase(searchOption)) {
				
				// A query topic sends "query=<keyword>"; any other topic sends
				// "<type>_key=<keyword>". For example, type "team" with keyword "abc" gives
				// "team_key=abc".
				if(followTopic.isQuery()){
					param = "query="+followTopic.getKeyword();
				}else{
					param = followTopic.getType()+keyParamSuffix+"="+followTopic.getKeyword();
				}
				
			} else if (allFollowedTopicsOption.equalsIgnoreCase(searchOption)) {
				//Add all follow topic params
				param = FollowTopicUtil.buildAllFollowedQuery();
				query = "SearchResultsForAllFollowed";
				
			} else if(allRelatedSegmentsOption.equalsIgnoreCase(searchOption)) {
				param = FollowTopicUtil.buildRelatedSegmentQuery(relatedTopics);
				query ="SearchResultsForRelatedSegments";
			}
			

			//Create query
			JSONObject segments = (JSONObject) DataRequestBuilder
					.build(query).prepare()
					.addParam("search_term",param).execute();
			
			// The response is cast to JSONObject and serialised again for the parser, so a
			// non-object response or a parse failure lands in the catch below.
			List<Segment> segList = SearchResultsParser.parseSegments(segments.toString());
			segmentResult.setData(segList);
			
		} catch(Exception e) {
			LogHelper.error(logTag, "Failed to fetch search result segments", e);
			// Callers must check the result's exception, because its data stays unset when any
			// step fails.
			segmentResult.setException(e);
		}
		
		return segmentResult;
	}

	public void deliverSearchResults(AsyncResult<List<Segment>> data) {
		LogHelper.debug(logTag, "delivery...");
		// A result arriving after reset is dropped and the cache is cleared. One arriving while
		// stopped is neither cached nor delivered.
		if(isReset()){
			LogHelper.debug(logTag, "isReset...");
			cachedResult = null;
		}else if(isStarted()){
			LogHelper.debug(logTag, "isStarted...");
			cachedResult = data;
			super.deliverResult(data);
		}
	}

	public void onCanceledResult(AsyncResult<List<Segment>> data) {
		
	}

	@Override
	protected void onReset() {
		// Ensure the loader is stopped
		super.onReset();
		// Cancels any load still running before the cache is cleared.
		onStopLoading();
		cachedResult = null;
	}

	@Override
	protected void onStartLoading() {
		// Redelivers the cached result at once, then reloads only when content has changed or
		// nothing is cached yet.
		if (cachedResult != null) {
			deliverSearchResults(cachedResult);
		}
		if (takeContentChanged() || cachedResult == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
	
	
}
