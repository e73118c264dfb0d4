/*
 * A followable topic, identified by type and name, plus static helpers that keep the user's
 * followed topics and notification switches in the private SharedPreferences file followPref. The
 * followed list is stored as one JSON string under prefFollowing; each list helper reads the whole
 * list through getAllTopics, changes it in memory and writes it all back through convertToJson.
 * Because equals and hashCode use only type and name, contains, remove and removeAll match topics
 * on those two fields and ignore keyword and subscription. The global, breaking-news and sound
 * switches live in the same file and are reached through the application instance rather than a
 * passed Context.
 */
package com.brivovex.mobile.android.sports120.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivovex.mobile.android.sports120.Sports120Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowTopic implements Parcelable {

	private static String DELIMITER = ".";

	/**
	 * Carried through the parcel but not through the JSON in preferences, so topics read back from
	 * storage always have it false.
	 */
	boolean isQuery;

	String type;
	String name;
	boolean subscribed;
	String keyword;

	public static final String BREAKINGNEWS_CODE = "Breakingnews120";
	public static final String BREAKINGNEWS_TOPIC_PUSH_CODE = "breaking";
	public static final String BREAKINGNEWS_NAME = "Breaking News";
	public static final String BREAKINGNEWS_KEYWORD = "Breakingnews120";

	public static final String PREF_FILE_NAME = "followPref";
	public static final String PREF_FOLLOW = "prefFollowing";
	public static final String PREF_NOTIFICATIONS = "pref120Notifications";
	public static final String PREF_BREAKINGNEWS_NOTIFICATION = "prefBrekingNewsNotifications";
	public static final String PREF_NOTIFICATIONS_SOUND = "pref120NotificationsSound";

	private static final String JSON_KEY_FOLLOW_TYPE = "follow_type";
	private static final String JSON_KEY_FOLLOW_KEYWORD = "follow_keyword";
	private static final String JSON_KEY_FOLLOW_NAME = "follow_name";
	private static final String JSON_KEY_SUBSCRIBED = "follow_subscribed";
	private static final String JSON_KEY_FOLLOWINGS = "followings";

	public FollowTopic(String keyword, String name, String type) {
		this.type = type;
		this.name = name;
		this.keyword = keyword;
	}

	public void setQuery(boolean isQuery) {
		this.isQuery = isQuery;
	}

	public boolean isQuery() {
		return isQuery;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	/**
	 * Builds the push code as type.keyword.name with the name passed through escapeMe; for example
	 * type "team", keyword "k1" and name "St. Louis, MO" give "team.k1.St^ Louis_ MO". A topic
	 * whose keyword equals BREAKINGNEWS_CODE gets the fixed code "breaking" instead.
	 */
	public String getTopicPushCode() {
		if (BREAKINGNEWS_CODE.equals(getKeyword())) {
			return BREAKINGNEWS_TOPIC_PUSH_CODE;
		} else {
			StringBuilder sb = new StringBuilder(getType()).append(DELIMITER)
					.append(getKeyword()).append(DELIMITER)
					.append(escapeMe(getName()));
			return sb.toString();
		}
	}

	/**
	 * Replaces every "." with "^" and every "," with "_"; the first pattern is a regex, so the dot
	 * is escaped to match only a literal dot. A null argument throws NullPointerException.
	 */
	public static String escapeMe(String whereToReplace) {
		return whereToReplace.replaceAll("\\.", "^").replaceAll(",", "_");
	}

	/**
	 * Checks if the Topic is found in Preferences. It returns true if existing,
	 * else false.
	 * 
	 * @param context
	 * @param followTopic
	 * @return
	 */
	public static boolean findTopic(Context context, FollowTopic followTopic) {
		// Gives false for a null topic or null type, an empty stored list, or stored JSON that
		// fails to parse; otherwise the match is by type and name only.
		if (followTopic == null || followTopic.getType() == null) {
			return false;
		}
		try {
			List<FollowTopic> curFollowings = getAllTopics(context);
			if (curFollowings == null || curFollowings.size() == 0) {
				return false;
			}
			return curFollowings.contains(followTopic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fetch All Followed topics from Preferences
	 * 
	 * @param context
	 * @return
	 * @throws JSONException
	 */
	public static List<FollowTopic> getAllTopics(Context context)
			throws JSONException {
		// Returns a new mutable list, empty when nothing has been stored yet, which the store,
		// update and remove helpers change and write back. Stored text that is not valid JSON or
		// lacks the followings array makes this throw JSONException.
		List<FollowTopic> followings = new ArrayList<FollowTopic>();
		SharedPreferences preferences = context.getSharedPreferences(
				PREF_FILE_NAME, Context.MODE_PRIVATE);

		String followingJsonString = preferences.getString(PREF_FOLLOW, null);
		if (followingJsonString != null) {
			followings = parseFollowingsPrefs(followingJsonString);
		}

		return followings;
	}

	/**
	 * Fetch all Push Notification subscribed topics from Preferences
	 * 
	 * @param context
	 * @return
	 * @throws JSONException
	 */
	public static List<FollowTopic> getAllPushSubscribedTopics(Context context)
			throws JSONException {
		// Filters on the stored subscribed flag and keeps the stored order.
		List<FollowTopic> followings = getAllTopics(context);
		List<FollowTopic> subscribedPushFollowings = new ArrayList<FollowTopic>();
		for (FollowTopic followTopic : followings) {
			if (followTopic.isSubscribed()) {
				subscribedPushFollowings.add(followTopic);
			}
		}
		return subscribedPushFollowings;
	}

	/**
	 * Parses JSON string for Following topics into List of FollowTopic objects.
	 * 
	 * @param followingJsonString
	 * @return
	 * @throws JSONException
	 */
	private static List<FollowTopic> parseFollowingsPrefs(
			String followingJsonString) throws JSONException {
		List<FollowTopic> followingsList = new ArrayList<FollowTopic>();

		if (followingJsonString != null) {
			JSONObject obj = new JSONObject(followingJsonString);
			JSONArray followings = obj.getJSONArray(JSON_KEY_FOLLOWINGS);

			for (int i = 0; i < followings.length(); i++) {
				// Each array element must be an object or the cast throws ClassCastException;
				// missing string keys come back as empty strings and a missing subscribed key as
				// false.
				JSONObject followObj = (JSONObject) followings.get(i);
				FollowTopic topic = new FollowTopic(followObj
						.optString(JSON_KEY_FOLLOW_KEYWORD), followObj
						.optString(JSON_KEY_FOLLOW_NAME), followObj
						.optString(JSON_KEY_FOLLOW_TYPE));
				topic.setSubscribed(followObj.optBoolean(JSON_KEY_SUBSCRIBED));
				followingsList.add(topic);
			}
		}

		return followingsList;
	}

	public static void storeFollowingsToPref(Context context,
			FollowTopic followTopic) throws JSONException {

		// Appends without checking for an existing entry, so storing a topic already followed
		// leaves two entries with the same type and name; contains and a single remove then see
		// only the first.
		List<FollowTopic> followings = getAllTopics(context);
		followings.add(followTopic);

		JSONObject jsonPref = convertToJson(followings);
		SharedPreferences preferences = context.getSharedPreferences(
				PREF_FILE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putString(PREF_FOLLOW, jsonPref.toString()).apply();
	}

	public static void updateFollowingsPref(Context context,
			List<FollowTopic> followTopics, boolean isBreakingNewsOn)
			throws JSONException {

		// update breaking news data into SharedPreferences
		updateBreakingNewsPrefs(isBreakingNewsOn);

		// The breaking-news switch is written before this check, so it is saved even when the list
		// is null and nothing else is stored.
		if (followTopics == null) {
			return;
		}

		if (followTopics.size() > 0) {
			// Removes the first breaking-news entry from the caller's own list, matched by type
			// and name so the flag passed in does not matter; its state is kept in the
			// breaking-news switch written above.
			followTopics.remove(getBreakingNewsTopic(isBreakingNewsOn));
		}

		// Replaces the whole stored list with the given one rather than merging with what was
		// stored.
		JSONObject jsonPref = convertToJson(followTopics);
		SharedPreferences preferences = context.getSharedPreferences(
				PREF_FILE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putString(PREF_FOLLOW, jsonPref.toString()).apply();
	}

	public static void removeFollowingsFromPref(Context context,
			FollowTopic followTopic) throws JSONException {

		List<FollowTopic> followings = getAllTopics(context);
		// Removes only the first entry equal by type and name, and writes the list back even if
		// nothing matched.
		followings.remove(followTopic);

		JSONObject jsonPref = convertToJson(followings);
		SharedPreferences preferences = context.getSharedPreferences(
				PREF_FILE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putString(PREF_FOLLOW, jsonPref.toString()).apply();
	}

	public static void removeFollowingsFromPref(Context context,
			List<FollowTopic> followTopics) throws JSONException {

		List<FollowTopic> followings = getAllTopics(context);

		// A null list skips the write entirely; otherwise removeAll drops every stored entry whose
		// type and name match any given topic, duplicates included.
		if (followTopics != null) {
			followings.removeAll(followTopics);
			JSONObject jsonPref = convertToJson(followings);
			SharedPreferences preferences = context.getSharedPreferences(
					PREF_FILE_NAME, Context.MODE_PRIVATE);
			preferences
					.edit()
					.putString(PREF_FOLLOW, jsonPref.toString())
					.apply();
		}
	}

	public static void updateFollowingsFromPref(Context context,
			FollowTopic followTopic) throws JSONException {

		List<FollowTopic> followings = getAllTopics(context);
		// Removing then adding replaces the first matching entry with the given object, moving it
		// to the end of the list with its new keyword and subscription; a topic not yet stored is
		// simply appended.
		followings.remove(followTopic);
		followings.add(followTopic);

		JSONObject jsonPref = convertToJson(followings);
		SharedPreferences preferences = context.getSharedPreferences(
				PREF_FILE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putString(PREF_FOLLOW, jsonPref.toString()).apply();
	}

	private static JSONObject convertToJson(List<FollowTopic> followings)
			throws JSONException {

		JSONArray ja = new JSONArray();

		// With the Android JSONObject, putting a null value removes the key, so a null keyword,
		// name or type is left out and reads back as an empty string.
		for (FollowTopic followTopic : followings) {
			JSONObject obj = new JSONObject();
			obj.put(JSON_KEY_FOLLOW_KEYWORD, followTopic.getKeyword());
			obj.put(JSON_KEY_FOLLOW_NAME, followTopic.getName());
			obj.put(JSON_KEY_FOLLOW_TYPE, followTopic.getType());
			obj.put(JSON_KEY_SUBSCRIBED, followTopic.isSubscribed());

			ja.put(obj);
		}
		JSONObject mainObj = new JSONObject();
		mainObj.put(JSON_KEY_FOLLOWINGS, ja);

		return mainObj;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Built only from type and name, the same fields equals compares, so equal topics always
		// hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FollowTopic other = (FollowTopic) obj;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public static void updateGlobalNotificationsPrefs(boolean isOn) {
		SharedPreferences preferences = Sports120Application.getInstance()
				.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(PREF_NOTIFICATIONS, isOn).apply();
	}

	public static void updateBreakingNewsPrefs(boolean isOn) {
		SharedPreferences preferences = Sports120Application.getInstance()
				.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(PREF_BREAKINGNEWS_NOTIFICATION, isOn)
				.apply();
	}

	public static void updateSoundPrefs(boolean isOn) {
		SharedPreferences preferences = Sports120Application.getInstance()
				.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(PREF_NOTIFICATIONS_SOUND, isOn).apply();
	}

	/**
	 * Both switch readers default to true when the key has never been written.
	 */
	public static boolean isGlobalnotificationsOn() {
		SharedPreferences preferences = Sports120Application.getInstance()
				.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREF_NOTIFICATIONS, true);
	}

	public static boolean isBreakingNewsnotificationsOn() {
		SharedPreferences preferences = Sports120Application.getInstance()
				.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREF_BREAKINGNEWS_NOTIFICATION, true);
	}
	
	/**
	 * Compares type with BREAKINGNEWS_CODE and name with BREAKINGNEWS_NAME ignoring case; keyword
	 * and subscription are not checked.
	 */
	public static boolean isBreakingNewsTopic(FollowTopic followTopic) {
		if(followTopic != null && followTopic.type != null 
				&& followTopic.name != null 
				&& FollowTopic.BREAKINGNEWS_CODE.equalsIgnoreCase(followTopic.type)
				&& FollowTopic.BREAKINGNEWS_NAME.equalsIgnoreCase(followTopic.name)) {
			
			return true;
		}
		
		return false;
	}

	/**
	 * Builds the breaking-news topic with the given subscription; since equals ignores that flag,
	 * it matches a stored breaking-news entry whatever its flag.
	 */
	public static FollowTopic getBreakingNewsTopic(boolean isSubscribed) {
		FollowTopic breakingNewstopic = new FollowTopic(BREAKINGNEWS_KEYWORD,
				BREAKINGNEWS_NAME, BREAKINGNEWS_CODE);
		breakingNewstopic.setSubscribed(isSubscribed);
		return breakingNewstopic;
	}

	/**
	 * Takes the subscription from the stored breaking-news switch, which reads true until first
	 * set.
	 */
	public static FollowTopic getBreakingNewsTopic() {
		FollowTopic breakingNewstopic = new FollowTopic(BREAKINGNEWS_KEYWORD,
				BREAKINGNEWS_NAME, BREAKINGNEWS_CODE);
		breakingNewstopic.setSubscribed(isBreakingNewsnotificationsOn());
		return breakingNewstopic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Order must match the Parcel constructor: type, name, subscribed as one byte, keyword,
		// isQuery as one byte.
		parcel.writeString(type);
		parcel.writeString(name);
		parcel.writeByte((byte) (subscribed ? 1 : 0));
		parcel.writeString(keyword);
		parcel.writeByte((byte) (isQuery ? 1 : 0));
	}

	public FollowTopic(Parcel parcel) {
		type = parcel.readString();
		name = parcel.readString();
		subscribed = parcel.readByte() != 0;
		keyword = parcel.readString();
		isQuery = (parcel.readByte() != 0);
	}

	public static final Creator<FollowTopic> CREATOR = new Creator<FollowTopic>() {
		@Override
		public FollowTopic createFromParcel(Parcel in) {
			return new FollowTopic(in);
		}

		@Override
		public FollowTopic[] newArray(int size) {
			return new FollowTopic[size];
		}
	};
}
