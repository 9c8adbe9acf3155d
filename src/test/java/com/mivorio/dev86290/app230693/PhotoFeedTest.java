/*
 * Runs the photo feed end to end against a local HTTP server. Flickr2963 loads an RSS feed into a
 * grid, a tap opens RSSPhotoContentActivity, and its menu hides the text or hands the image to
 * FileDownloader, which writes the file to the Pictures directory. A failed refresh must keep the
 * entries already shown. ImageViewTouch tests feed synthetic touch events and step the main
 * looper's clock to check double-tap cycling, easing back into the zoom range, pinch scaling and
 * edge-limited dragging. The last two tests cover the RSS and Atom parser and the size rules of
 * BitmapLruCache.
 */
package com.mivorio.dev86290.app230693;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParserException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The photo feed of Flickr2963, its photo screen, ImageViewTouch's zoom rules and the feed parser. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    /**
     * Spliced into each root element so the media: prefixed elements in the sample feeds are bound
     * to a namespace.
     */
    private static final String MEDIA = " xmlns:media=\"http://search.yahoo.com/mrss/\"";
    private HttpServer server;
    private String base;
    /**
     * Read by the server's handler thread on every request, while the test thread changes it to
     * make a later refresh fail.
     */
    private volatile int feedStatus = 200;
    /**
     * The same bytes are served as /1.png and later compared with the size of the downloaded file.
     */
    private byte[] png;

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 60 by 40 image encoded as a real PNG, so the image loader can decode what it
        // downloads.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Two items: the first has its image in media:content and an HTML description in CDATA,
        // the second has only a thumbnail. Only /1.png is served, so only the first image can
        // load.
        String rss = "<rss version=\"2.0\"" + MEDIA + "><channel><title>Channel</title><link>http://example.com/</link>"
                + "<item><title>First</title><link>http://example.com/1</link><description><![CDATA[<p>One</p>]]></description>"
                + "<media:content url=\"" + base + "/1.png\" type=\"image/png\"/></item>"
                + "<item><title>Second</title><link>http://example.com/2</link><media:thumbnail url=\"" + base + "/2.png\"/></item>"
                + "</channel></rss>";
        server.createContext("/feed", exchange -> {
            byte[] body = rss.getBytes(StandardCharsets.UTF_8);
            // The status code is read per request, so setting feedStatus to 500 makes only later
            // fetches fail.
            exchange.sendResponseHeaders(feedStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/1.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives background network and decode work up to 10 seconds before the assertion fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Volley's ImageLoader delivers after a 100 ms batching delay on the main looper's clock.
            idleFor(20);
            // The real sleep lets the server and network threads make progress between looper
            // steps.
            Thread.sleep(10);
        }
    }

    /**
     * The grid comes back through a one-element array because the wait lambda needs an effectively
     * final holder.
     */
    private Flickr2963 startFeed(GridView[] grid) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/feed"));
        Flickr2963 activity = Robolectric.buildActivity(Flickr2963.class, intent).setup().get();
        grid[0] = (GridView) activity.findViewById(R.id.gridview);
        // Both feed items are parsed once the adapter reports a count of 2.
        idleUntil(() -> grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 2);
        return activity;
    }

    @Test
    public void feedFillsGridAndTapOpensPhotoScreen() throws Exception {
        GridView[] grid = new GridView[1];
        Flickr2963 activity = startFeed(grid);
        assertEquals(4, grid[0].getNumColumns());
        View cell = grid[0].getAdapter().getView(0, null, grid[0]);
        NetworkImageView image = (NetworkImageView) cell.findViewById(R.id.photo_feed_entry_image);
        assertEquals(base + "/1.png", image.getImageURL());

        // Only the position argument selects the item: position 1 starts the photo screen with the
        // second item's title and thumbnail URL as extras.
        grid[0].performItemClick(cell, 1, 0);
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("Second", second.getStringExtra(RSSActivityBase.EXTRA_TITLE));
        assertEquals(base + "/2.png", second.getStringExtra(RSSActivityBase.EXTRA_IMAGE));

        // The first item's intent sets PHOTO_DOWNLOAD, which the download menu below depends on.
        grid[0].performItemClick(cell, 0, 0);
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertTrue(first.getBooleanExtra("PHOTO_DOWNLOAD", false));
        // The photo screen is built from the captured intent, because Robolectric records started
        // activities without launching them.
        RSSPhotoContentActivity screen = Robolectric.buildActivity(RSSPhotoContentActivity.class, first).setup().get();
        assertEquals("First", ((TextView) screen.findViewById(R.id.photo_content_title)).getText().toString());
        // The CDATA paragraph is shown as plain text; trim drops the trailing whitespace the
        // rendering adds.
        assertEquals("One", ((TextView) screen.findViewById(R.id.photo_content_description)).getText().toString().trim());
        ImageViewTouch photo = (ImageViewTouch) screen.findViewById(R.id.photo_content_image);
        // Completes only after the image is fetched from /1.png and delivered to the view.
        idleUntil(() -> photo.getDrawable() != null);

        // The text menu item hides the text panel.
        shadowOf(screen).clickMenuItem(R.id.photo_text);
        assertEquals(View.GONE, screen.findViewById(R.id.photo_content_text).getVisibility());
        // The wallpaper option is left out: this host's WallpaperManager can't load (its shadow needs an SDK 36 class).

        shadowOf(screen).clickMenuItem(R.id.photo_download);
        // The download item starts FileDownloader as a service. The test then creates it and
        // delivers the command by hand, since the start was only recorded.
        Intent download = shadowOf(screen).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(FileDownloader.class, download).create().startCommand(0, 1);
        // The file is expected under the URL's last path segment in the public Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "1.png");
        // Waits until every byte of the PNG has been written, not just until the file exists.
        idleUntil(() -> saved.length() == png.length);
    }

    @Test
    public void longPressOpensLinkAndFailedRefreshKeepsEntries() throws Exception {
        GridView[] grid = new GridView[1];
        Flickr2963 activity = startFeed(grid);
        // A long press on position 1 is consumed (it returns true) and opens the item's link with
        // ACTION_VIEW.
        assertTrue(grid[0].getOnItemLongClickListener().onItemLongClick(grid[0], null, 1, 0));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.com/2", link.getDataString());

        // With the server now failing, a refresh must show the load-failed toast and leave both
        // entries in the adapter.
        feedStatus = 500;
        shadowOf(activity).clickMenuItem(R.id.rss_refresh);
        idleUntil(() -> activity.getString(R.string.rss_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, grid[0].getAdapter().getCount());
    }

    private static ImageViewTouch photoView() {
        // A null attribute set and a 300 by 300 layout give the view its size before the image is
        // set.
        ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 300, 300);
        // A 450 px photo fits a 300 px view at 2/3, so twice its pixel size is a zoom of 3.
        view.setImage(new BitmapWrapper(Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888)), true);
        return view;
    }

    /**
     * Builds a finger event with one pointer per x value, all at y 150, with pointer ids matching
     * their indexes.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 150;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so the gesture detector sees each event as a
        // fresh touch at the current clock.
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock and runs whatever posted work falls due, which drives
        // the tap timeouts and zoom animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void doubleTapCyclesAndReleaseEasesBackIntoRange() {
        ImageViewTouch view = photoView();
        assertEquals(3, view.getMaxZoom(), 0.001);
        // Each pass is two taps 50 ms apart, which makes a double tap; the 400 ms that follows
        // lets the zoom animation finish. The zoom steps 1 to 2, 2 to 3, then back to 1.
        for (float expected : new float[] { 2, 3, 1 }) {
            view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
            idleFor(50);
            view.onTouchEvent(touch(MotionEvent.ACTION_UP, 150));
            idleFor(50);
            view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
            view.onTouchEvent(touch(MotionEvent.ACTION_UP, 150));
            idleFor(400);
            assertEquals(expected, view.getScale(), 0.001);
        }

        // Zooming to 3.6, past the maximum of 3, and releasing eases back. After 250 ms the scale
        // is still between 3 and 3.3, and after 550 ms it is exactly 3.
        view.zoomTo(3.6f, 0);
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 150));
        idleFor(250);
        assertTrue(view.getScale() > 3 && view.getScale() < 3.3);
        idleFor(300);
        assertEquals(3, view.getScale(), 0.001);

        // Below the minimum, a release brings the scale back to 1 within 100 ms.
        view.zoomTo(0.6f, 0);
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 150));
        idleFor(100);
        assertEquals(1, view.getScale(), 0.001);
    }

    @Test
    public void pinchZoomsWithinLimitsAndDragStopsAtEdges() {
        ImageViewTouch view = photoView();
        // Places pointer index 1 into the action bits, so the pointer-down and pointer-up events
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The finger span grows from 100 px (100 and 200) to 200 px and then to 300 px.
        MotionEvent[] pinch = {
            touch(MotionEvent.ACTION_DOWN, 100), touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200),
            touch(MotionEvent.ACTION_MOVE, 50, 250), touch(MotionEvent.ACTION_MOVE, 0, 300),
        };
        for (MotionEvent event : pinch) {
            view.onTouchEvent(event);
        }
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 0, 300));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        // Through the view's own touch handling, this pinch ends at a scale of 1.5.
        assertEquals(1.5, view.getScale(), 0.001);

        ImageViewTouch legacyView = photoView();
        LegacyScaleDetector legacy = new LegacyScaleDetector(null);
        legacy.listener = new ScaleListener(legacyView, (byte) 0);
        for (MotionEvent event : pinch) {
            legacy.onTouchEvent(event);
        }
        // Fed straight to LegacyScaleDetector, the same events give 3, which matches the span
        // growing from 100 to 300 px.
        assertEquals(3, legacyView.getScale(), 0.001);
        legacy.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -150, 450));
        // Widening the span to 600 px gives only 3.75 rather than 6, so past the maximum the scale
        // grows more slowly than the span.
        assertEquals(3.75, legacyView.getScale(), 0.001);
        legacy.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, -150, 450));
        // Lifting the second finger ends the gesture.
        assertTrue(!legacy.isInProgress());

        // At 2 the 600 px image starts 150 px left of the view; a drag moves it until its left edge meets the view's.
        view.zoomTo(2, 0);
        float[] values = new float[9];
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        // The first 100 px drag shifts the image right but leaves it partly past the view's left
        // edge.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250));
        view.getImageMatrix().getValues(values);
        float afterFirstDrag = values[Matrix.MTRANS_X];
        // A further 200 px would carry the left edge past the view's, so the translation stops at
        // 0.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 450));
        view.getImageMatrix().getValues(values);
        assertTrue(afterFirstDrag > -150 && afterFirstDrag < 0);
        assertEquals(0, values[Matrix.MTRANS_X], 0.001);
    }

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each parsed entry is read as five strings: title, link, description, date and image URL,
     * with an empty string for a missing field.
     */
    @Test
    public void parserReadsItemsAndEntriesOnly() throws Exception {
        // Channel-level title, link and image must not become entries. The first item's title is
        // trimmed, its CDATA description is kept as raw HTML, and its image comes from the
        // thumbnail rather than the audio enclosure.
        String rss = "<rss" + MEDIA + "><channel><title>Channel</title><link>http://c/</link><image><url>http://c/l.png</url></image>"
                + "<item><title> Spaced </title><link>http://a/1</link><description><![CDATA[<b>bold</b>]]></description>"
                + "<pubDate>Tue, 02 Jan 2024 03:04:05 GMT</pubDate><enclosure url=\"http://a/s.mp3\" type=\"audio/mpeg\"/>"
                + "<media:thumbnail url=\"http://a/t.jpg\"/></item>"
                + "<item><title>Two</title><media:content url=\"http://a/v.mp4\" type=\"video/mp4\"/>"
                + "<enclosure url=\"http://a/e.jpg\" type=\"image/jpeg\"/><media:group><media:content url=\"http://a/c.jpg\" medium=\"image\"/></media:group></item>"
                + "</channel></rss>";
        List<String[]> items = RSSActivityBase.parseFeed(xml(rss));
        assertEquals(2, items.size());
        assertArrayEquals(new String[] { "Spaced", "http://a/1", "<b>bold</b>", "Tue, 02 Jan 2024 03:04:05 GMT", "http://a/t.jpg" },
                items.get(0));
        // For the second item, the image comes from the media:group content, not from the video
        // media:content or the JPEG enclosure.
        assertArrayEquals(new String[] { "Two", "", "", "", "http://a/c.jpg" }, items.get(1));

        // In this Atom entry the source's title and the title inside the xhtml content are
        // ignored. The link without rel wins over rel=self, the enclosure link supplies the image,
        // summary is the description and updated is the date.
        String atom = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Feed</title><entry><source><title>Origin</title></source><title>Three</title>"
                + "<author><name>Ann</name></author><link rel=\"enclosure\" type=\"image/png\" href=\"http://a/3.png\"/>"
                + "<link rel=\"self\" href=\"http://a/self\"/><link href=\"http://a/3\"/>"
                + "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\"><title>no</title>x</div></content>"
                + "<summary>Short</summary><updated>2024-01-02T03:04:05Z</updated></entry></feed>";
        assertArrayEquals(new String[] { "Three", "http://a/3", "Short", "2024-01-02T03:04:05Z", "http://a/3.png" },
                RSSActivityBase.parseFeed(xml(atom)).get(0));

        // A mismatched closing tag surfaces as an XmlPullParserException rather than a partial
        // list.
        assertThrows(XmlPullParserException.class,
                () -> RSSActivityBase.parseFeed(xml("<rss><channel><item><title>x</item></channel></rss>")));
    }

    @Test
    public void bitmapCacheShrinksHugeBitmapsAndCountsKilobytes() {
        // The cache is a shared instance, so it is emptied first to keep earlier tests from
        // affecting the size check.
        BitmapLruCache cache = BitmapLruCache.getInstance();
        cache.evictAll();
        // A 2048 px wide bitmap is stored as 1024 by 1024. At 4 bytes a pixel that is 4 194 304
        // bytes, which the cache counts as 4096 KB.
        cache.putBitmap("huge", Bitmap.createBitmap(2048, 16, Bitmap.Config.ARGB_8888));
        Bitmap stored = cache.getBitmap("huge");
        assertEquals(1024, stored.getWidth());
        assertEquals(1024, stored.getHeight());
        assertEquals(4096, cache.size());
        // A null bitmap is not kept, and reading its key returns null.
        cache.putBitmap("none", null);
        assertNull(cache.getBitmap("none"));
    }
}
