/*
 * Static helpers built on the application context from ContextProvider, which must be set before
 * any of them is called. They read and write a JSON object in app-private internal files, and
 * merge the object-valued entries of one JSON object into another. They also read the package
 * version code and list raw resource names that share a prefix.
 */
package com.brivovex.mobile.android.lib.bamnet_services.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brivovex.mobile.android.lib.bamnet_services.data.json.EZJSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFactoryHelper
{

	private static final String TAG = "DataFactoryHelper";

	/**
	 * Reads the file line by line, re-adding a newline after each line, then parses the whole text
	 * as an EZJSONObject. A missing file or invalid JSON is logged and yields null.
	 */
	public static JSONObject loadFromInternalFile(String fileName) {
		LogHelper.debug(TAG, "fetch local data for file :" + fileName);
		FileInputStream fis = null;
		InputStream dis = null;
		BufferedReader reader = null;
		JSONObject result = null;
		Context context = ContextProvider.getContext();
		try {
			fis = context.openFileInput(fileName);
			reader = new BufferedReader(new InputStreamReader(fis));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			result = new EZJSONObject(sb.toString());
		}
		catch (Exception e) {
			LogHelper.error(TAG, "inside exception block of the loadFromInternalFile(): with filename:" + fileName, e);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (Exception e) {
					// ignored
				}
			}
			if (dis != null) {
				try {
					dis.close();
				}
				catch (Exception e) {
					// ignored
				}
			}
			// Closing the reader also closes the stream beneath it, so this extra close has no
			// further effect.
			if (fis != null) {
				try {
					fis.close();
				}
				catch (Exception e) {
					// ignored
				}
			}
		}
		return result;
	}

	/**
	 * Before writing, every internal file whose name starts with prefix is deleted. Example: with
	 * prefix "cfg_" and files cfg_1 and cfg_2 present, saving cfg_3 leaves only cfg_3.
	 */
	public static void saveToInternalFile(String fileName, JSONObject object, String prefix) {
		FileOutputStream fos = null;
		Context context = ContextProvider.getContext();
		BufferedWriter writer = null;
		try {
			// prerequisite for persisting a file is, we need to delete all the
			// previous files with the same prefix...
			String[] allFileNames = context.fileList();
			for (String currentFileName : allFileNames) {
				if (currentFileName.startsWith(prefix)) {
					LogHelper.debug(TAG, "going to delete the old local file with name:" + currentFileName);
					context.deleteFile(currentFileName);
				}

			}

			LogHelper.debug(TAG, "going to create a new local file with name :" + fileName);
			// creates an internal application-private file with the given name
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(fos));
			// All failures are only logged, so the caller cannot tell whether the file was
			// written.
			writer.write(object.toString());

		}
		catch (FileNotFoundException e) {
			LogHelper.error(TAG, "Error:", e);

		}
		catch (IOException e) {
			LogHelper.error(TAG, "Error:", e);
		}
		catch (Exception e) {
			LogHelper.error(TAG, "Error:", e);
		}
		finally {
			// the writer is closed first so its buffer is flushed into the stream
			if (writer != null) {
				try {
					writer.close();
				}
				catch (Exception e) {
					LogHelper.error(TAG, "error persisting file");
				}
			}
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {
					LogHelper.error(TAG, "error persisting file");
				}
			}
		}

	}

	/**
	 * Only entries whose values are JSON objects are copied, each replacing any entry in target
	 * with the same key. Example: source {"a":{...},"b":5} copies a, while getJSONObject throws on
	 * b, so b is skipped.
	 */
	public static void copyJsonObject(JSONObject target, JSONObject source) {
		if (source == null) {
			LogHelper.debug(TAG, "Source config is null...");
		}
		else {
			JSONObject freshData = null;
			Iterator<String> iter = source.keys();
			while (iter.hasNext()) {
				try {
					String key = iter.next();

					freshData = source.getJSONObject(key);
					// In org.json, putting null removes the key, and the next line then adds the
					// fresh object.
					target.put(key, null);
					LogHelper.debug(TAG, "adding the object with key " + key + "  : with value: " + freshData.toString());
					target.put(key, freshData);

				}
				catch (JSONException e) {
					LogHelper.debug(TAG, "Error while getting the main source object..");
				}

			}

		}

	}

	/**
	 * Returns the versionCode as a decimal string, or null when the package cannot be found.
	 */
	public static String getAppVersionCode() {
		Context context = ContextProvider.getContext();
		String versionCode;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					ContextProvider.getContext().getPackageName(), 0);
			versionCode = Integer.toString(packageInfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e) {
			LogHelper.error(TAG, "error while trying to fetch application label");
			versionCode = null;
		}
		return versionCode;

	}

	/**
	 * Uses reflection on the app's generated R$raw class and returns each field name that starts
	 * with prefix, minus that prefix. Example: with prefix "cfg_", the field cfg_teams yields
	 * "teams".
	 */
	public static ArrayList<String> listRawFileNames(String prefix) {

		String packageName = ContextProvider.getContext().getPackageName();
		ArrayList<String> results = new ArrayList<String>();
		Class rawClass = null;
		LogHelper.debug(TAG, "package name is:" + packageName);
		try {
			rawClass = Class.forName(packageName + ".R$raw");
		}
		catch (ClassNotFoundException e) {
			LogHelper.error(TAG, "error while loading R class:", e);
		}
		// Without the raw class, for example when the app has no raw resources, an empty list is
		// returned.
		if (rawClass == null) {
			return results;
		}
		Field[] rawFields = rawClass.getFields();
		for (Field field : rawFields) {

			try {
				String name = field.getName();
				LogHelper.debug(TAG, "file is :" + name);
				if (name.startsWith(prefix)) {
					int prefixLength = prefix.length();
					results.add(name.substring(prefixLength, name.length()));

				}
			}
			catch (Exception e) {
				LogHelper.error(TAG, "Error while trying to fetch the raw file names:", e);
			}

		}

		return results;
	}

}
