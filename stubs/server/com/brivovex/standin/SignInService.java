// Stand-in for the sign-in, entitlement and billing services (part of the stand-in server), not the real ones.
package com.brivovex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the sign-in services (not the real identity, entitlement or billing service):
 * device and e-mail identities over the accounts in data/accounts.json, features per context,
 * single sign-on session keys, fulfilment, linking, password reset, profile and opt-in.
 * Requests are the SOAP-like XML bodies of the app's data-request config (any namespace prefix);
 * replies are XML whose status codes are the ones BamnetRequest reads. Billing answers unpaid and
 * no one is entitled to anything until a test calls {@link StandInServer#setPaid} or
 * {@link StandInServer#grantFeatures}.
 */
class SignInService {

    private static final String[] PROFILE_KEYS = {"firstName", "lastName", "nickname", "avatar", "favoriteTeam"};
    private static final String DEFAULT_OPTIN_GROUP = "428";

    private static class Identity {
        String id;
        String fingerprint;
        String deviceId;
        Account account;
        String sessionKey;
        final Map<String, Set<String>> fulfilled = new HashMap<>();

        String grantKey() {
            return account != null ? account.email.toLowerCase(Locale.US) : deviceId;
        }
    }

    private static class Account {
        String email;
        String password;
        final Map<String, String> profile = new LinkedHashMap<>();
        final Set<String> optins = new LinkedHashSet<>();
        Identity identity;
        int resetRequests;
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Identity> devices = new HashMap<>();
    private final Map<String, Identity> identities = new HashMap<>();
    private final Map<String, Map<String, Set<String>>> grants = new HashMap<>();
    private final Map<String, Map<String, Set<String>>> paid = new HashMap<>();

    SignInService(StandInServer server) {
        this.server = server;
        reset();
    }

    synchronized void reset() {
        accounts.clear();
        devices.clear();
        identities.clear();
        grants.clear();
        paid.clear();
        try {
            for (JsonElement element : JsonParser.parseString(server.readData(server.dataFile("accounts.json"))).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                Account account = new Account();
                account.email = StandInServer.str(json, "email");
                account.password = StandInServer.str(json, "password");
                if (json.has("profile")) {
                    for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("profile").entrySet()) {
                        account.profile.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                accounts.put(account.email.toLowerCase(Locale.US), account);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read accounts.json", e);
        }
    }

    synchronized void setPaid(String sku, String featureContext, String... features) {
        add(paid.computeIfAbsent(sku, k -> new HashMap<>()), featureContext, features);
    }

    synchronized void grantFeatures(String emailOrDeviceId, String featureContext, String... features) {
        add(grants.computeIfAbsent(emailOrDeviceId.toLowerCase(Locale.US), k -> new HashMap<>()), featureContext, features);
    }

    private static void add(Map<String, Set<String>> byContext, String context, String... features) {
        Set<String> set = byContext.computeIfAbsent(context, k -> new LinkedHashSet<>());
        for (String feature : features) {
            set.add(feature);
        }
    }

    /** True when the pair names a known identity (the DC2 push service's cookie check). */
    synchronized boolean isIdentity(String ipid, String fprt) {
        Identity identity = identities.get(ipid);
        return identity != null && identity.fingerprint.equals(fprt);
    }

    void handle(HttpExchange ex, String path, String body) throws IOException {
        String reply;
        synchronized (this) {
            switch (path) {
                case "/ws/identity/identify": reply = identify(ex, body); break;
                case "/ws/identity/create": reply = create(ex, body); break;
                case "/ws/feature/findEntitled": reply = findEntitled(body); break;
                case "/ws/fulfillment": reply = fulfil(ex, body); break;
                case "/ws/identity/link": reply = link(body); break;
                case "/ws/password/reset": reply = resetPassword(body); break;
                case "/ws/profile/find": reply = findProfile(body); break;
                case "/ws/profile/save": reply = saveProfile(body); break;
                case "/ws/subscription/subscribe": reply = subscribe(body); break;
                default: reply = null;
            }
        }
        if (reply == null) {
            StandInServer.sendText(ex, 404, "text/plain", "not found: " + path);
        } else if (reply.startsWith("{")) {
            StandInServer.sendText(ex, 200, "application/json; charset=UTF-8", reply);
        } else {
            StandInServer.sendText(ex, 200, "text/xml; charset=UTF-8", reply);
        }
    }

    // ------------------------------------------------------------------ identity

    private String identify(HttpExchange ex, String xml) {
        String response = "identityPoint_identify_response";
        Identity identity;
        String email = field(xml, "email");
        if (!email.isEmpty()) {
            Account account = accounts.get(email.toLowerCase(Locale.US));
            if (account == null || !account.password.equals(field(xml, "password"))) {
                return envelope(response, status(-1000, "Invalid e-mail address or password."));
            }
            identity = identityOf(account);
        } else {
            identity = devices.get(field(xml, "deviceId"));
            if (identity == null) {
                return envelope(response, status(-1000, "No identity for this device."));
            }
        }
        String ipid = field(xml, "ipid");
        if (!ipid.isEmpty() && (!ipid.equals(identity.id) || !identity.fingerprint.equals(field(xml, "fprt")))) {
            return envelope(response, status(-1100, "Fingerprint does not match."));
        }
        return identified(ex, response, identity);
    }

    private String create(HttpExchange ex, String xml) {
        String response = "identityPoint_create_response";
        String email = field(xml, "email");
        String password = field(xml, "password");
        if (!"email-password".equals(field(xml, "kind")) && email.isEmpty()) {
            String deviceId = field(xml, "deviceId");
            if (deviceId.isEmpty()) {
                return envelope(response, status(-2000, "A device id is required."));
            }
            Identity identity = devices.get(deviceId);
            if (identity == null) {
                identity = newIdentity();
                identity.deviceId = deviceId;
                devices.put(deviceId, identity);
            }
            return identified(ex, response, identity);
        }
        if (email.isEmpty() || password.isEmpty()) {
            return envelope(response, status(-2000, "An e-mail address and a password are required."));
        }
        Account account = accounts.get(email.toLowerCase(Locale.US));
        if (account != null && !account.password.equals(password)) {
            return envelope(response, status(-2000, "This e-mail address is already registered."));
        }
        if (account == null) {
            String nickname = properties(xml).get("nickname");
            if (nickname != null && nicknameHolder(nickname) != null) {
                return envelope(response, status(-2000, "This nickname is taken."));
            }
            account = new Account();
            account.email = email;
            account.password = password;
            if (nickname != null) {
                account.profile.put("nickname", nickname);
            }
            account.optins.addAll(optins(xml, false));
            accounts.put(email.toLowerCase(Locale.US), account);
        }
        return identified(ex, response, identityOf(account));
    }

    private String identified(HttpExchange ex, String response, Identity identity) {
        ex.getResponseHeaders().add("Set-Cookie", "ipid=" + identity.id);
        ex.getResponseHeaders().add("Set-Cookie", "fprt=" + identity.fingerprint);
        return envelope(response, status(1, "OK") + "<identification><id>" + esc(identity.id) + "</id><fingerprint>"
                + esc(identity.fingerprint) + "</fingerprint></identification>");
    }

    private Identity identityOf(Account account) {
        if (account.identity == null) {
            account.identity = newIdentity();
            account.identity.account = account;
        }
        return account.identity;
    }

    private Identity newIdentity() {
        Identity identity = new Identity();
        identity.id = "IP" + Math.abs(random.nextLong());
        identity.fingerprint = token();
        identities.put(identity.id, identity);
        return identity;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The identity named by ipid/fprt, or null when either does not match. */
    private Identity checked(String xml) {
        Identity identity = identities.get(field(xml, "ipid"));
        return identity != null && identity.fingerprint.equals(field(xml, "fprt")) ? identity : null;
    }

    // ------------------------------------------------------------------ entitlement and billing

    private String findEntitled(String xml) {
        String response = "feature_findEntitled_response";
        Identity identity = identities.get(field(xml, "ipid"));
        if (identity == null) {
            return envelope(response, status(-1000, "Unknown identity."));
        }
        if (!identity.fingerprint.equals(field(xml, "fprt"))) {
            return envelope(response, status(-1100, "Fingerprint does not match."));
        }
        String sessionKey = field(xml, "sessionKey");
        if (sessionKey.isEmpty()) {
            identity.sessionKey = token();
        } else if (!sessionKey.equals(identity.sessionKey)) {
            return envelope(response, status(-1200, "Signed in on another device."));
        }
        String context = field(xml, "featureContext");
        Set<String> features = new LinkedHashSet<>();
        Map<String, Set<String>> granted = grants.get(identity.grantKey().toLowerCase(Locale.US));
        if (granted != null && granted.containsKey(context)) {
            features.addAll(granted.get(context));
        }
        if (identity.fulfilled.containsKey(context)) {
            features.addAll(identity.fulfilled.get(context));
        }
        StringBuilder list = new StringBuilder();
        for (String feature : features) {
            list.append("<feature><name>").append(esc(feature)).append("</name></feature>");
        }
        return envelope(response, status(1, "OK")
                + "<identification><id>" + esc(identity.id) + "</id><signOnRestriction><sessionKey>" + esc(identity.sessionKey)
                + "</sessionKey></signOnRestriction></identification><userFeatures><userFeatureContextMappings><userFeatureContextMapping>"
                + "<featureContext>" + esc(context) + "</featureContext><features>" + list + "</features>"
                + "</userFeatureContextMapping></userFeatureContextMappings></userFeatures>");
    }

    /** 0 grants the sku's features; an unknown identity is -3000; nothing paid is -2000 (invalid receipt). */
    private String fulfil(HttpExchange ex, String body) {
        Map<String, String> form = StandInServer.parseForm(body);
        form.putAll(StandInServer.parseForm(ex.getRequestURI().getRawQuery()));
        Identity identity = identities.get(form.getOrDefault("ipid", ""));
        int code;
        if (identity == null || !identity.fingerprint.equals(form.get("fprt"))) {
            code = -3000;
        } else if (!paid.containsKey(form.getOrDefault("sku", ""))) {
            code = -2000;
        } else {
            for (Map.Entry<String, Set<String>> entry : paid.get(form.get("sku")).entrySet()) {
                add(identity.fulfilled, entry.getKey(), entry.getValue().toArray(new String[0]));
            }
            code = 0;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><orderless-fulfillment-response><status-code>" + code
                + "</status-code></orderless-fulfillment-response>";
    }

    // ------------------------------------------------------------------ linking

    /** Picks the best valid identity of the list: a user over a device. */
    private String link(String body) {
        int start = body.indexOf("linkData=");
        String data = start < 0 ? "" : body.substring(start + "linkData=".length()).trim();
        if (!data.startsWith("[")) {
            data = StandInServer.decode(data);
        }
        Identity user = null;
        Identity device = null;
        try {
            for (JsonElement element : JsonParser.parseString(data).getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject link = element.getAsJsonObject();
                String id = StandInServer.str(link, "id");
                Identity found = null;
                if ("device".equalsIgnoreCase(StandInServer.str(link, "type"))) {
                    found = devices.get(StandInServer.str(link, "deviceId"));
                } else {
                    Account account = accounts.get(StandInServer.str(link, "email").toLowerCase(Locale.US));
                    if (account != null && account.password.equals(StandInServer.str(link, "password"))) {
                        found = identityOf(account);
                    }
                }
                if (found != null && (id.isEmpty() || (id.equals(found.id) && found.fingerprint.equals(StandInServer.str(link, "fingerprint"))))) {
                    if (found.account != null && user == null) {
                        user = found;
                    } else if (found.account == null && device == null) {
                        device = found;
                    }
                }
            }
        } catch (RuntimeException e) {
            // not a JSON array: nothing valid
        }
        JsonObject reply = new JsonObject();
        Identity best = user != null ? user : device;
        reply.addProperty("status", best == null ? "0" : "1");
        if (best != null) {
            JsonObject point = new JsonObject();
            point.addProperty("type", best.account != null ? "USER" : "DEVICE");
            point.addProperty("id", best.id);
            point.addProperty("fingerprint", best.fingerprint);
            if (best.account != null) {
                JsonObject credentials = new JsonObject();
                credentials.addProperty("email", best.account.email);
                credentials.addProperty("password", best.account.password);
                credentials.addProperty("version", "plain");
                point.add("userCredentials", credentials);
            } else {
                point.addProperty("deviceId", best.deviceId);
            }
            reply.add("bestIdentityPointToUse", point);
        }
        return reply.toString();
    }

    // ------------------------------------------------------------------ account services

    private String resetPassword(String xml) {
        Account account = accounts.get(field(xml, "email").toLowerCase(Locale.US));
        if (account == null) {
            return envelope("password_reset_response", status(-1000, "No account for this e-mail address."));
        }
        account.resetRequests++;
        return envelope("password_reset_response", status(1, "OK"));
    }

    private String findProfile(String xml) {
        String response = "profile_find_response";
        Identity identity = checked(xml);
        if (identity == null || identity.account == null) {
            return envelope(response, status(-1100, "Invalid credentials."));
        }
        Account account = identity.account;
        StringBuilder properties = new StringBuilder();
        Map<String, String> values = new LinkedHashMap<>(account.profile);
        values.put("_guid", identity.id);
        values.put("_useruuid", UUID.nameUUIDFromBytes(account.email.toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8)).toString());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            properties.append("<profileProperty><name>").append(esc(entry.getKey())).append("</name><value>")
                    .append(esc(entry.getValue())).append("</value></profileProperty>");
        }
        return envelope(response, status(1, "OK") + "<profile>" + properties + "</profile>");
    }

    private String saveProfile(String xml) {
        String response = "profile_save_response";
        Identity identity = checked(xml);
        if (identity == null || identity.account == null) {
            return envelope(response, status(-1100, "Invalid credentials."));
        }
        Map<String, String> properties = properties(xml);
        String nickname = properties.get("nickname");
        if (nickname != null) {
            Account holder = nicknameHolder(nickname);
            if (holder != null && holder != identity.account) {
                return envelope(response, status(-2000, "This nickname is taken."));
            }
        }
        for (String key : PROFILE_KEYS) {
            if (properties.containsKey(key) && !properties.get(key).isEmpty()) {
                identity.account.profile.put(key, properties.get(key));
            }
        }
        return envelope(response, status(1, "OK"));
    }

    private String subscribe(String xml) {
        String response = "subscription_subscribe_response";
        Account account = accounts.get(field(xml, "email").toLowerCase(Locale.US));
        if (account == null || !account.password.equals(field(xml, "password"))) {
            return envelope(response, "<status><code>-1000</code><message>Invalid e-mail address or password.</message></status>");
        }
        account.optins.addAll(optins(xml, true));
        return envelope(response, "<status><code>1</code><message>OK</message></status>");
    }

    private Account nicknameHolder(String nickname) {
        for (Account account : accounts.values()) {
            if (nickname.equalsIgnoreCase(account.profile.get("nickname"))) {
                return account;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ XML

    private static String envelope(String response, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><Body><"
                + response + ">" + inner + "</" + response + "></Body></Envelope>";
    }

    private static String status(int code, String message) {
        return "<status><code>" + code + "</code><detail><message>" + esc(message) + "</message></detail></status>";
    }

    /** Text of the first element with this local name (any prefix), unescaped; "" when absent or an unfilled $[..]. */
    static String field(String xml, String name) {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?" + name + "\\s*>", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return "";
        }
        String value = unescape(m.group(1).trim());
        return value.startsWith("$[") ? "" : value;
    }

    /** The profileProperty name/value pairs of any prefix. */
    private static Map<String, String> properties(String xml) {
        Map<String, String> properties = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?profileProperty\\s*>(.*?)</(?:[\\w.-]+:)?profileProperty\\s*>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            properties.put(field(m.group(1), "name"), field(m.group(1), "value"));
        }
        return properties;
    }

    /** The opt-in groups and opt-in ids; the default group when asked and none is given. */
    private static List<String> optins(String xml, boolean defaultGroup) {
        List<String> optins = new ArrayList<>();
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?optinGroup\\s*>(.*?)</|<(?:[\\w.-]+:)?optin\\s+id=['\"]([^'\"]*)['\"]").matcher(xml);
        while (m.find()) {
            optins.add(unescape((m.group(1) != null ? m.group(1) : m.group(2)).trim()));
        }
        if (optins.isEmpty() && defaultGroup) {
            optins.add(DEFAULT_OPTIN_GROUP);
        }
        return optins;
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
