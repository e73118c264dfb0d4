package com.brivovex.mobile.android.pushservice.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a push channel and its events
 * 
 */
public class Channel {

    String channelName;
    List<String> events;

    /**
     * A missing "events" array gives an empty list. Entries that are not strings are converted by
     * optString, and a null entry becomes an empty string.
     */
    public Channel(final String channelName, final JSONObject jsonChannel) {
        this.channelName = channelName;
        final JSONArray eventArray = jsonChannel.optJSONArray("events");
        if (eventArray != null) {
            events = new ArrayList<String>(eventArray.length());
            for (int i = 0; i < eventArray.length(); i++) {
                events.add(eventArray.optString(i));
            }
        }
        else {
            // this is here so anyone consuming the events call should be able to assume it contains at least an empty
            // array and not worry about a null check
            events = new ArrayList<String>(0);
        }

    }

    public List<String> getEvents() {
        return events;
    }

    public String getChannelName() {
        return channelName;
    }
}
