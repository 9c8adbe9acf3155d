/*
 * Checks the podcast model under Robolectric: how the episode list is loaded and saved, how the
 * playlist manager judges a saved file on LOAD, Parcel round trips, track navigation under each
 * repeat mode, and the formatting and date-parsing helpers. The screen cases build Podcast3412 and
 * poll through TestHost until the asynchronous expansion and save have settled. The LOAD cases
 * write a file in PlaylistCache's own format with a rewritten savedAt. They then call the
 * manager's onHandleIntent directly and inspect the most recent broadcast.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The episode list through Podcast3412 and its playlist manager, and the model's rules. */
@RunWith(RobolectricTestRunner.class)
public class PodcastModelTest {
    private static final String MANAGER = "com.mivorio.dev86290.app230693.Podcast3412.PlaylistManager.";
    /**
     * Prefix of the extra keys the manager reads and sets; unlike MANAGER it has no Podcast3412
     * segment.
     */
    private static final String EXTRA = "com.mivorio.dev86290.app230693.PlaylistManager.extra.";
    /**
     * One hour in milliseconds (3600 × 1000), the unit every age and max age here uses.
     */
    private static final long HOUR = 3600000L;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives one placeholder URL per title and reuses the titles as descriptions, so rows can be
     * told apart by title alone.
     */
    private static Playlist playlist(String... titles) {
        String[] files = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // Index-based names, so the second title gets .../1.mp3.
            files[i] = "https://podcast.example.com/" + i + ".mp3";
        }
        return new PlaylistExpander("Podcast3412/test", "Test")
                .setTracks(files, titles, titles, new String[0]).build();
    }

    /** Saves the playlist as the manager does, then sets its save time ageMillis back. */
    private void saveFile(Playlist playlist, long ageMillis) throws Exception {
        // Serialises through PlaylistCache so the bytes match what the manager writes, then
        // reparses them as UTF-8 JSON so only savedAt changes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new PlaylistCache(playlist).write(new DataOutputStream(bytes));
        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
        // The age is subtracted from now, so 25 * HOUR dates the save a day and an hour back and a
        // negative age puts it in the future.
        json.put("savedAt", System.currentTimeMillis() - ageMillis);
        // MODE_PRIVATE replaces any earlier content, so each call leaves exactly one saved
        // playlist under the shared filename.
        try (FileOutputStream out = app.openFileOutput(Podcast3412.PERSISTENT_FILENAME, Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes("UTF-8"));
        }
    }

    private static String rowTitle(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so the text read is the one
        // bound for this position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void missingPlaylistIsExpandedFromTheArraysAndSaved() throws Exception {
        TestHost host = new TestHost();
        Podcast3412 screen = Robolectric.buildActivity(Podcast3412.class).setup().get();
        ListView list = screen.getListView();
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
                && "SAVED".equals(app.getSharedPreferences(MANAGER.substring(0, MANAGER.length() - 1), 0).getString("STATUS", "")), 10000));

        assertEquals("Episode 1: Getting started", rowTitle(list, 0));
        String description = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.description)).getText().toString();
        assertEquals("Welcome to the show: who we are and what is coming up.", description);
        // The fourth bundled episode is expected to be stream-only.
        assertTrue(screen.playlist.getItem(3).isStreamOnly());
        PlaylistCache cache = new PlaylistCache();
        cache.load(app, Podcast3412.PERSISTENT_FILENAME);
        // Rebuilding a Playlist from the file and comparing with isIdentical shows the whole
        // expanded list was written, not just its size.
        assertTrue(screen.playlist.isIdentical(new Playlist(cache, app)));
    }

    @Test
    public void freshSavedPlaylistIsShownAndRefreshExpandsAgain() throws Exception {
        // An hour-old save counts as fresh, so the screen shows these two rows instead of
        // expanding the four bundled episodes.
        saveFile(playlist("Saved one", "Saved two"), HOUR);
        TestHost host = new TestHost();
        Podcast3412 screen = Robolectric.buildActivity(Podcast3412.class).setup().get();
        ListView list = screen.getListView();
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        assertEquals("Saved two", rowTitle(list, 1));

        // Refresh ignores the saved file and expands the bundled arrays again, so the two saved
        // rows become the four bundled ones.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 4, 10000));
        assertEquals("Episode 2: Tools of the trade", rowTitle(list, 1));
    }

    /** LOAD through the manager: what it broadcasts for a saved file of a given age and max age. */
    private Intent load(long ageMillis, long maxAge) throws Exception {
        // Long.MIN_VALUE means "leave the file as it is", which the missing-file and corrupt-file
        // cases use.
        if (ageMillis != Long.MIN_VALUE) {
            saveFile(playlist("One"), ageMillis);
        }
        // The service is only created, not started; onHandleIntent runs on this thread, so its
        // broadcast exists as soon as the call returns.
        Podcast3412_PlaylistManager manager = Robolectric.buildService(Podcast3412_PlaylistManager.class).create().get();
        Intent intent = new Intent(MANAGER + "action.LOAD", null, app, Podcast3412_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", Podcast3412.PERSISTENT_FILENAME);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        manager.onHandleIntent(intent);
        // Broadcasts pile up across load calls in one method, so only the last one belongs to this
        // call.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void loadHonoursTheMaxAge() throws Exception {
        // 23 hours is under the 24-hour limit and loads; 25 hours is over it and comes back
        // NOT_LOADED with status STALE.
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", load(23 * HOUR, 24 * HOUR).getAction());
        Intent stale = load(25 * HOUR, 24 * HOUR);
        assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
        // A max age of 0 turns the check off; a save time in the future is stale.
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", load(1000 * HOUR, 0).getAction());
        // An age of -HOUR sets savedAt an hour ahead of now.
        assertEquals("STALE", load(-HOUR, 24 * HOUR).getStringExtra(EXTRA + "STATUS"));

        // With no file present the sentinel call loads nothing, giving NOT_FOUND.
        app.deleteFile(Podcast3412.PERSISTENT_FILENAME);
        assertEquals("NOT_FOUND", load(Long.MIN_VALUE, 0).getStringExtra(EXTRA + "STATUS"));
        // A truncated JSON array gives ERROR_LOADING, so an unreadable file is told apart from a
        // missing one.
        try (FileOutputStream out = app.openFileOutput(Podcast3412.PERSISTENT_FILENAME, Context.MODE_PRIVATE)) {
            out.write("{\"items\": [".getBytes("UTF-8"));
        }
        assertEquals("ERROR_LOADING", load(Long.MIN_VALUE, 0).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void playlistSurvivesAParcel() {
        // Two tracks: a remote URI and a bare name typed as asset, so both kinds are carried
        // through the parcel.
        Playlist original = new PlaylistExpander(app).setName("Podcast3412/list").setRepeatMode(RepeatMode.ALL_TRACKS)
                .setDetailActivityName(Podcast3412_Episode.class.getName())
                .setTracks(new String[] { "https://a.example.com/1.mp3", "song.mp3" }, new String[] { "One", "Two" },
                        new String[] { "First", "Second" }, new String[] { "uri", "asset" })
                .build();
        original.setCurrentIndex(1);
        original.setPlayState(PlaybackState.Paused);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(original, 0);
        // Rewinds to the start; without it the read would begin at the end of what was just
        // written.
        parcel.setDataPosition(0);
        Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
        parcel.recycle();

        assertTrue(copy.isIdentical(original));
        assertEquals(1, copy.getCurrentIndex());
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeat());
        assertEquals(Podcast3412_Episode.class.getName(), copy.getActivityName());
        // The folder is the part of the name before the slash: "Podcast3412/list" gives
        // "Podcast3412".
        assertEquals("Podcast3412", copy.getFolder());
        AudioItem asset = copy.getItem(1);
        assertTrue(asset.isAsset() && asset.isLocal() && !asset.isCacheable());
        assertEquals("Second", asset.getDescription());
        assertEquals(original.getItem(1).getDate(), asset.getDate());
        assertTrue(copy.getItem(0).isCacheable());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist list = playlist("a", "b", "c");
        // A fresh list lands on index 0 after one manual next, and previous never goes below 0.
        list.moveToNext(ChangeSource.MANUAL);
        assertEquals(0, list.getCurrentIndex());
        list.moveToPrevious();
        assertEquals(0, list.getCurrentIndex());
        list.setCurrentIndex(2);
        // Without repeat, next on the last index (2) stays put.
        list.moveToNext(ChangeSource.MANUAL);
        assertEquals(2, list.getCurrentIndex());

        // ALL_TRACKS wraps both ways: next from 2 gives 0, previous from 0 gives 2.
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        list.moveToNext(ChangeSource.MANUAL);
        assertEquals(0, list.getCurrentIndex());
        list.moveToPrevious();
        assertEquals(2, list.getCurrentIndex());

        // ONE_TRACK repeats the track only when playback completes; a manual next still moves on,
        // from 1 to 2.
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        list.setCurrentIndex(1);
        list.moveToNext(ChangeSource.COMPLETION);
        assertEquals(1, list.getCurrentIndex());
        list.moveToNext(ChangeSource.MANUAL);
        assertEquals(2, list.getCurrentIndex());
    }

    @Test
    public void timeFormatEdges() {
        // Under an hour the form is m:ss, from 3600 seconds on it is h:mm:ss, and negatives clamp
        // to 0:00.
        assertEquals("0:59", TimeFormat.formatSeconds(59));
        assertEquals("1:00:00", TimeFormat.formatSeconds(3600));
        assertEquals("0:00", TimeFormat.formatSeconds(-5));
        // Takes milliseconds and drops the fraction: 90999 ms is 90 s, which is 1:30.
        assertEquals("1:30", TimeFormat.formatTime(90999));
        // 30 of 120 is 25%; a part above the total caps at 100%, and a zero total gives 0% instead
        // of dividing by zero.
        assertEquals("25%", TimeFormat.formatPercent(30, 120));
        assertEquals("100%", TimeFormat.formatPercent(200, 100));
        assertEquals("0%", TimeFormat.formatPercent(10, 0));
        // Units step by 1024: 1536 / 1024 = 1.5 KB.
        assertEquals("512.0 B", TimeFormat.formatSize(512, "%.1f %s"));
        assertEquals("1.5 KB", TimeFormat.formatSize(1536, "%.1f %s"));
        // 1 << 20 is 1.0 MB and 2 << 30 is 2.0 GB, joined by the app's progress format string.
        assertEquals("1.0 MB of 2.0 GB",
                TimeFormat.formatProgress(1L << 20, 2L << 30, app.getString(R.string.progress_size_format_string)));
        // Longs beyond int range clamp to Integer.MAX_VALUE instead of wrapping.
        assertEquals(Integer.MAX_VALUE, TimeFormat.toInt(5000000000L));
    }

    @Test
    public void dateParserFormatsAndFailures() {
        long expected = 1704164645000L; // 2024-01-02T03:04:05Z
        // RFC 822 with a numeric zone, then a one-digit day with GMT, then ISO 8601 with Z and
        // with +02:00 (05:04:05 less two hours is the same instant), then a .250 fraction adding
        // 250 ms.
        assertEquals(expected, DateParser.parse("Tue, 02 Jan 2024 03:04:05 +0000").getTime());
        assertEquals(expected, DateParser.parse("Tue, 2 Jan 2024 03:04:05 GMT").getTime());
        assertEquals(expected, DateParser.parse("2024-01-02T03:04:05Z").getTime());
        assertEquals(expected, DateParser.parse("2024-01-02T05:04:05+02:00").getTime());
        assertEquals(expected + 250, DateParser.parse("2024-01-02T03:04:05.250Z").getTime());
        // Whitespace is trimmed and a date alone means midnight UTC: 1704153600000 is expected
        // less 11045000 ms, that is 3 h 4 min 5 s.
        assertEquals(1704153600000L, DateParser.parse(" 2024-01-02 ").getTime());
        // An impossible day is rejected, not rolled into March, and trailing text, words, empty
        // input and null all give null.
        assertNull(DateParser.parse("2024-02-30"));
        assertNull(DateParser.parse("2024-01-02 and more"));
        assertNull(DateParser.parse("yesterday"));
        assertNull(DateParser.parse(""));
        assertNull(DateParser.parse(null));
    }

    @Test
    public void unknownTrackTypeIsUnsupported() {
        // Titles and descriptions may be shorter than the file list; only the types drive the
        // checks below.
        Playlist list = new PlaylistExpander("Podcast3412/x", "X")
                .setTracks(new String[] { "https://a.example.com/v.mp4", "https://a.example.com/1.mp3", "https://a.example.com/live" },
                        new String[0], new String[0], new String[] { "video", "", "STREAM" })
                .build();
        // An unknown type ("video") marks the item unsupported, while an empty type falls back to
        // URI.
        assertTrue(list.getItem(0).isUnsupported());
        assertFalse(list.getItem(1).isUnsupported());
        assertEquals(AudioSourceType.URI, list.getItem(1).getSourceType());
        // The upper-case "STREAM" is still taken as a stream, which is never cacheable.
        assertTrue(list.getItem(2).isStreamOnly() && !list.getItem(2).isCacheable());
    }
}
