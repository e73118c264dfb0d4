/*
 * Adds dot-path lookups and array coercion to JSONObject. getValueAt walks every path element but
 * the last through optJSONObject and reads the last with opt. The typed getters cast or wrap that
 * result. The array overrides wrap a lone object as a one-element array.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends JSONObject with dot-separated path lookups and lenient array access,
 * where a single object is treated as a one-element array.
 */
public class EZJSONObject extends JSONObject {
    public EZJSONObject() {
        super();
    }

    public EZJSONObject(final String json) throws JSONException {
        super(json);
    }

    /**
     * The cast is unchecked, so a non-object value at the path throws ClassCastException, and a
     * missing path gives null.
     */
    public JSONObject getObjectAt(final String path) {
        return (JSONObject)getValueAt(path);
    }

    public JSONArray getArrayAt(final String path) {
        final Object res = getValueAt(path);
        JSONArray rval;

        // For example, a string "x" at the path yields ["x"], and a missing path yields an empty
        // array rather than null.
        if (!(res instanceof JSONArray)) {
            rval = new JSONArray();

            if (res != null) {
                rval.put(res);
            }
        } else {
            rval = (JSONArray)res;
        }

        return rval;
    }

    public String getStringAt(final String path) {
        return (String)getValueAt(path);
    }

    // Resolves a dot-separated path; yields null when an intermediate object is missing.
    public Object getValueAt(final String path) {
        final String[] pathElements = path.split("\\.");
        JSONObject currObject = this;

        try {
            // For "a.b.c" this follows "a" then "b". If optJSONObject returns null, the next step
            // throws NullPointerException, which is caught below.
            for (int i = 0; i < pathElements.length - 1; i++)
                currObject = currObject.optJSONObject(pathElements[i]);
        } catch (Exception e) {
            currObject = null;
        }

        Object value = null;
        if (currObject != null)
            value = currObject.opt(pathElements[pathElements.length - 1]);

        return value;
    }

    @Override
    public JSONArray optJSONArray (final String key) {
        JSONArray res = super.optJSONArray(key);

        if (res == null) {
            final JSONObject obj = optJSONObject(key);

            if (obj != null) {
                res = new JSONArray();
                res.put(obj);
            } else {
                res = null;
            }
        }

        return res;
    }

    @Override
    public JSONArray getJSONArray (final String key) throws JSONException {
        JSONArray res = null;
        try {
            res = super.getJSONArray(key);
        } catch (final JSONException e) {}

        if (res == null) {
            // Falls back to getJSONObject, which throws JSONException when the key holds neither
            // an array nor an object.
            final JSONObject obj = getJSONObject(key);
            res = new JSONArray();
            res.put(obj);
        }

        return res;
    }
}
