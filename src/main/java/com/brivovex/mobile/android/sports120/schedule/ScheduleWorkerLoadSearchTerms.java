/*
 * Scheduled worker for search keywords. execute queues a background request that fetches the
 * keyword data and persists it under a local file and cache key, and getSearchTerms later reads
 * that stored copy back and parses it into Keyword objects.
 */
package com.brivovex.mobile.android.sports120.schedule;

import android.content.Intent;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.data.OnResponse;
import com.brivovex.mobile.android.lib.bamnet_services.schedule.ScheduleWorker;
import com.brivovex.mobile.android.lib.bamnet_services.util.ContextProvider;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.ThreadHelper;
import com.brivovex.mobile.android.sports120.model.Keyword;
import com.brivovex.mobile.android.sports120.search.KeywordParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ScheduleWorkerLoadSearchTerms implements ScheduleWorker{
	private static final String TAG = ScheduleWorkerLoadSearchTerms.class.getSimpleName();
	
	@Override
	/**
	 * Loads the search terms in a separate thread
	 *
	 * @param intentForLauncher
	 */
	public void execute(Intent intentForLauncher) {
		ThreadHelper.getScheduler().submit(loadTermsTask);
	}
	
	/**
	 * Kept as a field so execute submits the same task each time; it only calls loadSearchTerms on
	 * the scheduler thread.
	 */
	Runnable loadTermsTask = new Runnable() {
	
	    @Override
	    public void run() {
			loadSearchTerms();
		}
	
	};
	
	private void loadSearchTerms(){
		// The callbacks only log, so readers get the result through persist(). getSearchTerms must
		// therefore use the same service key, local file and cache key as this request.
		DataRequestBuilder.build("videosearchkeywords")
		.localFile("searchTerms.json")
		.cacheKey("searchTerms")
		.callback(new OnResponse() {
			
			@Override
			public void onError(Exception e, Map params) {
				LogHelper.error(TAG, "error lazy loading search terms", e);
			}

			@Override
			public void onSuccess(Object returnValue, Map params) {
				LogHelper.debug(TAG, "successful retrieving and saving search terms...");
			}
		})
		.persist().execute();
	}
	
	public static List<Keyword> getSearchTerms(){
		List<Keyword> terms = new ArrayList<Keyword>();
		// Any exception here, such as a failed load, a non-JSON result or a parse error, is
		// logged, and the method returns the empty list.
		try{
			JSONObject localKeywords = (JSONObject)DataRequestBuilder.build("videosearchkeywords").localFile("searchTerms.json").cacheKey("searchTerms").load(ContextProvider.getContext(), true);
			terms = KeywordParser.parseKeywords(localKeywords, ContextProvider.getContext());
		}
		catch (Exception e) {
			LogHelper.error(TAG, "trouble getting terms");
		}

		return terms;
	}

}
