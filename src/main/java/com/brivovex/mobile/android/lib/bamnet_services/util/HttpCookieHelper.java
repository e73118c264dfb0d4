/*
 * Keeps chosen cookie values in an in-memory map backed by a private SharedPreferences file, so
 * they outlast a restart. One shared instance, made on the first getInstance call, loads any
 * stored pairs. Callers register cookie names as filters, pass header text to captureCookies, and
 * read back "name=value" strings with getCookie. Each captured value goes to both the map and
 * preferences, and clearCookies empties both; filters are kept only in memory.
 */
package com.brivovex.mobile.android.lib.bamnet_services.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpCookieHelper {

    public static final String PREFS_NAME = "cookie_prefs";

    private static final String TAG = "HttpCookieHelper";

    private static HttpCookieHelper instance = null;

    private HashMap<String, String> cookieMap = new HashMap<String, String>();
    private ArrayList<String> cookieFilters = new ArrayList<String>();

    private SharedPreferences prefs;

    /**
     * Any failure while reading preferences is logged, which leaves the map empty but the helper
     * usable.
     */
    private HttpCookieHelper() {
        try { 
            // Cookies saved in an earlier run are loaded into memory here.
            prefs = ContextProvider.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                LogHelper.debug(TAG, "getting prefs map...");
                Map<String, ?> spmap = prefs.getAll();

                // An empty store skips loading, so the map starts empty.
                if (spmap != null && spmap.size() > 0) {
                    loadCookies(spmap);
                }
            }
        } catch (Exception e) {
            LogHelper.error(TAG, "error getting cookies from preferences", e);
        }
    }

    public static HttpCookieHelper getInstance() {
        if (instance == null) {
            instance = new HttpCookieHelper();
        }

        return instance;
    }

    /**
     * Filters are matched as plain substrings of the header text. Duplicates are allowed, and
     * removeFilter drops only the first matching entry.
     */
    public void addFilter(String filter) {
        cookieFilters.add(filter);

        LogHelper.debug(TAG, "capturing cookie " + filter);
    }

    public void removeFilter(String filter) {
        cookieFilters.remove(filter);
    }

    public void clearFilters() {
        cookieFilters.clear();
    }

    /**
     * Returns null for a name that was never captured or loaded.
     */
    public String getCookie(String filter) {
        if (cookieMap.containsKey(filter)) {
            return filter + "=" + cookieMap.get(filter);
        }

        return null;
    }

    /**
     * Stores at most one cookie per call, because the loop breaks after the first filter that
     * yields a value. For example, filter "sid" with header "x=1; sid=abc; path=/" gives "sid=abc;
     * path=/", then "abc; path=/" after the '=', then "abc" before the ';'.
     */
    public void captureCookies(String header) {
        String value = header;

        Iterator iter = cookieFilters.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            LogHelper.debug(TAG, "cookie key: " + key);
            if (header.contains(key)) {
                LogHelper.debug(TAG, "found cookie for " + key);
                value = header.substring(header.indexOf(key));

                int idx = value.indexOf('='); // find first equal sign
                if (idx >= 0) {
                    // When '=' is the last character there is no value, so nothing is stored and
                    // the loop goes on to the next filter.
                    if (idx < value.length() - 1) {

                        // value is just the part right of the equal sign, i.e. app_session_id=somesuperbigstringofgarbage
                        value = value.substring(idx + 1);

                        // find is there's a semicolon right of the equal sign
                        idx = value.indexOf(';');

                        // if there is a semicolon, keep only the part left of the semicolon, i.e. somesuperbigstringofgarbageleft; expires=Sat, 24-Dec-2011 20:29:57 GMT; Version=1; path=/
                        if (idx >= 0)
                            value = value.substring(0, idx);

                        if (cookieMap.containsKey(key)) {
                            cookieMap.remove(key);
                        }

                        // The trimmed value, without attributes such as expires or path, is what
                        // gets stored and persisted.
                        cookieMap.put(key, value);

                        LogHelper.debug(TAG, "saved full cookie " + key);

                        saveCookie(key, value);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Writes only to preferences and commits synchronously; the in-memory map is updated by the
     * caller.
     */
    public void saveCookie(String key, String strcookie) {

        prefs = ContextProvider.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
        sharedPrefsEditor.putString(key, strcookie);
        sharedPrefsEditor.commit();
    }

    /**
     * Empties the whole preferences file as well as the map, but registered filters stay.
     */
    public void clearCookies() {
        cookieMap.clear();

        prefs = ContextProvider.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
        sharedPrefsEditor.clear();
        sharedPrefsEditor.commit();
    }

    public void loadCookies(Map<String, ?> map) {
        Iterator it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, ?> pairs = (Map.Entry<String, ?>) it.next();

            if (!cookieMap.containsKey(pairs.getKey())) {
                try {
                    // A stored value that is not a String throws here; the error is logged and
                    // only that entry is skipped.
                    cookieMap.put(pairs.getKey(), (String) pairs.getValue());
                } catch (Exception e) {
                    LogHelper.error(TAG, "trouble with cookie helper...", e);
                }
            } else {
                try {
                    cookieMap.put(pairs.getKey(), (String) pairs.getValue());
                } catch (Exception e) {
                    LogHelper.error(TAG, "trouble with cookie helper...", e);
                }
            }

            LogHelper.debug(TAG, pairs.getKey() + ": loaded");
        }
    }
}
