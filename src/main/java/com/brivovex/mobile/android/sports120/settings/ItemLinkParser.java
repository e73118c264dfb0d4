/*
 * Builds an ItemLink from a JSON node; with no url object the link keeps a null url and external
 * stays false.
 */
package com.brivovex.mobile.android.sports120.settings;

import com.brivovex.mobile.android.sports120.util.JSONUtil;

import org.json.JSONObject;

public class ItemLinkParser {
	
	public static ItemLink parse(JSONObject obj){
		ItemLink link = new ItemLink();
		link.setTitle(JSONUtil.getString(obj, "title.__text__"));
		JSONObject urlObj = obj.optJSONObject("url");
		if (urlObj != null) {
			link.setUrl(urlObj.optString("__text__"));
			link.setExternal(urlObj.optBoolean("external"));
		}
		return link;
	}

}
