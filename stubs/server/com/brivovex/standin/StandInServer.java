// Stand-in for the app's content, push and sign-in servers (a small loopback HTTP server), not the real services.
package com.brivovex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's content, push and sign-in servers (not the real services): one JDK
 * HttpServer on 127.0.0.1, port from the system property "standin.port" (default 8089), data
 * files under stubs/server/data (system property "standin.data" to point elsewhere).
 * <p>
 * Content: /feeds/timeline.json and /feeds/catchup.json are built from the segment files,
 * /segments/{pre}/{post}/{id}.json serves one segment, /search computes results from the
 * segments, /feeds/{trending,searchterms,state}.json, /messages?version=V and /config/*.json
 * serve files, /media/{id}/*.m3u8 gives the segment's HLS playlist. Push: /push and /dc2push
 * (see {@link PushService}). Sign-in: /ws/** (see {@link SignInService}). Files may hold {{BASE}} (this server's http://localhost:port) and
 * {{NOW+seconds}} / {{NOW-seconds}} (a GMT time relative to the request).
 */
public class StandInServer {

    static final Pattern NOW_TOKEN = Pattern.compile("\\{\\{NOW([+-]\\d+)\\}\\}");
    static final String MOBILE_PLAYBACK_KEY = "phone";
    private static final long TIMELINE_HOURS = 6;
    private static final long CHUNK_SECONDS = 10;
    private static final long LIVE_WINDOW_CHUNKS = 3;
    private static final int BIND_ATTEMPTS = 600;
    private static final String SHARED_KEY = "standin.httpserver";

    private static StandInServer running;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "standin-server");
        t.setDaemon(true);
        return t;
    });
    private final File dataDir;
    private final SignInService signIn;
    private final PushService push;

    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = bind(port);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        this.signIn = new SignInService(this);
        this.push = new PushService(this);
    }

    /** Binds the port, waiting a while when another test run on this machine holds it. */
    private static HttpServer bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            } catch (BindException e) {
                if (attempt >= BIND_ATTEMPTS) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Starts the server, or returns the one already running. */
    public static synchronized StandInServer start() {
        if (running != null) {
            return running;
        }
        // A server left by another class loader (another Robolectric sandbox) holds the port.
        Object other = System.getProperties().get(SHARED_KEY);
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        try {
            StandInServer server = new StandInServer(Integer.getInteger("standin.port", 8089),
                    new File(System.getProperty("standin.data", "stubs/server/data")));
            server.http.start();
            System.getProperties().put(SHARED_KEY, server.http);
            running = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    public synchronized void stop() {
        http.stop(0);
        executor.shutdown();
        System.getProperties().remove(SHARED_KEY, http);
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    boolean signInIdentity(String ipid, String fprt) {
        return ipid != null && fprt != null && signIn.isIdentity(ipid, fprt);
    }

    String base() {
        return "http://localhost:" + port();
    }

    /** Makes a product the store reports as paid: fulfilling it grants these features. */
    public static void setPaid(String sku, String featureContext, String... features) {
        start().signIn.setPaid(sku, featureContext, features);
    }

    /** Entitles an account (e-mail) or a device (device id) to features in a context. */
    public static void grantFeatures(String emailOrDeviceId, String featureContext, String... features) {
        start().signIn.grantFeatures(emailOrDeviceId, featureContext, features);
    }

    /** The push subscription stored for a device id, as the server reports it, or null. */
    public static String pushSubscription(String deviceId) {
        JsonObject record = start().push.record(deviceId);
        return record == null ? null : record.toString();
    }

    /** Forgets accounts created, identities, grants, purchases and push subscriptions. */
    public static void reset() {
        StandInServer server = start();
        server.signIn.reset();
        server.push.reset();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println("stand-in server on " + server.base() + " serving " + server.dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String body = readBody(ex);
            if (path.startsWith("/ws/")) {
                signIn.handle(ex, path, body);
            } else if (path.equals("/push")) {
                Map<String, String> form = parseForm(body);
                form.putAll(query);
                push.handlePush(ex, form);
            } else if (path.equals("/dc2push")) {
                push.handleDc2(ex, body.isEmpty() ? ex.getRequestURI().getRawQuery() : body);
            } else if (path.equals("/feeds/timeline.json")) {
                sendJson(ex, 200, segmentList(timeline()));
            } else if (path.equals("/feeds/catchup.json")) {
                sendJson(ex, 200, segmentList(catchup()));
            } else if (path.startsWith("/segments/")) {
                segment(ex, path.substring("/segments/".length()).split("/"));
            } else if (path.equals("/search")) {
                sendJson(ex, 200, search(ex.getRequestURI().getRawQuery()));
            } else if (path.equals("/messages")) {
                String version = query.getOrDefault("version", "");
                File file = new File(dataDir, "messages/" + version + ".json");
                sendFile(ex, version.matches("[\\w.-]+") && file.isFile() ? file : new File(dataDir, "messages/default.json"));
            } else if (path.matches("/(feeds|config)/[\\w.-]+\\.json")) {
                sendFile(ex, new File(dataDir, path.substring(1)));
            } else if (path.matches("/media/\\w+/[\\w.-]+\\.m3u8")) {
                playlist(ex, path.split("/")[2]);
            } else if (path.matches("/images/[\\w.-]+")) {
                File file = new File(dataDir, path.substring(1));
                send(ex, 200, "image/png", Files.readAllBytes((file.isFile() ? file : new File(dataDir, "images/placeholder.png")).toPath()));
            } else if (path.matches("/web/[\\w.-]+\\.html")) {
                sendFile(ex, new File(dataDir, path.substring(1)));
            } else {
                sendText(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException e) {
            sendText(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ content

    private void segment(HttpExchange ex, String[] parts) throws IOException {
        if (parts.length != 3 || !parts[2].endsWith(".json")) {
            sendText(ex, 404, "text/plain", "not found");
            return;
        }
        String id = parts[2].substring(0, parts[2].length() - ".json".length());
        // The app slices the id into the two path parts; a wrong slice is a bad request.
        if (id.length() < 6 || !parts[0].equals(id.substring(id.length() - 6, id.length() - 3))
                || !parts[1].equals(id.substring(id.length() - 3))) {
            sendText(ex, 400, "text/plain", "segment path does not match id " + id);
            return;
        }
        JsonObject segment = loadSegment(id);
        if (segment == null) {
            sendText(ex, 404, "text/plain", "no segment " + id);
        } else {
            sendJson(ex, 200, segment);
        }
    }

    /**
     * The segment's HLS playlist: a VOD segment's whole length in chunks, with an end; a live one
     * as a window of chunks ending now, dated with #EXT-X-PROGRAM-DATE-TIME and without an end.
     */
    private void playlist(HttpExchange ex, String id) throws IOException {
        JsonObject segment = loadSegment(id);
        if (segment == null) {
            sendText(ex, 404, "text/plain", "no segment " + id);
            return;
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + CHUNK_SECONDS + "\n");
        long chunks;
        long last = CHUNK_SECONDS;
        if ("live".equals(str(segment, "type"))) {
            long now = System.currentTimeMillis() / 1000;
            chunks = LIVE_WINDOW_CHUNKS;
            m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(now / CHUNK_SECONDS).append('\n');
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("GMT"));
            m3u8.append("#EXT-X-PROGRAM-DATE-TIME:").append(iso.format(new Date((now - chunks * CHUNK_SECONDS) * 1000))).append('\n');
        } else {
            long seconds = 0;
            for (String part : str(segment, "duration").split(":")) {
                seconds = seconds * 60 + (part.matches("\\d+") ? Long.parseLong(part) : 0);
            }
            seconds = Math.max(seconds, 1);
            chunks = (seconds + CHUNK_SECONDS - 1) / CHUNK_SECONDS;
            last = seconds - (chunks - 1) * CHUNK_SECONDS;
        }
        for (long i = 0; i < chunks; i++) {
            m3u8.append("#EXTINF:").append(i == chunks - 1 ? last : CHUNK_SECONDS).append(".0,\nchunk").append(i).append(".ts\n");
        }
        if (!"live".equals(str(segment, "type"))) {
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        sendText(ex, 200, "application/x-mpegURL", m3u8.toString());
    }

    JsonObject loadSegment(String id) throws IOException {
        File file = new File(dataDir, "segments/" + id + ".json");
        return id.matches("\\w+") && file.isFile() ? JsonParser.parseString(readData(file)).getAsJsonObject() : null;
    }

    List<JsonObject> allSegments() throws IOException {
        List<JsonObject> segments = new ArrayList<>();
        File[] files = new File(dataDir, "segments").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                segments.add(JsonParser.parseString(readData(file)).getAsJsonObject());
            }
        }
        return segments;
    }

    /** Live segments, then the scheduled ones soonest first, then recent VOD newest first. */
    private List<JsonObject> timeline() throws IOException {
        long since = System.currentTimeMillis() - TIMELINE_HOURS * 3600 * 1000;
        List<JsonObject> live = new ArrayList<>(), scheduled = new ArrayList<>(), vod = new ArrayList<>();
        for (JsonObject segment : allSegments()) {
            String type = str(segment, "type");
            if ("live".equals(type)) {
                live.add(segment);
            } else if ("scheduled".equals(type)) {
                scheduled.add(segment);
            } else if ("vod".equals(type) && startMillis(segment) >= since) {
                vod.add(segment);
            }
        }
        scheduled.sort(Comparator.comparingLong(StandInServer::startMillis));
        vod.sort(Comparator.comparingLong(StandInServer::startMillis).reversed());
        live.addAll(scheduled);
        live.addAll(vod);
        return live;
    }

    /** Every VOD segment, newest first. */
    private List<JsonObject> catchup() throws IOException {
        List<JsonObject> vod = new ArrayList<>();
        for (JsonObject segment : allSegments()) {
            if ("vod".equals(str(segment, "type"))) {
                vod.add(segment);
            }
        }
        vod.sort(Comparator.comparingLong(StandInServer::startMillis).reversed());
        return vod;
    }

    private static JsonObject segmentList(List<JsonObject> segments) {
        JsonArray array = new JsonArray();
        segments.forEach(array::add);
        JsonObject list = new JsonObject();
        list.add("segment", array);
        return list;
    }

    /**
     * "query=TEXT" matches segments whose title, texts or tags hold every word of TEXT;
     * "&lt;type&gt;_key=K1+K2" matches segments tagged (type, K1) or (type, K2). Several groups
     * give the union. Values may arrive once or twice URL-encoded.
     */
    private JsonObject search(String rawQuery) throws IOException {
        List<String> words = new ArrayList<>();
        Map<String, List<String>> keys = new LinkedHashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = decode(pair.substring(0, eq));
            String value = decodeKeepPlus(pair.substring(eq + 1));
            if (name.equals("query")) {
                for (String word : decodeKeepPlus(value).split("[\\s+]+")) {
                    if (!word.isEmpty()) {
                        words.add(word.toLowerCase(Locale.US));
                    }
                }
            } else if (name.endsWith("_key")) {
                String type = name.substring(0, name.length() - "_key".length());
                for (String keyword : value.split("\\+|%2[Bb]")) {
                    if (!keyword.trim().isEmpty()) {
                        keys.computeIfAbsent(type, t -> new ArrayList<>()).add(keyword.trim());
                    }
                }
            }
        }
        List<JsonObject> hits = new ArrayList<>();
        if (!words.isEmpty() || !keys.isEmpty()) {
            for (JsonObject segment : allSegments()) {
                String type = str(segment, "type");
                if (("live".equals(type) || "vod".equals(type)) && (matchesWords(segment, words) || matchesTags(segment, keys))) {
                    hits.add(segment);
                }
            }
        }
        hits.sort(Comparator.comparingLong(StandInServer::startMillis).reversed());
        JsonArray content = new JsonArray();
        for (JsonObject segment : hits) {
            JsonObject item = new JsonObject();
            item.addProperty("contentid", str(segment, "segment_id"));
            item.addProperty("title", str(segment, "title"));
            item.addProperty("shortTitle", str(segment, "shortText"));
            item.addProperty("summary", str(segment, "description"));
            item.addProperty("publisheddate", str(segment, "segment_start_date_gmt"));
            item.addProperty("subtype", str(segment, "type"));
            JsonObject urls = segment.getAsJsonObject("media_playback_urls");
            if (urls != null && urls.getAsJsonObject(MOBILE_PLAYBACK_KEY) != null) {
                item.addProperty("url", str(urls.getAsJsonObject(MOBILE_PLAYBACK_KEY), "url"));
            }
            if (segment.has("images")) {
                item.add("images", segment.get("images"));
            }
            content.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("content", content);
        return result;
    }

    private static boolean matchesWords(JsonObject segment, List<String> words) {
        if (words.isEmpty()) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (String field : new String[] {"title", "shortText", "description"}) {
            text.append(str(segment, field)).append(' ');
        }
        for (JsonElement tag : tags(segment)) {
            text.append(str(tag.getAsJsonObject(), "displayName")).append(' ')
                    .append(str(tag.getAsJsonObject(), "value")).append(' ');
        }
        String haystack = text.toString().toLowerCase(Locale.US);
        for (String word : words) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesTags(JsonObject segment, Map<String, List<String>> keys) {
        for (JsonElement element : tags(segment)) {
            JsonObject tag = element.getAsJsonObject();
            for (Map.Entry<String, List<String>> group : keys.entrySet()) {
                if (group.getKey().equalsIgnoreCase(str(tag, "type"))) {
                    for (String keyword : group.getValue()) {
                        if (keyword.equalsIgnoreCase(str(tag, "value"))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static JsonArray tags(JsonObject segment) {
        return segment.has("tags") ? segment.getAsJsonArray("tags") : new JsonArray();
    }

    private static long startMillis(JsonObject segment) {
        try {
            return gmtFormat().parse(str(segment, "segment_start_date_gmt")).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static SimpleDateFormat gmtFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ------------------------------------------------------------------ files and HTTP helpers

    /** A data file with {{BASE}} and {{NOW±s}} filled in. */
    String readData(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{{BASE}}", base());
        Matcher m = NOW_TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        SimpleDateFormat format = gmtFormat();
        long now = System.currentTimeMillis();
        while (m.find()) {
            m.appendReplacement(out, format.format(new Date(now + Long.parseLong(m.group(1).replace("+", "")) * 1000)));
        }
        m.appendTail(out);
        return out.toString();
    }

    File dataFile(String name) {
        return new File(dataDir, name);
    }

    private void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            sendText(ex, 404, "text/plain", "not found: " + file.getName());
        } else {
            sendText(ex, 200, file.getName().endsWith(".html") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8", readData(file));
        }
    }

    static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        sendText(ex, status, "application/json; charset=UTF-8", json.toString());
    }

    static void sendText(HttpExchange ex, int status, String contentType, String text) throws IOException {
        send(ex, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** "a=1&b=2" form or query text, values URL-decoded. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } else if (!pair.isEmpty()) {
                    form.put(decode(pair), "");
                }
            }
        }
        return form;
    }

    private static String decodeKeepPlus(String text) {
        return decode(text.replace("+", "%2B"));
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
