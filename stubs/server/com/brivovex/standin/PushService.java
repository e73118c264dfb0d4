// Stand-in for the push subscription service (part of the stand-in server), not the real one.
package com.brivovex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push subscription service (not the real one): stores one subscription per
 * device id, as the push requests send them.
 * <ul>
 * <li>/push, form "apiKey, campaignCode, deviceId" plus: pushSettings (URL-encoded JSON with
 * "topics" or "channels") to replace the subscription, optionally with update=true or
 * create=true; deactivate=true / switchon=true to cancel or resume it;
 * deactivate_pushid=true&amp;pushId=.. to cancel every subscription of that push id; info=true,
 * or nothing else, to read it.</li>
 * <li>/dc2push, "m=fntsy.push_notif.update|get&amp;apiKey..&amp;campaignCode..&amp;deviceId..
 * [&amp;pushId..&amp;pushSettings=RAW JSON&amp;os=..]" with the ipid/fprt cookies of a known
 * identity.</li>
 * </ul>
 * The apiKey/campaignCode pair must be one of data/push.json. Every reply is the stored record:
 * success, successful, canceled, pushId, deviceId, campaignCode, topics and channels (named
 * "campaignCode.channel").
 */
class PushService {

    private static class Subscription {
        String deviceId;
        String pushId = "";
        String campaignCode;
        boolean canceled;
        List<String> topics = new ArrayList<>();
        Map<String, JsonArray> channels = new LinkedHashMap<>();
    }

    private final StandInServer server;
    private final Map<String, Subscription> subscriptions = new HashMap<>();

    PushService(StandInServer server) {
        this.server = server;
    }

    synchronized void reset() {
        subscriptions.clear();
    }

    synchronized JsonObject record(String deviceId) {
        Subscription subscription = subscriptions.get(deviceId);
        return subscription == null ? null : reply(subscription, true);
    }

    void handlePush(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject reply;
        synchronized (this) {
            reply = push(form);
        }
        StandInServer.sendJson(ex, 200, reply);
    }

    private JsonObject push(Map<String, String> form) throws IOException {
        String deviceId = form.getOrDefault("deviceId", "");
        String campaignCode = form.getOrDefault("campaignCode", "");
        if (deviceId.isEmpty() || !knownApp(form.get("apiKey"), campaignCode)) {
            return failure(campaignCode, deviceId);
        }
        if (isSet(form, "deactivate_pushid")) {
            String pushId = form.getOrDefault("pushId", "");
            boolean found = false;
            for (Subscription subscription : subscriptions.values()) {
                if (!pushId.isEmpty() && pushId.equals(subscription.pushId)) {
                    subscription.canceled = true;
                    found = true;
                }
            }
            Subscription own = subscriptions.get(deviceId);
            return own != null ? reply(own, found) : failure(campaignCode, deviceId);
        }
        Subscription subscription = subscriptions.get(deviceId);
        String settingsText = form.get("pushSettings");
        if (settingsText != null && !settingsText.isEmpty()) {
            JsonObject settings;
            try {
                settings = JsonParser.parseString(settingsText).getAsJsonObject();
            } catch (RuntimeException e) {
                return failure(campaignCode, deviceId);
            }
            String settingsDevice = StandInServer.str(settings, "deviceId");
            if (!settingsDevice.isEmpty() && !settingsDevice.equals(deviceId)) {
                return failure(campaignCode, deviceId);
            }
            if (subscription == null) {
                subscription = new Subscription();
                subscription.deviceId = deviceId;
                subscriptions.put(deviceId, subscription);
            }
            subscription.campaignCode = campaignCode;
            subscription.canceled = false;
            String pushId = StandInServer.str(settings, "pushId");
            subscription.pushId = pushId.isEmpty() ? form.getOrDefault("pushId", subscription.pushId) : pushId;
            if (settings.has("topics")) {
                subscription.topics.clear();
                for (JsonElement topic : settings.getAsJsonArray("topics")) {
                    subscription.topics.add(topic.getAsString());
                }
            }
            if (settings.has("channels")) {
                setChannels(subscription, settings.getAsJsonObject("channels"));
            }
            return reply(subscription, true);
        }
        if (subscription == null) {
            return failure(campaignCode, deviceId);
        }
        if (isSet(form, "deactivate")) {
            subscription.canceled = true;
        } else if (isSet(form, "switchon")) {
            subscription.canceled = false;
        }
        return reply(subscription, true);
    }

    void handleDc2(HttpExchange ex, String body) throws IOException {
        String text = body == null ? "" : body;
        // pushSettings is raw JSON, not form-encoded: cut it out before reading the other fields.
        String settingsText = null;
        int start = text.indexOf("pushSettings=");
        if (start >= 0) {
            int end = text.lastIndexOf("&os=");
            settingsText = text.substring(start + "pushSettings=".length(), end > start ? end : text.length());
            text = text.substring(0, start) + (end > start ? text.substring(end + 1) : "");
        }
        Map<String, String> form = StandInServer.parseForm(text);
        Map<String, String> cookies = cookies(ex.getRequestHeaders().getFirst("Cookie"));
        JsonObject reply;
        synchronized (this) {
            String deviceId = form.getOrDefault("deviceId", "");
            String campaignCode = form.getOrDefault("campaignCode", "");
            Subscription subscription = subscriptions.get(deviceId);
            if (deviceId.isEmpty() || !knownApp(form.get("apiKey"), campaignCode)
                    || !server.signInIdentity(cookies.get("ipid"), cookies.get("fprt"))) {
                reply = failure(campaignCode, deviceId);
            } else if ("fntsy.push_notif.update".equals(form.get("m")) && settingsText != null) {
                JsonObject settings;
                try {
                    settings = JsonParser.parseString(settingsText).getAsJsonObject();
                } catch (RuntimeException e) {
                    settings = null;
                }
                if (settings == null || !settings.has("channels")) {
                    reply = failure(campaignCode, deviceId);
                } else {
                    if (subscription == null) {
                        subscription = new Subscription();
                        subscription.deviceId = deviceId;
                        subscriptions.put(deviceId, subscription);
                    }
                    subscription.campaignCode = campaignCode;
                    subscription.pushId = form.getOrDefault("pushId", subscription.pushId);
                    setChannels(subscription, settings.getAsJsonObject("channels"));
                    reply = reply(subscription, true);
                }
            } else if ("fntsy.push_notif.get".equals(form.get("m")) && subscription != null) {
                reply = reply(subscription, true);
            } else {
                reply = failure(campaignCode, deviceId);
            }
        }
        StandInServer.sendJson(ex, 200, reply);
    }

    /** Replaces the channels; a channel sent with no events is dropped. */
    private static void setChannels(Subscription subscription, JsonObject channels) {
        subscription.channels.clear();
        for (Map.Entry<String, JsonElement> channel : channels.entrySet()) {
            JsonArray events = channel.getValue().isJsonObject() && channel.getValue().getAsJsonObject().has("events")
                    ? channel.getValue().getAsJsonObject().getAsJsonArray("events") : new JsonArray();
            if (events.size() > 0) {
                subscription.channels.put(channel.getKey(), events);
            }
        }
    }

    private boolean knownApp(String apiKey, String campaignCode) throws IOException {
        for (JsonElement app : JsonParser.parseString(server.readData(server.dataFile("push.json"))).getAsJsonArray()) {
            if (StandInServer.str(app.getAsJsonObject(), "apiKey").equals(apiKey)
                    && StandInServer.str(app.getAsJsonObject(), "campaignCode").equals(campaignCode)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSet(Map<String, String> form, String flag) {
        return "true".equalsIgnoreCase(form.get(flag));
    }

    /** Cookie header pairs, read leniently: replayed values may carry "; path=/" and the like. */
    private static Map<String, String> cookies(String header) {
        Map<String, String> cookies = new HashMap<>();
        if (header != null) {
            for (String part : header.split("[;,]")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.putIfAbsent(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static JsonObject reply(Subscription subscription, boolean success) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("successful", success);
        reply.addProperty("canceled", subscription.canceled);
        reply.addProperty("pushId", subscription.pushId);
        reply.addProperty("deviceId", subscription.deviceId);
        reply.addProperty("campaignCode", subscription.campaignCode);
        JsonArray topics = new JsonArray();
        subscription.topics.forEach(topics::add);
        reply.add("topics", topics);
        JsonObject channels = new JsonObject();
        for (Map.Entry<String, JsonArray> channel : subscription.channels.entrySet()) {
            JsonObject events = new JsonObject();
            events.add("events", channel.getValue());
            channels.add(subscription.campaignCode + "." + channel.getKey(), events);
        }
        reply.add("channels", channels);
        return reply;
    }

    private static JsonObject failure(String campaignCode, String deviceId) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("successful", false);
        reply.addProperty("deviceId", deviceId);
        reply.addProperty("campaignCode", campaignCode);
        reply.add("channels", new JsonObject());
        return reply;
    }
}
