/*
 * Exercises AudioService and SoundboardService through intents, views and broadcasts under
 * Robolectric. Media durations are registered with the shadow MediaPlayer, and time moves only
 * through the main looper's clock plus TestHost's idle and wait helpers. Each broadcast is checked
 * by its P-prefixed action and extras, while the cache service's per-URL state and row markers
 * show what the list sees. Live-stream tests start a local server that serves a .pls playlist and
 * ICY-style audio with metadata, which covers resolution, polling, fallback to the backup stream
 * and the offline error.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Playback: AudioService played from the list and the episode screen, its controls and
 * repeat modes, live streams against a local server, and the soundboard's intents.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Prefix shared by the actions, broadcast names and extra keys used below.
     */
    private static final String P = "com.mivorio.dev86290.app230693.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Appended from the HTTP server's threads while the test reads it, hence the synchronized
     * list.
     */
    private final List<String> icyRequests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Supplies the bound services and the idle and wait steps that let service work finish between
     * assertions.
     */
    private TestHost host;
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void playFromTheListBroadcastsAndMarksTheRow() {
        Podcast3412 screen = launchList();
        AudioService service = host.service(AudioService.class);
        // The row 0 URI is captured up front so broadcasts and cache state can be matched against
        // it.
        String uri = screen.playlist.getItem(0).getUri();
        screen.findViewById(R.id.play).performClick();
        host.idle();

        assertTrue(service.isPlaying());
        assertEquals(0, service.getCurrentTrackIndex());
        Intent state = last("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(P + "extra.STATE"));
        // AudioService reports player type 2, while the soundboard at the later check reports 1.
        assertEquals(2, state.getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals(uri, ((AudioItem) state.getParcelableExtra(P + "extra.CURRENT_ITEM")).getUri());
        assertEquals(0, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        // Starting playback marks the URI as STREAMING in the cache service and sets the playing
        // indicator on row 0.
        assertEquals(CacheState.STREAMING, screen.audioCacheService.getState(uri));
        assertEquals(R.drawable.indicator_playing, marker(screen, 0));

        advance(1000);
        Intent position = last("POSITION_CHANGED");
        assertEquals(uri, position.getStringExtra(P + "extra.FILE"));
        int ms = position.getIntExtra(P + "extra.SEEK_POSITION", 0);
        assertTrue(ms >= 1000);
        // After 1 s the position broadcast names the playing file, and the cache service has
        // stored that same position.
        assertEquals(ms, screen.audioCacheService.getPosition(uri));

        screen.findViewById(R.id.pause).performClick();
        host.idle();
        assertTrue(service.isPaused());
        assertEquals(CacheState.PAUSED, screen.audioCacheService.getState(uri));
        assertEquals(R.drawable.indicator_paused, marker(screen, 0));
        screen.findViewById(R.id.play).performClick();
        host.idle();
        assertTrue(service.isPlaying());
        // Playing again after a pause continues from at least the paused position instead of
        // restarting.
        assertTrue(service.getPosition() >= ms);
    }

    @Test
    public void controlsMoveSeekAndStop() {
        Podcast3412 screen = launchList();
        AudioService service = host.service(AudioService.class);
        screen.findViewById(R.id.play).performClick();
        host.idle();
        screen.findViewById(R.id.next).performClick();
        host.idle();
        // Next moves to index 1 and keeps playing, while the track left behind goes back to
        // STOPPED in the cache.
        assertEquals(1, service.getCurrentTrackIndex());
        assertTrue(service.isPlaying());
        assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        assertEquals(CacheState.STOPPED, screen.audioCacheService.getState(screen.playlist.getItemUri(0)));

        service.seekTo(30000);
        host.idle();
        assertTrue(service.getPosition() >= 30000);
        // The position broadcast reports exactly the 30 000 ms seek target, while the service's
        // position may already be past it.
        assertEquals(30000, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));

        screen.findViewById(R.id.prev).performClick();
        host.idle();
        assertEquals(0, service.getCurrentTrackIndex());
        // the track left at 30 s resumes there
        screen.findViewById(R.id.next).performClick();
        host.idle();
        // Back on track 1, playback resumes at or after the 30 s it was left at.
        assertTrue(service.getPosition() >= 30000);

        screen.findViewById(R.id.stop).performClick();
        host.idle();
        // Stop leaves the service Stopped and inactive, and marks the current track STOPPED in the
        // cache.
        assertEquals(PlaybackState.Stopped, service.getState());
        assertFalse(service.isActive());
        assertEquals(CacheState.STOPPED, screen.audioCacheService.getState(screen.playlist.getItemUri(1)));
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        // No activity here: the playlist is set on the service directly and it is driven by
        // intents only.
        host = new TestHost();
        AudioService service = host.service(AudioService.class);
        Playlist list = playlist(item("http://a.test/1.mp3", AudioSourceType.URI),
                item("http://a.test/2.mp3", AudioSourceType.URI), item("http://a.test/3.mp3", AudioSourceType.URI));
        for (int i = 0; i < 3; i++) {
            // Each track lasts 1000 ms, so advancing 1500 ms always runs past the end of the track
            // started at index 2.
            media(list.getItem(i).getUrl(), 1000);
        }
        service.setPlaylist(list);
        RepeatMode[] modes = { RepeatMode.OFF, RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS };
        // Expected index after track 2 completes: OFF stays on 2 and stops, ONE_TRACK replays 2,
        // and ALL_TRACKS wraps to 0 and keeps playing.
        int[] next = { 2, 2, 0 };
        for (int m = 0; m < modes.length; m++) {
            service.setRepeatMode(modes[m]);
            start(AudioService.class, service.getActionPlay(), 2);
            assertTrue(service.isPlaying());
            advance(1500);
            assertEquals(modes[m] != RepeatMode.OFF, service.isPlaying());
            assertEquals(next[m], list.getCurrentIndex());
            // A stop between modes resets playback before the next mode starts track 2 again; -1
            // leaves out the track index extra.
            start(AudioService.class, service.getActionStop(), -1);
        }
    }

    @Test
    public void playFromTheEpisodeScreen() {
        Podcast3412 screen = launchList();
        AudioService service = host.service(AudioService.class);
        // Tapping row 1 records an intent for the episode screen, which is then built from that
        // intent.
        shadowOf(screen.getListView()).performItemClick(1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        Podcast3412_Episode episode = Robolectric.buildActivity(Podcast3412_Episode.class, open).setup().get();
        // The episode screen must have bound both services before its play button can reach them.
        assertTrue(host.waitFor(() -> episode.audioService != null && episode.cacheService != null, 5000));

        episode.findViewById(R.id.play).performClick();
        host.idle();
        assertTrue(service.isPlaying());
        assertEquals(1, service.getCurrentTrackIndex());
        // While playing, the screen shows pause, hides play and shows the STREAMING status text.
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
        assertEquals(CacheState.STREAMING.getDisplayName(episode),
                ((TextView) episode.findViewById(R.id.status_text)).getText().toString());
        advance(2000);
        // The seek bar's progress is in milliseconds, so 2 s of playback shows at least 2000.
        assertTrue(episode.seekBar.getProgress() >= 2000);
    }

    @Test
    public void liveStreamIsResolvedCheckedPlayedAndPolled() throws IOException {
        // Gives the app an active, connected Wi-Fi network before the stream starts.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host = new TestHost();
        String base = serve(200);
        // Media is registered for /live, the first entry in the .pls file, because that resolved
        // URL is what the player opens.
        media(base + "/live", 3600000);
        AudioService service = host.service(AudioService.class);
        service.setPlaylist(playlist(item(base + "/radio.pls", AudioSourceType.STREAM)));
        start(AudioService.class, service.getActionPlay(), 0);

        assertTrue(host.waitFor(service::isPlaying, 10000));
        // The current item's URL becomes the resolved /live. The first request asked for metadata
        // with Icy-MetaData 1, and the cache state stays keyed by the .pls URL.
        assertEquals(base + "/live", service.getCurrentItem().getUrl());
        assertEquals("1", icyRequests.get(0));
        assertEquals(CacheState.STREAMING, service.cacheService.getState(base + "/radio.pls"));

        int polls = icyRequests.size();
        // Request and now-playing counts are taken before the delay so the single extra poll can
        // be seen.
        int texts = sent("NOW_PLAYING_TEXT_CHANGED").size();
        // on Wi-Fi the next poll comes after the connected delay
        advance(AudioService.STATUS_POLL_DELAY_CONNECTED);
        assertTrue(host.waitFor(() -> sent("NOW_PLAYING_TEXT_CHANGED").size() > texts, 10000));
        // Exactly one more stream request arrives, and playback continues during the poll.
        assertEquals(polls + 1, icyRequests.size());
        assertTrue(service.isPlaying());
    }

    @Test
    public void failedStreamIsRetriedWithItsFallback() throws IOException {
        host = new TestHost();
        String base = serve(200);
        // The /live stream is scheduled to fail 1 s after it starts, while /backup plays normally.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(3600000, 0);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/live"), failing);
        media(base + "/backup", 3600000);
        AudioService service = host.service(AudioService.class);
        service.setPlaylist(playlist(item(base + "/radio.pls", AudioSourceType.STREAM)));
        start(AudioService.class, service.getActionPlay(), 0);
        assertTrue(host.waitFor(service::isPlaying, 10000));

        advance(1000);
        // The two advances carry the clock past the scheduled error and on; the test then expects
        // the service to be playing from /backup, the second entry in the .pls.
        advance(2000);
        assertTrue(host.waitFor(() -> service.isPlaying()
                && (base + "/backup").equals(service.getCurrentItem().getUrl()), 10000));
    }

    @Test
    public void offlineStreamShowsTheError() throws IOException {
        host = new TestHost();
        // Both stream paths answer 503. This item points at /live directly, with no .pls step, and
        // must end with the offline message in an ERROR broadcast and a Stopped service.
        String base = serve(503);
        AudioService service = host.service(AudioService.class);
        service.setPlaylist(playlist(item(base + "/live", AudioSourceType.STREAM)));
        start(AudioService.class, service.getActionPlay(), 0);

        assertTrue(host.waitFor(() -> last("ERROR") != null, 10000));
        assertEquals(app.getString(R.string.shoutcast_stream_offline),
                last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void soundboardPlaysUrlsAndRestartsOnPlay() {
        host = new TestHost();
        SoundboardService board = host.service(SoundboardService.class);
        String url = "http://sounds.test/bell.mp3";
        media(url, 10000);
        // The URL action plays the intent's data URI directly, without a playlist.
        app.startService(new Intent(P + "soundboard.action.URL", Uri.parse(url), app, SoundboardService.class));
        host.idle();
        assertTrue(board.isPlaying());
        assertEquals(1, last("STATE_CHANGED").getIntExtra(P + "extra.PLAYER_TYPE", 0));
        advance(3000);
        assertTrue(board.getPosition() >= 3000);

        start(SoundboardService.class, board.getActionPlay(), -1);
        assertTrue(board.isPlaying());
        // Play while already playing restarts the sound near the start.
        assertTrue(board.getPosition() < 1000);
        advance(1000);
        start(SoundboardService.class, board.getActionPause(), -1);
        assertEquals(PlaybackState.Paused, board.getState());
        int paused = board.getPosition();
        start(SoundboardService.class, board.getActionPlay(), -1);
        assertTrue(board.isPlaying());
        // Play after pause resumes at exactly the paused position, unlike the restart above.
        assertEquals(paused, board.getPosition());
        start(SoundboardService.class, board.getActionStop(), -1);
        assertEquals(PlaybackState.Stopped, board.getState());
    }

    private Podcast3412 launchList() {
        // A new TestHost comes first so the activity's service bindings go through it.
        host = new TestHost();
        Podcast3412 screen = Robolectric.buildActivity(Podcast3412.class).setup().get();
        // Waits for the playlist to load and both service connections before registering media for
        // every item.
        assertTrue(host.waitFor(() -> screen.playlist != null && screen.playlist.getSize() > 0
                && screen.audioService != null && screen.audioCacheService != null, 10000));
        for (int i = 0; i < screen.playlist.getSize(); i++) {
            // Ten-minute durations keep every list track from ending during these tests.
            media(screen.playlist.getItem(i).getUrl(), 600000);
        }
        return screen;
    }

    private void start(Class<?> service, String action, int index) {
        Intent intent = new Intent(action, null, app, service);
        // A negative index leaves out the track index extra, for actions that don't select a
        // track.
        if (index >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", index);
        }
        app.startService(intent);
        // Idling after the start lets the service handle the command before the caller asserts.
        host.idle();
    }

    private void advance(long ms) {
        // Moves the main looper's clock so scheduled position updates, completions and polls run,
        // then lets the host finish pending work.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        host.idle();
    }

    private static void media(String url, int durationMs) {
        // Registers a duration with no preparation delay, so preparing the URL completes at once
        // on the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static AudioItem item(String url, AudioSourceType type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        // The id and URL are both the given URL, and the title is its last path segment, for
        // example 1.mp3.
        builder.id = url;
        builder.url = url;
        builder.title = url.substring(url.lastIndexOf('/') + 1);
        builder.sourceType = type;
        return builder.build();
    }

    private static Playlist playlist(AudioItem... items) {
        Playlist playlist = new Playlist();
        playlist.id = "test";
        // Items are added straight to the playlist's list, so no playlist logic runs on them.
        Collections.addAll(playlist.items, items);
        return playlist;
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((P + "broadcast." + action).equals(intent.getAction())) {
                // Every matching broadcast must carry the default category, checked on each one
                // rather than only the last.
                assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
                found.add(intent);
            }
        }
        return found;
    }

    private Intent last(String action) {
        List<Intent> found = sent(action);
        // Returns null when nothing was sent, which the offline test's wait depends on.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static int marker(Podcast3412 screen, int row) {
        View view = screen.getListAdapter().getView(row, null, screen.getListView());
        ImageView marker = view.findViewById(R.id.play_marker);
        assertNotNull(marker);
        // Returns the resource id the marker drawable was created from, so rows can be compared
        // with the indicator drawables.
        return shadowOf(marker.getDrawable()).getCreatedFromResId();
    }

    /**
     * A local station: /radio.pls lists /live and /backup; both answer with the given code, icy
     * headers and, every 16 bytes of audio, a metadata block.
     */
    private String serve(int code) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/radio.pls", exchange ->
                reply(exchange, 200, ("[playlist]\nFile1=" + base + "/live\nFile2=" + base + "/backup\n").getBytes("UTF-8")));
        HttpHandler live = exchange -> {
            // Records the Icy-MetaData request header on every request, or the string null when it
            // is absent.
            icyRequests.add(String.valueOf(exchange.getRequestHeaders().getFirst("Icy-MetaData")));
            exchange.getResponseHeaders().add("icy-name", "Test FM");
            exchange.getResponseHeaders().add("icy-metaint", "16");
            // The body holds 16 zero audio bytes, then one length byte and 32 bytes of metadata.
            // Under the ICY convention the length byte counts 16-byte blocks, so 2 means 32.
            byte[] body = new byte[16 + 1 + 32];
            body[16] = 2;
            byte[] meta = "StreamTitle='Song';".getBytes("UTF-8");
            System.arraycopy(meta, 0, body, 17, meta.length);
            // Both paths answer with the same code, so a 503 server takes /live and /backup
            // offline together.
            reply(exchange, code, body);
        };
        server.createContext("/live", live);
        server.createContext("/backup", live);
        server.start();
        return base;
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        // Sends a fixed-length response; closing the body stream ends the exchange.
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
