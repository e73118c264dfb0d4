/*
 * Helpers for followed topics: one sorts them by type, and two build the same kind of query-string
 * fragment, one from every stored topic and one from a given list. Topics are grouped by type, and
 * each group becomes "&<type>_key=" followed by its keywords joined with %2B. The groups are
 * appended in HashMap iteration order, so their order is not fixed.
 */
package com.brivovex.mobile.android.sports120.follow;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.brivovex.mobile.android.sports120.model.FollowTopic;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FollowTopicUtil {
	public static final String PARAM_SEPARATOR = "&";
	public static final String KEY_SUFFIX = "_key=";
	public static final String LOG_TAG = "FollowTopicUtil";
	public static final String PLUS_ENCODED = "%2B";

	/**
	 * Sort Followed Topic List.
	 */
	public static List<FollowTopic> sortTopics(List<FollowTopic> vTops) {
		// Sorts in place and returns the same list; a null or empty list comes back as it is.
		if (null != vTops && vTops.size() != 0) {
			Collections.sort(vTops, typeComparator());
		}
		return vTops;
	}

	/**
	 * Comparator that sorts topics by Type.
	 */
	public static Comparator<FollowTopic> typeComparator() {
		return new Comparator<FollowTopic>() {
			@Override
			public int compare(FollowTopic lhs, FollowTopic rhs) {
				int result = 1;
				// Topics without a type sort ahead of typed ones, and two untyped topics are
				// equal; typed topics compare by type ignoring case, so "Team" and "team" tie.
				if (lhs.getType() == null ^ rhs.getType() == null) {
					result = (lhs.getType() == null) ? -1 : 1;
				} else {
					result = (lhs.getType() == null && rhs.getType() == null) ? 0 : lhs.getType().compareToIgnoreCase(rhs.getType());
				}

				return result;
			}
		};
	}

	/**
	 * Prepare query data for all followed topics.
	 * 
	 * @return Query
	 */
	public static String buildAllFollowedQuery() {
		String sRes = null;
		List<FollowTopic> followedTopics = null;
		try {
			followedTopics = FollowTopic.getAllTopics(Sports120Application.getAppContext());
		} catch (JSONException e) {
			// A parse failure returns null, unlike a missing or empty topic list, which gives an
			// empty string.
			return sRes;
		}
		if (null != followedTopics && followedTopics.size() != 0) {
			Map<String, String> vData = new HashMap<String, String>();
			for (FollowTopic topic : followedTopics) {
				// Pre-conditions
				if (null == topic.getType() || null == topic.getKeyword()) {
					continue;
				}
				// Example: (team, a), (team, b), (player, c) give "&team_key=a%2Bb" and
				// "&player_key=c".
				if (!vData.containsKey(topic.getType())) {
					String str = PARAM_SEPARATOR + topic.getType() + KEY_SUFFIX + topic.getKeyword();
					vData.put(topic.getType(), str);
				} else {
					String str = vData.get(topic.getType());
					str += PLUS_ENCODED + topic.getKeyword();
					vData.put(topic.getType(), str);
				}
			}

			sRes = "";
			for (String key : vData.keySet()) {
				sRes += vData.get(key);
			}

			LogHelper.debug(LOG_TAG, "All followed topics query is:" + sRes);
		} else {
			sRes = "";
		}
		return sRes;
	}

	/**
	 * @param followedTopics
	 *            , List of followed topics
	 * @return Grouped query data
	 */
	public static String buildRelatedSegmentQuery(List<FollowTopic> followedTopics) {
		String sRes = null;
		// Unlike buildAllFollowedQuery, this never returns null: null or empty input gives an
		// empty string.
		if (null != followedTopics && followedTopics.size() != 0) {
			Map<String, String> vData = new HashMap<String, String>();
			for (FollowTopic topic : followedTopics) {
				// Pre-conditions
				if (null == topic.getType() || null == topic.getKeyword()) {
					continue;
				}
				if (!vData.containsKey(topic.getType())) {
					String str = PARAM_SEPARATOR + topic.getType() + KEY_SUFFIX + topic.getKeyword();
					vData.put(topic.getType(), str);
				} else {
					String str = vData.get(topic.getType());
					str += PLUS_ENCODED + topic.getKeyword();
					vData.put(topic.getType(), str);
				}
			}

			sRes = "";
			for (String key : vData.keySet()) {
				sRes += vData.get(key);
			}

			LogHelper.debug(LOG_TAG, "Related segment query is:" + sRes);
		} else {
			sRes = "";
		}
		return sRes;
	}
}
