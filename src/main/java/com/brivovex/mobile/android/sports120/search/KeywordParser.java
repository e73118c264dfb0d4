/*
 * Turns the "keywords" array of a JSON response into Keyword objects, sorted by display name with
 * the nested comparator. An entry that fails to parse is logged and skipped. A missing "keywords"
 * array, or any other error, stops parsing and returns whatever list has been built so far, which
 * may be empty.
 */
package com.brivovex.mobile.android.sports120.search;

import android.content.Context;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.model.Keyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordParser {

	static public List<Keyword> parseKeywords(JSONObject jsonObject, Context context){
		
		List<Keyword> searchList = new ArrayList<Keyword>();
		
		try{
			// getJSONArray throws when "keywords" is absent or is not an array, so the outer catch
			// returns an empty list.
			JSONArray searchArray = jsonObject.getJSONArray("keywords");
			if(searchArray != null) {
				for(int i=0; i<searchArray.length(); i++){
					try {
						JSONObject searchObj = searchArray.getJSONObject(i);
						Keyword searchKeyword = new Keyword();
						// optString yields "" for a missing field, so every parsed Keyword has a
						// non-null display name and the comparator can call compareTo on it.
						searchKeyword.setDisplayName(searchObj.optString("displayName"));
						searchKeyword.setKeyword(searchObj.optString("value"));
						searchKeyword.setType(searchObj.optString("type"));
						searchList.add(searchKeyword);
					} catch (JSONException je) {
						LogHelper.error(logTag,"parsing error", je);
					}
				}
				
				SearchTermComparator stc = new SearchTermComparator();
				// Collections.sort is stable, so keywords with equal display names keep their
				// response order.
				Collections.sort(searchList, stc);
			} 
			
		} catch (JSONException je) {
			LogHelper.error(logTag,"issue with parsing keywords", je);
		} catch (Exception e) {
			LogHelper.debug(logTag, "unable to sort terms");
		}
		
		return searchList;
	}
	
	
	//Sort terms in alphabetical order
	public static class SearchTermComparator implements Comparator<Object>{

		@Override
		public int compare(Object obj1, Object obj2) {
			
			int returnVal = 0;
			Keyword keyword1, keyword2;
						
			if(obj1 instanceof Keyword && obj2 instanceof Keyword){
				keyword1 = (Keyword)obj1;
				keyword2 = (Keyword)obj2;
			}else{
				return returnVal;
			}
			
			String name1, name2;
			name1 = keyword1.getDisplayName();
			name2 = keyword2.getDisplayName();
			
			
			// String.compareTo is case-sensitive and orders by character code, so "Zebra" sorts
			// before "apple".
			if(name1.compareTo(name2) < 0){
				returnVal = -1;
			}else if (name1.compareTo(name2) > 0){
				returnVal = 1;
			}
			
			return returnVal;
	
		}
	}
	
	public static final String logTag = KeywordParser.class.getSimpleName();
	
}
