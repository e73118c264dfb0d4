// Stand-in for the NexPlayer video engine (com.lanlaza.nexplayerengine.NexPlayer), a renderer that
// draws nothing. open reads the stream's HLS playlist to learn its length, or that it is live; then
// start, pause, resume, stop and close move the player's state, and position (and a live stream's
// duration) advance on the main-looper clock. The listener and every added NexClient are told of
// each change on the main thread. A live playlist's #EXT-X-PROGRAM-DATE-TIME is played out as the
// stream's timecode ID3 frame, once per target duration.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NexPlayer {

    public enum State {
        CLOSED, OPENING, STOPPED, PLAYING, PAUSED
    }

    public enum NexErrorCode {
        SOURCE_OPEN_FAILED("The stream could not be fetched"),
        INVALID_MEDIA("The stream is not an HLS playlist");

        private final String desc;

        NexErrorCode(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /** Told of the player's changes, on the main thread. Positions and durations are in ms. */
    public interface Listener {
        /** The stream was opened: getDuration() and isLive() now answer. */
        void onOpened(NexPlayer player);

        void onStateChanged(NexPlayer player, State oldState, State newState);

        /** Sent every half second while playing, and after a seek. */
        void onTime(NexPlayer player, int positionMs);

        /** An on-demand stream played to its end; the player is stopped. */
        void onCompleted(NexPlayer player);

        /** The stream could not be opened; the player is closed again. */
        void onError(NexPlayer player, NexErrorCode errorCode);

        /** An ID3 frame of the stream was reached: its owner (or scheme) id and its data. */
        void onTimedMetadata(NexPlayer player, String owner, byte[] data);
    }

    /** Owner id of the timecode frame, and the marker its data starts with. */
    public static final String TIMECODE_OWNER = "com.cisco.streaming.Timecode.0";
    private static final int TIMECODE_MARKER = 0xB1;

    private static final int TICK_MS = 500;
    private static final int FETCH_TIMEOUT_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NexClient> clients = new ArrayList<NexClient>();
    private Listener listener;

    private State state = State.CLOSED;
    private String url;
    private boolean live;
    /** On demand: the stream's length. Live: the playlist's window when it was opened. */
    private long durationMs;
    private long openedAt;
    /** The position at anchorAt; while playing it runs on from there with the clock. */
    private long positionMs;
    private long anchorAt;
    /** Tells the answer of the current open apart from that of an open that was closed. */
    private int openGeneration;
    /** Live: the program date (ms since 1970) at the playlist's start, or -1 without one. */
    private long programDateMs = -1;
    private long targetDurationMs = 10000;
    private long lastTimecodeStep = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void addClient(NexClient client) {
        if (client != null && !clients.contains(client)) {
            clients.add(client);
        }
    }

    public void removeClient(NexClient client) {
        clients.remove(client);
    }

    /**
     * Starts reading the playlist at url in the background; the listener then gets onOpened, or
     * onError. Only a closed player opens; returns false otherwise.
     */
    public boolean open(Context context, final String url) {
        if (state != State.CLOSED) {
            return false;
        }
        this.url = url;
        final int generation = ++openGeneration;
        setState(State.OPENING);
        for (NexClient client : clients()) {
            client.openSession(context, this, url);
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                long length = 0;
                boolean isLive = false;
                long programDate = -1;
                long targetDuration = 10000;
                NexErrorCode error = null;
                try {
                    List<String> lines = readMediaPlaylist(url);
                    double seconds = 0;
                    isLive = true;
                    for (String line : lines) {
                        if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") && programDate < 0) {
                            programDate = parseProgramDate(line.substring("#EXT-X-PROGRAM-DATE-TIME:".length()))
                                    - Math.round(seconds * 1000);
                        } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                            targetDuration = Math.round(Double.parseDouble(
                                    line.substring("#EXT-X-TARGETDURATION:".length()).trim()) * 1000);
                        } else if (line.startsWith("#EXTINF:")) {
                            String value = line.substring("#EXTINF:".length());
                            int comma = value.indexOf(',');
                            seconds += Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
                        } else if (line.startsWith("#EXT-X-ENDLIST")) {
                            isLive = false;
                        }
                    }
                    length = Math.round(seconds * 1000);
                } catch (IOException e) {
                    error = NexErrorCode.SOURCE_OPEN_FAILED;
                } catch (IllegalArgumentException e) {
                    error = NexErrorCode.INVALID_MEDIA;
                }
                final long openedLength = length;
                final boolean openedLive = isLive;
                final long openedProgramDate = programDate;
                final long openedTargetDuration = targetDuration > 0 ? targetDuration : 10000;
                final NexErrorCode openError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        programDateMs = openedProgramDate;
                        targetDurationMs = openedTargetDuration;
                        onOpenAnswered(generation, openedLength, openedLive, openError);
                    }
                });
            }
        }, "NexPlayer-open");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    /** Plays an opened stream from startMs; a negative start is the live edge (or 0 on demand). */
    public boolean start(int startMs) {
        if (state != State.STOPPED) {
            return false;
        }
        long start = startMs < 0 ? (live ? getDuration() : 0) : startMs;
        positionMs = Math.min(start, getDuration());
        anchorAt = now();
        setState(State.PLAYING);
        for (NexClient client : clients()) {
            client.startSession();
        }
        lastTimecodeStep = -1;
        sendTimecode();
        handler.postDelayed(tick, TICK_MS);
        return true;
    }

    public boolean pause() {
        if (state != State.PLAYING) {
            return false;
        }
        positionMs = getCurrentPosition();
        handler.removeCallbacks(tick);
        setState(State.PAUSED);
        for (NexClient client : clients()) {
            client.pauseSession();
        }
        return true;
    }

    public boolean resume() {
        if (state != State.PAUSED) {
            return false;
        }
        anchorAt = now();
        setState(State.PLAYING);
        for (NexClient client : clients()) {
            client.resumeSession();
        }
        handler.postDelayed(tick, TICK_MS);
        return true;
    }

    /** Stops playing and goes back to the start; the stream stays open. */
    public boolean stop() {
        if (state != State.PLAYING && state != State.PAUSED) {
            return false;
        }
        handler.removeCallbacks(tick);
        positionMs = 0;
        setState(State.STOPPED);
        for (NexClient client : clients()) {
            client.stopSession();
        }
        return true;
    }

    /** Stops if playing and forgets the stream; an open still being read is dropped. */
    public boolean close() {
        if (state == State.CLOSED) {
            return false;
        }
        stop();
        openGeneration++;
        url = null;
        live = false;
        durationMs = 0;
        positionMs = 0;
        setState(State.CLOSED);
        for (NexClient client : clients()) {
            client.closeSession();
        }
        return true;
    }

    /** Closes the player and lets go of its listener and clients. */
    public void release() {
        close();
        for (NexClient client : clients()) {
            client.releaseSession();
        }
        clients.clear();
        listener = null;
    }

    public boolean seekTo(int ms) {
        if (state != State.PLAYING && state != State.PAUSED) {
            return false;
        }
        positionMs = Math.max(0, Math.min(ms, getDuration()));
        anchorAt = now();
        if (listener != null) {
            listener.onTime(this, (int) positionMs);
        }
        return true;
    }

    public State getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLive() {
        return live;
    }

    /** The length of an on-demand stream, or how far a live stream reaches now; 0 until opened. */
    public int getDuration() {
        if (state == State.CLOSED || state == State.OPENING) {
            return 0;
        }
        return (int) (live ? durationMs + (now() - openedAt) : durationMs);
    }

    public int getCurrentPosition() {
        if (state != State.PLAYING) {
            return (int) positionMs;
        }
        return (int) Math.min(positionMs + (now() - anchorAt), getDuration());
    }

    @Override
    public String toString() {
        return "NexPlayer[" + state + ", " + url + "]";
    }

    private void onOpenAnswered(int generation, long length, boolean isLive, NexErrorCode error) {
        if (generation != openGeneration || state != State.OPENING) {
            return;
        }
        if (error != null) {
            url = null;
            setState(State.CLOSED);
            for (NexClient client : clients()) {
                client.onError(error);
            }
            if (listener != null) {
                listener.onError(this, error);
            }
            return;
        }
        live = isLive;
        durationMs = length;
        openedAt = now();
        positionMs = 0;
        setState(State.STOPPED);
        if (listener != null) {
            listener.onOpened(this);
        }
    }

    private void onTick() {
        if (state != State.PLAYING) {
            return;
        }
        int position = getCurrentPosition();
        if (listener != null) {
            listener.onTime(this, position);
        }
        sendTimecode();
        if (!live && position >= durationMs) {
            positionMs = durationMs;
            setState(State.STOPPED);
            for (NexClient client : clients()) {
                client.stopSession();
            }
            if (listener != null) {
                listener.onCompleted(this);
            }
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /**
     * Sends the live stream's program date at the current position as a timecode frame, the first
     * time each target-duration step is reached: marker, a spare byte, the flags (time and date
     * follow), centiseconds, seconds, minutes, hours, the zone id (0, GMT), day, month, year - 2000.
     */
    private void sendTimecode() {
        if (!live || programDateMs < 0 || listener == null) {
            return;
        }
        long position = getCurrentPosition();
        long step = position / targetDurationMs;
        if (step == lastTimecodeStep) {
            return;
        }
        lastTimecodeStep = step;
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        time.setTimeInMillis(programDateMs + position);
        byte[] frame = new byte[] {
                (byte) TIMECODE_MARKER, 0, (byte) 0xC0,
                (byte) (time.get(Calendar.MILLISECOND) / 10),
                (byte) time.get(Calendar.SECOND),
                (byte) time.get(Calendar.MINUTE),
                (byte) time.get(Calendar.HOUR_OF_DAY),
                0,
                (byte) time.get(Calendar.DAY_OF_MONTH),
                (byte) (time.get(Calendar.MONTH) + 1),
                (byte) (time.get(Calendar.YEAR) - 2000) };
        listener.onTimedMetadata(this, TIMECODE_OWNER, frame);
    }

    /** An ISO 8601 date with a zone, as #EXT-X-PROGRAM-DATE-TIME gives it. */
    private static long parseProgramDate(String value) {
        try {
            return OffsetDateTime.parse(value.trim()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad program date: " + value);
        }
    }

    private void setState(State newState) {
        State oldState = state;
        state = newState;
        if (oldState != newState && listener != null) {
            listener.onStateChanged(this, oldState, newState);
        }
    }

    private List<NexClient> clients() {
        return new ArrayList<NexClient>(clients);
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Reads the playlist at location; a master playlist is followed to its first variant. Throws
     * IOException when it can't be fetched, IllegalArgumentException when it is not a playlist.
     */
    private static List<String> readMediaPlaylist(String location) throws IOException {
        if (location == null) {
            throw new IOException("no stream url");
        }
        URL playlistUrl = new URL(location);
        List<String> lines = readPlaylist(playlistUrl);
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                for (int j = i + 1; j < lines.size(); j++) {
                    if (!lines.get(j).startsWith("#")) {
                        return readPlaylist(new URL(playlistUrl, lines.get(j)));
                    }
                }
                throw new IllegalArgumentException("variant without a uri");
            }
        }
        return lines;
    }

    private static List<String> readPlaylist(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(FETCH_TIMEOUT_MS);
        connection.setReadTimeout(FETCH_TIMEOUT_MS);
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            reader.close();
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IllegalArgumentException("not an HLS playlist: " + url);
        }
        return lines;
    }
}
