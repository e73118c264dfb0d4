/*
 * An EZJSONObject tree node that links to its parent and stores its text under TEXT_KEY, which
 * setText writes and getText reads back.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data.json;

import org.json.JSONException;

public class XMLJSONObject extends EZJSONObject {
    public final static String TEXT_KEY = "__text__";

    XMLJSONObject parent;

    public void setParent(final XMLJSONObject parent) {
        this.parent = parent;
    }

    public XMLJSONObject getParent() {
        return parent;
    }

    public void setText(final String text) {
        try {
            put(TEXT_KEY, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return (String)opt(TEXT_KEY);
    }
}
