/*
 * Runs AudioCacheService against a local HttpServer under Robolectric and checks downloading,
 * cancelling, refused answers, having no network, and saving and loading the cache. The checks go
 * through the service's states, the cached files and the broadcasts it sends. start() fills a 100
 * 000-byte payload, serves four paths that answer differently, and records every broadcast with a
 * listed action in broadcasts, which received() filters. Each test drives the service through
 * host, then waits with awaitState or host.waitFor because the results arrive later. stop() counts
 * release down before stopping the server, so a /slow.mp3 handler still waiting lets go.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads through AudioCacheService and FileDownloader, and the cache file. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Prefix of the package-qualified broadcast actions and extra names.
     */
    private static final String P = "com.mivorio.dev86290.app230693.";
    /**
     * Refilled in start() with each byte equal to its index modulo 256 (index 300 gives 44), so a
     * file compared with it shows any misplaced or missing byte.
     */
    private static final byte[] AUDIO = new byte[100_000];

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Holds /slow.mp3 after its first 10 000 bytes until counted down, so the cancel test finds
     * that download still running.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    /**
     * Accept header of the last /ep.mp3 request; volatile because the server thread writes it and
     * the test thread reads it.
     */
    private volatile String accept;
    private TestHost host;
    private AudioCacheService cache;

    @Before
    public void start() throws Exception {
        for (int i = 0; i < AUDIO.length; i++) {
            AUDIO[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ep.mp3", ex -> {
            accept = ex.getRequestHeaders().getFirst("Accept");
            send(ex, 200, "audio/mpeg", AUDIO);
        });
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Announces the full 100 000-byte length but sends only the first 10 000 bytes, then
            // waits up to 10 s on release before sending the rest.
            ex.sendResponseHeaders(200, AUDIO.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(AUDIO, 0, 10_000);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(AUDIO, 10_000, AUDIO.length - 10_000);
            } catch (Exception e) {
                // the client went away
            }
        });
        // Two refused answers: a 200 whose type is HTML rather than audio, and a 404.
        server.createContext("/page.mp3", ex -> send(ex, 200, "text/html; charset=utf-8", "<html/>".getBytes()));
        server.createContext("/gone.mp3", ex -> send(ex, 404, "text/plain", "no".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        IntentFilter filter = new IntentFilter();
        // Only these six actions, each with the package prefix, reach the broadcasts list.
        for (String action : new String[] {"FileDownloader.broadcast.PROGRESS", "AudioCache.broadcast.DOWNLOADED",
                "AudioCache.broadcast.DELETED", "AudioCache.broadcast.STATUS_CHANGE", "AudioCache.broadcast.LOADED",
                "AudioCache.broadcast.SAVED"}) {
            filter.addAction(P + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        host = new TestHost();
        cache = host.service(AudioCacheService.class);
    }

    @After
    public void stop() {
        // Releases any /slow.mp3 handler still blocked on the latch before the server stops.
        release.countDown();
        server.stop(0);
    }

    /**
     * Sends the headers with the exact body length, then the body; closing the response body in
     * try-with-resources ends the exchange.
     */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private List<Intent> received(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if ((P + action).equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Fails with the state actually reached when uri doesn't reach the wanted one within 10 000
     * ms.
     */
    private void awaitState(String uri, CacheState state) {
        assertTrue("state " + state + " of " + uri + ", is " + cache.getState(uri),
                host.waitFor(() -> cache.getState(uri) == state, 10_000));
    }

    @Test
    public void downloadReachesDownloadedWithProgressAndDeleteRemovesIt() throws Exception {
        String uri = base + "/ep.mp3";
        assertTrue(cache.startDownload(uri, false, false));
        awaitState(uri, CacheState.DOWNLOADED);

        assertEquals("audio/*", accept);
        List<Intent> progress = received("FileDownloader.broadcast.PROGRESS");
        assertFalse(progress.isEmpty());
        // The last PROGRESS broadcast reports all 100 000 bytes done out of 100 000.
        Intent last = progress.get(progress.size() - 1);
        assertEquals(uri, last.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(AUDIO.length, last.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(AUDIO.length, last.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        File file = new File(cache.getCachedFilePath(uri));
        // The cached file lies under the service's cache folder and holds exactly the served
        // bytes.
        assertTrue(file.getParent().startsWith(cache.getCacheFolder()));
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertEquals(uri, received("AudioCache.broadcast.DOWNLOADED").get(0).getStringExtra(P + "extra.FROM_URI"));
        assertTrue(cache.isDownloaded(uri));
        assertTrue(cache.hasKey(uri));

        // A second request finds the local copy instead of downloading again.
        assertTrue(cache.startDownload(uri, false, false));
        assertEquals(CacheState.READY, cache.getState(uri));

        // Deleting removes the file and the downloaded flag but keeps the entry, whose state stays
        // READY.
        assertTrue(cache.deleteFile(uri));
        assertTrue(host.waitFor(() -> !received("AudioCache.broadcast.DELETED").isEmpty(), 10_000));
        assertFalse(file.exists());
        assertFalse(cache.isDownloaded(uri));
        assertEquals(CacheState.READY, cache.getState(uri));
    }

    @Test
    public void cancelStopsTheTransferAndLeavesNoFile() {
        String uri = base + "/slow.mp3";
        String queued = base + "/ep.mp3";
        // /ep.mp3 is requested while /slow.mp3 is still held by release.
        assertTrue(cache.startDownload(uri, false, false));
        assertTrue(cache.startDownload(queued, false, false));
        assertTrue(host.waitFor(() -> !received("FileDownloader.broadcast.PROGRESS").isEmpty(), 10_000));
        assertEquals(CacheState.DOWNLOADING, cache.getState(uri));
        String path = cache.getCachedFilePath(uri);

        // Cancelling while release still holds the body puts the cancel in the middle of the
        // transfer; release is counted down only after host.idle().
        cache.cancelDownload(uri);
        host.idle();
        release.countDown();
        awaitState(uri, CacheState.CANCELLED);
        assertTrue(host.waitFor(() -> !new File(path).exists(), 10_000));
        // and it stays cancelled
        assertFalse(host.waitFor(() -> cache.getState(uri) != CacheState.CANCELLED, 500));
        assertFalse(cache.isDownloaded(uri));
        // the download queued behind it still runs
        awaitState(queued, CacheState.DOWNLOADED);
    }

    @Test
    public void refusedAnswersEndInErrorWithoutFileAndNoNetworkStartsNothing() {
        // Both refused answers must end in ERROR and leave no file at the cached path.
        for (String name : new String[] {"/page.mp3", "/gone.mp3"}) {
            String uri = base + name;
            assertTrue(cache.startDownload(uri, false, false));
            awaitState(uri, CacheState.ERROR);
            assertFalse(new File(cache.getCachedFilePath(uri)).exists());
            assertFalse(cache.isDownloaded(uri));
        }

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, startDownload returns false and creates no entry for the URI.
        shadowOf(manager).setActiveNetworkInfo(null);
        String uri = base + "/ep.mp3";
        assertFalse(cache.startDownload(uri, false, false));
        assertFalse(cache.hasKey(uri));
    }

    @Test
    public void cacheIsSavedAndLoadedBackWithPositionsAndStates() {
        // Saved under the app's files directory, as the existence check after the save shows.
        String file = Podcast3412.CACHE_FILENAME;
        String uri = base + "/ep.mp3";
        // Nothing saved yet: the first bind loads an empty cache.
        cache.switchCacheFile(file);
        assertTrue(host.waitFor(() -> received("AudioCache.broadcast.LOADED").size() == 1, 10_000));
        // A position of 61 000 ms, the PAUSED state, the downloaded flag and a path that need not
        // exist are the values the reload must give back.
        cache.setStateAtPosition(uri, 61_000, CacheState.PAUSED);
        cache.setDownloaded(uri, true);
        cache.setCachedFilePath(uri, "/some/file.mp3");
        cache.saveCache(file);
        assertTrue(host.waitFor(() -> !received("AudioCache.broadcast.SAVED").isEmpty(), 10_000));
        assertTrue(new File(app.getFilesDir(), file).exists());

        // The next start of the app loads it back.
        TestHost restarted = new TestHost();
        // A second TestHost gives a new AudioCacheService, which knows nothing of uri until the
        // file is loaded.
        AudioCacheService next = restarted.service(AudioCacheService.class);
        assertFalse(next.hasKey(uri));
        next.switchCacheFile(file);
        // The values are read only once the key appears, since the load finishes later.
        assertTrue(restarted.waitFor(() -> next.hasKey(uri), 10_000));
        assertEquals(61_000, next.getPosition(uri));
        assertEquals(CacheState.PAUSED, next.getState(uri));
        assertTrue(next.isDownloaded(uri));
        assertEquals("/some/file.mp3", next.getCachedFilePath(uri));

        // The loaded map still reports its changes.
        broadcasts.clear();
        // broadcasts was cleared, so the first STATUS_CHANGE found is the one this setState sent.
        next.setState(uri, CacheState.PLAYING);
        restarted.idle();
        Intent change = received("AudioCache.broadcast.STATUS_CHANGE").get(0);
        // STATUS_CHANGE carries the URI under extra.FILE and the state's name, here PLAYING, under
        // extra.STATUS.
        assertEquals(uri, change.getStringExtra(P + "extra.FILE"));
        assertEquals("PLAYING", change.getStringExtra(P + "extra.STATUS"));
    }
}
