/*
 * Turns a JSON response into TrendingModel objects by reading its keywords array and copying each
 * entry's displayName, value and type into display name, keyword and type.
 */
package com.brivovex.mobile.android.sports120.trending;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.model.TrendingModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingParser {

    public static final String TAG = TrendingParser.class.getSimpleName();

    /**
     * Throws JSONException when the response is not a JSON object, has no keywords array, or an
     * array element is not an object. An entry missing one of its three string fields is logged
     * and skipped, so the result may be shorter than the array.
     */
    public static List<TrendingModel> parseTrending(String response) throws JSONException
    {
        JSONObject res = new JSONObject(response);
        List<TrendingModel> trendings = new ArrayList<TrendingModel> ();

        JSONArray jsonArray = res.getJSONArray("keywords");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            TrendingModel trending = new TrendingModel();
            try {
                trending.setDisplayName(item.getString("displayName"));
                trending.setKeyword(item.getString("value"));
                trending.setType(item.getString("type"));
                // Added only after all three fields are read, so partial entries never reach the
                // list.
                trendings.add (trending);
            } catch (Exception e) {
                LogHelper.error(TAG, "Skipped keyword due to error");
            }

        }
        return trendings;
    }

    /**
     * Builds four fixed entries with keyword and display name but no type, independent of any
     * response.
     */
    public List<TrendingModel> getSampleTrending() {
        List<TrendingModel> trendings = new ArrayList<TrendingModel> ();
        TrendingModel samplemodel = new TrendingModel ();
        samplemodel.setKeyword("Derek_Jeter");
        samplemodel.setDisplayName("Derek Jeter");
        trendings.add(samplemodel);

        samplemodel= new TrendingModel ();
        samplemodel.setKeyword("NBA");
        samplemodel.setDisplayName("NBA");
        trendings.add(samplemodel);

        samplemodel= new TrendingModel ();
        samplemodel.setKeyword("Chris_Paul");
        samplemodel.setDisplayName("Chris Paul");
        trendings.add(samplemodel);

        samplemodel= new TrendingModel ();
        samplemodel.setKeyword("Russel_Wilson");
        samplemodel.setDisplayName("Russel Wilson");
        trendings.add(samplemodel);
        return trendings;
    }
}
