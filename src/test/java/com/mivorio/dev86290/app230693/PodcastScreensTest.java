/*
 * Drives the podcast screens under Robolectric: the episode list and detail screen, the track-info
 * dialog, sharing, preferences, the about and module menu items, Up navigation, the ringtone
 * service, and the ad banner with analytics. Each case starts from a cleared EasyTracker hit list
 * and a new TestHost, whose waitFor and idle pump the asynchronous work the screens start. launch
 * returns only once the list has rows and both service references are set. Network cases go to a
 * local HttpServer made by serve and stopped in tearDown, and playback and metadata come from
 * ShadowMediaPlayer and ShadowMediaMetadataRetriever entries registered before the action.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The podcast screens, through Podcast3412 and its episode screen on TestHost. */
@RunWith(RobolectricTestRunner.class)
public class PodcastScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    /**
     * Set only by serve, so it stays null, and tearDown skips it, when a case needs no network.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        EasyTracker.getTracker().hits.clear();
        host = new TestHost();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A zero delay stops at once instead of waiting for open exchanges.
            server.stop(0);
        }
    }

    private Podcast3412 launch() {
        Podcast3412 screen = Robolectric.buildActivity(Podcast3412.class).setup().get();
        // The callers use the adapter and both service fields right away, so launch polls until
        // all three are set, for up to 10 seconds.
        assertTrue(host.waitFor(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > 0
                && screen.audioCacheService != null && screen.audioService != null, 10000));
        return screen;
    }

    private Podcast3412_Episode openEpisode(Intent intent) {
        Podcast3412_Episode episode = Robolectric.buildActivity(Podcast3412_Episode.class, intent).setup().get();
        // Drains pending main-thread work so the episode's views are filled before they are read.
        host.idle();
        return episode;
    }

    private static String text(View parent, int id) {
        // String.valueOf turns null text into "null" instead of throwing.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static Playlist playlist(Context context, String[] files, String[] types) {
        String[] titles = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            titles[i] = "Track " + i;
        }
        return new PlaylistExpander(context).setName("Podcast3412/test").setDetailActivityName(
                Podcast3412_Episode.class.getName()).setTracks(files, titles, titles, types).build();
    }

    /** A local server whose every answer is a stream's 200 with icy headers and a few bytes. */
    private String serve(String path) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same answer, so the path only makes URLs distinct.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("icy-name", "Test FM");
            exchange.getResponseHeaders().add("icy-br", "128");
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // The declared length of 4096 matches the 4096 zero bytes written below.
            exchange.sendResponseHeaders(200, 4096);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[4096]);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void episodeOpenedFromRowShowsItsFieldsAndPlaysAndPauses() {
        Podcast3412 screen = launch();
        // Robolectric records the activity start instead of running it, so openEpisode builds the
        // episode from the captured intent.
        shadowOf(screen.getListView()).performItemClick(1);
        Podcast3412_Episode episode = openEpisode(shadowOf(screen).getNextStartedActivity());
        assertEquals("Episode 2: Tools of the trade", text(episode, R.id.title_text));
        // The position is 1-based against the four bundled episodes: row 1 shows "2 of 4".
        assertEquals("2 of 4", text(episode, R.id.track_text));
        assertEquals("The tools we use every day, and why.", text(episode, R.id.description_text));

        String url = screen.playlist.getItem(1).getUrl();
        // Registers a 60-second duration with no preparation delay for this exact URL, so the
        // shadow player has something to prepare when play is pressed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioService service = host.service(AudioService.class);
        episode.findViewById(R.id.play).performClick();
        assertTrue(host.waitFor(service::isPlaying, 5000));
        episode.findViewById(R.id.pause).performClick();
        assertTrue(host.waitFor(service::isPaused, 5000));
    }

    private View trackInfo(Podcast3412 screen, int index) {
        // The item id is the row index; onContextItemSelected picks the action from the group id.
        RoboMenuItem item = new RoboMenuItem(index);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        // The dialog is built only after its details are gathered, which for streams means a
        // network round trip.
        assertTrue(host.waitFor(() -> screen.showingTrackInfo, 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The root view is taken before the positive button dismisses the dialog, so its fields
        // can still be read afterwards.
        View view = dialog.findViewById(R.id.title_text).getRootView();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal finish before the next call opens another dialog.
        host.idle();
        return view;
    }

    @Test
    public void trackInfoOfFileAssetAndStreamAndTheirFailures() throws Exception {
        File file = new File(app.getFilesDir(), "song.mp3");
        Files.write(file.toPath(), new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "First");
        String live = serve("/live");
        Podcast3412 screen = launch();
        // Four cases: a real file with metadata, an asset that can't be opened, a stream on the
        // local server, and a stream on port 1, where nothing listens.
        screen.playlist = playlist(screen, new String[] { file.getPath(), "missing.mp3", live,
                "http://127.0.0.1:1/down" }, new String[] { "file", "asset", "stream", "stream" });
        // Rebinds the list to the replaced playlist so the row indices passed to trackInfo match
        // these items.
        screen.updateListView(screen.getListView());

        View view = trackInfo(screen, 0);
        assertEquals("Track 0", text(view, R.id.title_text));
        assertEquals("The Band", text(view, R.id.artist_text));
        assertEquals("First", text(view, R.id.album_text));
        assertEquals(View.GONE, view.findViewById(R.id.year_text).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.shoutcast_text).getVisibility());

        // An asset that can't be opened: title and description only.
        view = trackInfo(screen, 1);
        assertEquals("Track 1", text(view, R.id.title_text));
        assertEquals(View.GONE, view.findViewById(R.id.artist_text).getVisibility());
        assertEquals("Track 1", text(view, R.id.description_text));

        view = trackInfo(screen, 2);
        String stream = text(view, R.id.shoutcast_text);
        // The icy-name and icy-br headers from serve appear as "Test FM" and "128 kbit/s" at the
        // start of the stream text.
        assertTrue(stream, stream.startsWith("Test FM\n128 kbit/s"));
        assertEquals(View.GONE, view.findViewById(R.id.artist_text).getVisibility());

        view = trackInfo(screen, 3);
        // The connection to port 1 fails, so the stream text falls back to the offline string.
        assertEquals(app.getString(R.string.shoutcast_stream_offline), text(view, R.id.shoutcast_text));
        // After the failed lookup both the cancel handle and the pending item are cleared, so
        // nothing is left waiting.
        assertEquals(null, screen.cancelHandle);
        assertEquals(null, screen.pendingTrackInfoItem);
    }

    @Test
    public void shareTextNamesTheEpisode() {
        Podcast3412 screen = launch();
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(4);
        screen.onContextItemSelected(item);
        // Sharing starts an ACTION_SEND activity whose text begins with the episode title and ends
        // with its URL; the part in parentheses is not checked.
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Listening to Episode 1: Getting started ("));
        assertTrue(text, text.endsWith(") https://podcast.example.com/episodes/001-getting-started.mp3"));
    }

    @Test
    public void playModeChosenInPreferencesMakesTheEpisodeDownloadThenPlay() throws Exception {
        // Before any preference is touched the play mode defaults to STREAM.
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(app));
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ((ListPreference) preferences.findPreference("play_mode")).setValue("DOWNLOAD_AND_PLAY");
        // setValue on the ListPreference persists the choice, and getPlayMode reads it back.
        assertEquals(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlayMode(app));

        // Storage is reported as mounted so the cache service can download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = serve("/episode.mp3");
        // TRACK_INDEX and PLAYLIST let the episode open directly, without going through the list.
        Intent open = new Intent(app, Podcast3412_Episode.class).putExtra("TRACK_INDEX", 0)
                .putExtra("PLAYLIST", playlist(app, new String[] { url }, new String[] { "uri" }));
        Podcast3412_Episode episode = openEpisode(open);
        assertEquals(PlayMode.DOWNLOAD_AND_PLAY, episode.playbackMode);
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Waits until the cache service has loaded its index file before playback is requested.
        assertTrue(host.waitFor(() -> Podcast3412.CACHE_FILENAME.equals(cache.loadedFile), 5000));
        // In this mode playback uses the downloaded copy, so the media info is registered for the
        // local path, not the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getLocalPath(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        episode.findViewById(R.id.play).performClick();
        AudioService service = host.service(AudioService.class);
        assertTrue(host.waitFor(service::isPlaying, 10000));
        assertTrue(service.isPlayingCached());
        assertTrue(cache.isDownloaded(url));

        // Creating and then preparing the menu makes the delete item's visibility reflect the
        // current download state.
        MenuBuilder menu = new MenuBuilder(episode);
        episode.onCreateOptionsMenu(menu);
        episode.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.delete).isVisible());
        File downloaded = new File(cache.getLocalPath(url));
        File held = new File(downloaded, "held");
        // Swaps the download for a non-empty directory so File.delete fails, driving the error
        // text the status line then shows.
        assertTrue(downloaded.delete() && downloaded.mkdir() && held.createNewFile());
        episode.onOptionsItemSelected(menu.findItem(R.id.delete));
        TextView status = (TextView) episode.findViewById(R.id.status_text);
        assertTrue(host.waitFor(() -> status.getText().toString().startsWith("Error: Unable to delete file"), 5000));
        // Once the directory is empty a second delete succeeds, removing the copy and clearing
        // isDownloaded.
        assertTrue(held.delete());
        episode.onOptionsItemSelected(menu.findItem(R.id.delete));
        assertTrue(host.waitFor(() -> !downloaded.exists() && !cache.isDownloaded(url), 5000));
    }

    @Test
    public void aboutDialogAndModuleItemOfTheCommonMenu() {
        Podcast3412 screen = launch();
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Podcast", shadowOf(about).getTitle().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());
        assertTrue(EasyTracker.getTracker().hits.contains("event About Dialog/Shown/null/null"));

        // Menu.FIRST + 2 is where the common menu puts the module item titled Website; choosing it
        // starts Website109817.
        MenuItem website = menu.findItem(com.actionbarsherlock.view.Menu.FIRST + 2);
        assertEquals("Website", website.getTitle().toString());
        assertTrue(screen.onOptionsItemSelected(website));
        assertEquals(Website109817.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upFromTheEpisodeReturnsToTheList() {
        Podcast3412 screen = launch();
        shadowOf(screen.getListView()).performItemClick(0);
        Podcast3412_Episode episode = openEpisode(shadowOf(screen).getNextStartedActivity());
        // Home acts as Up: it starts the list with FLAG_ACTIVITY_CLEAR_TOP and finishes the
        // episode.
        shadowOf(episode).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(episode).getNextStartedActivity();
        assertEquals(Podcast3412.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(episode.isFinishing());
    }

    @Test
    public void setRingtoneServiceSetsTheSoundOrReportsAnError() throws Exception {
        List<String> results = new ArrayList<>();
        // One receiver listens for both outcomes and records them in arrival order.
        IntentFilter filter = new IntentFilter(SetRingtoneService.ACTION_RINGTONE_SET);
        filter.addAction(SetRingtoneService.ACTION_ERROR);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, filter);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(app.getFilesDir(), "tone.mp3");
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        // The second item names a file that doesn't exist, so setting it should end in
        // ACTION_ERROR.
        Playlist tones = playlist(app, new String[] { file.getPath(), "gone.mp3" }, new String[] { "file", "file" });

        // Each request waits for its own result before the next is sent, so results.get(i) belongs
        // to item i.
        for (int i = 0; i < 2; i++) {
            app.startService(new Intent(app, SetRingtoneService.class)
                    .putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, tones.getItem(i))
                    .putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION));
            // Copied into an effectively final local so the lambda can capture it.
            int expected = i + 1;
            assertTrue(host.waitFor(() -> results.size() == expected, 5000));
        }
        assertEquals(SetRingtoneService.ACTION_RINGTONE_SET, results.get(0));
        // The notification sound now names a content URI whose data is the 3 bytes written to
        // tone.mp3.
        String sound = Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(android.net.Uri.parse(sound))) {
            assertEquals(3, in.readAllBytes().length);
        }
        assertEquals(SetRingtoneService.ACTION_ERROR, results.get(1));
    }

    @Test
    public void bannerIsHiddenWhenNoAdComesAndAnalyticsRecords() throws Exception {
        Podcast3412 screen = launch();
        View banner = screen.findViewById(R.id.ad_banner);
        // No ad arrives here, so the banner is hidden and exactly one AdMob event, the failure, is
        // recorded.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(EasyTracker.getTracker().hits.contains("event AdMob/Failed (Nothing Received)/null/null"));
        assertTrue(EasyTracker.getTracker().hits.contains("screen " + Podcast3412.class.getName()));
        assertEquals(1, EasyTracker.getTracker().hits.stream().filter(h -> h.startsWith("event AdMob")).count());

        // The fallback manager's private static index is read by reflection; opening a screen with
        // its own banner advances it by exactly one.
        Field index = AdFallbackManager.class.getDeclaredField("currentIndex");
        index.setAccessible(true);
        int before = index.getInt(null);
        shadowOf(screen.getListView()).performItemClick(0);
        Podcast3412_Episode episode = openEpisode(shadowOf(screen).getNextStartedActivity());
        banner = episode.findViewById(R.id.contentLayout).findViewById(R.id.ad_banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(before + 1, index.getInt(null));
    }

    @Test
    public void optingOutInPreferencesHidesTheAboutAnalyticsNotice() {
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) preferences.findPreference("enable_analytics");
        assertTrue(box.isChecked());
        // Unchecking persists enable_analytics as false before the list is launched, so the dialog
        // built afterwards hides the notice.
        box.setChecked(false);
        Podcast3412 screen = launch();
        // Dialog id 0 brings up the dialog that carries the analytics notice.
        screen.showDialog(0);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.analytics_notice).getVisibility());
    }
}
