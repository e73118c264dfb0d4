/*
 * Looks up text messages by entry id in JSON that maps each id to an object keyed by language
 * code, always using DEFAULT_LANGUAGE. getMessage and getMessageList first request the
 * servermessage data through DataRequestBuilder, with the app version as a parameter. When that
 * throws or yields null, they read a bundled raw resource whose name comes from the same request.
 * Both sources go through findMessageValue. fetchMessagesRunnable issues the same request with
 * forceRefresh, apart from any lookup.
 */
package com.brivovex.mobile.android.sports120.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.brivovex.mobile.android.lib.bamnet_services.data.DataRequestBuilder;
import com.brivovex.mobile.android.lib.bamnet_services.data.json.EZJSONObject;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;
import com.brivovex.mobile.android.sports120.Sports120Application;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class MessageUtil 
{
	public static final String LOG_TAG = "MessageUtil";
	
	public static final String DEFAULT_LANGUAGE = "en";
	
	private static final String LOCAL_FETCH_ERROR_PREFIX = "Error while local fetching value for id: ";
	private static final String MISSING_VALUE_MESSAGE = "Unable to find the value for %s on the server file. Not good..will try to default to raw file..NEED to have a look";
	private static final String RAW_FALLBACK_FAILED_MESSAGE = "Unable to fetch from raw as well..not good ..should not happen";
	
	public static final String SERVER_MESSAGE_KEY = "servermessage";

	

	
	/**
	 * Returns the message for entryId, or an empty string when both the server data and the raw
	 * file fail, so callers never get null. An exception from either source is logged and handled
	 * like a missing value.
	 */
	public static String getMessage(String entryId)
	{
		String value = null;

		/*
		 * fetch from server
		 */
		try {
			value = fetchServerMessage(entryId, DEFAULT_LANGUAGE);
		} catch (Exception e1) {
			LogHelper.error(LOG_TAG, LOCAL_FETCH_ERROR_PREFIX + entryId);
		}

		LogHelper.debug(LOG_TAG, "entryName: " + entryId);
		LogHelper.debug(LOG_TAG, "value: " + value);
		
		/*
		 * fetch from local raw file
		 */
		if (value == null)
		{
			try {
				LogHelper.error(LOG_TAG, String.format(MISSING_VALUE_MESSAGE, entryId));
				value = loadRawMessage(entryId, DEFAULT_LANGUAGE);
			} catch (Exception e) {
				LogHelper.error(LOG_TAG, RAW_FALLBACK_FAILED_MESSAGE, e);
			}			
		}

		if (value == null)
		{
			value = "";
		}

		return value;
	}

	public static Spanned getSpannedMessage(String entryId)
	{
		String rawMessage = getMessage(entryId);
		Spanned message = null;
		
		// We allow html tags in messages
		if (rawMessage != null)
		{
			message = Html.fromHtml(rawMessage);
		}
		
		return message;
	}
	
	/**
	 * Uses the same two-step lookup as getMessage, then splits on commas plus any whitespace after
	 * them, so "a, b,c" gives {"a","b","c"}. If both sources fail it returns an empty array, while
	 * an empty string value gives a one-element array holding "".
	 */
	public static String[] getMessageList(String messageId)
	{
		String value = null;

		
		try {
			value = fetchServerMessage(messageId, DEFAULT_LANGUAGE);
		} catch (Exception e1) {
			LogHelper.error(LOG_TAG, LOCAL_FETCH_ERROR_PREFIX, e1);
		}

		LogHelper.debug(LOG_TAG, "entryName: " + messageId);
		LogHelper.debug(LOG_TAG, "value: " + value);
		
		if (value == null)
		{
			try {
				LogHelper.error(LOG_TAG, String.format(MISSING_VALUE_MESSAGE, messageId));
				value = loadRawMessage(messageId, DEFAULT_LANGUAGE);
			} catch (Exception e) {
				LogHelper.error(LOG_TAG, RAW_FALLBACK_FAILED_MESSAGE, e);
			}			
		}

		if (value == null)
		{
			return new String[0];
		}

		return value.split(",\\s*");
	}
	
	private static String loadRawMessage(String entryId, String language) throws Exception
	{
		BufferedReader br = null;
		InputStream is = null;
		
		String value = null;
		
		try 
		{
			Context context = Sports120Application.getInstance();
			
			String rawFileName = DataRequestBuilder.build(SERVER_MESSAGE_KEY).addParam("version", "" + Sports120Application.getInstance().getAppVersion()).getRawFileName();
			
			// getIdentifier returns 0 when no raw resource has that name, and openRawResource then
			// throws, which the caller's catch absorbs.
			int id = context.getResources().getIdentifier(rawFileName, "raw", context.getPackageName());
			
			is = context.getResources().openRawResource(id);
	
			br = new BufferedReader(new InputStreamReader(is));
	
			StringBuilder contents = new StringBuilder();
			String line;
	
			// Reads the whole resource into one string before parsing; the added newlines act as
			// whitespace to the JSON parser.
			while ((line = br.readLine()) != null)
			{
				contents.append(line).append("\n");
			}
	
			JSONObject serverMessageRaw = new EZJSONObject(contents.toString());
			
			value = findMessageValue(serverMessageRaw, entryId, language);		
		}
		finally
		{
			if (br != null)
			{
				try {
					br.close();
				} catch (Exception ignored) {}
			}
			if (is != null)
			{
				try {
					is.close();
				} catch (Exception ignored) {}
			}	
		}
		
		return value;
	}
	
	private static String fetchServerMessage(String entryId, String language) throws Exception
	{		
		
		// Uses the same key and version parameter as loadRawMessage and fetchMessagesRunnable. A
		// result that is not a JSONObject makes the cast throw, and callers catch that.
		JSONObject serverMsgJson = (JSONObject) DataRequestBuilder.build(SERVER_MESSAGE_KEY).addParam("version", "" + Sports120Application.getInstance().getAppVersion()).getData(Sports120Application.getInstance().getApplicationContext(), true);
		
		LogHelper.debug(LOG_TAG, "lang:" + language);
		
		return findMessageValue(serverMsgJson, entryId, language);
	}	
	
	private static String findMessageValue(JSONObject serverMsgJson, String entryId, String language) throws Exception
	{
		String value = null;
		
		if (serverMsgJson != null)
		{
			// With org.json, optJSONObject returns null for an absent entry id, so getString is
			// then called on null and throws. Callers treat that as a failed lookup, and a null
			// JSON object simply yields null.
			value = serverMsgJson.optJSONObject(entryId).getString(language); 
		}
		
		return value;
	}
	
	
	/**
	 * Sends the servermessage request with forceRefresh and execute instead of getData; any
	 * exception is caught and logged, not thrown to the thread running it.
	 */
	public static Runnable fetchMessagesRunnable = new Runnable()
	{		
		@Override
		public void run() 
		{
			try
			{
				LogHelper.debug(LOG_TAG, "Running fetchMessagesFromServer runnable");
			
				DataRequestBuilder.build(SERVER_MESSAGE_KEY).forceRefresh().addParam("version", "" + Sports120Application.getInstance().getAppVersion()).execute();
			}
			catch (Exception e)
			{
				LogHelper.error(LOG_TAG, "Error while running runnable fetchMessagesFromServer", e);
			}
		}
	};

}
