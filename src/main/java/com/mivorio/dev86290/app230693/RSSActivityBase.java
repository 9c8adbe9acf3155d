/*
 * Loads an RSS or Atom feed into a private SQLite database and shows it through subclass hooks.
 * onCreate opens the database and calls loadFeed unless isContentReady() is true. loadFeed runs
 * storeFeed and a query on a worker thread, then posts showEntries to the main thread, which swaps
 * in the new cursor. The loading and destroyed flags decide whether onDestroy or the pending
 * showEntries closes the database. The click handlers read the current cursor, so they do nothing
 * until a load has finished.
 */
package com.mivorio.dev86290.app230693;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the RSS screens. It fetches the feed on a worker thread, parses its RSS 2.0 items or
 * Atom entries, keeps them in a SQLite table and hands a cursor over them to createAdapter and
 * the adapter to applyAdapter. A feed that fails to load leaves the stored entries as they were.
 * The feed is the starting intent's data when it has one, else getFeedUrl().
 */
public abstract class RSSActivityBase extends SherlockActivity {
    static final String EXTRA_TITLE = "com.mivorio.dev86290.app230693.extra.RSS_TITLE";
    static final String EXTRA_LINK = "com.mivorio.dev86290.app230693.extra.RSS_LINK";
    static final String EXTRA_DESCRIPTION = "com.mivorio.dev86290.app230693.extra.RSS_DESCRIPTION";
    static final String EXTRA_DATE = "com.mivorio.dev86290.app230693.extra.RSS_DATE";
    static final String EXTRA_IMAGE = "com.mivorio.dev86290.app230693.extra.RSS_IMAGE";

    /** The entry columns, in the order of parseFeed's arrays and of the extras above. */
    static final String[] COLUMNS = { "title", "link", "description", "date", "image" };
    /**
     * Parallel to COLUMNS: handleEntryClick puts the value of COLUMNS[i] under EXTRAS[i], so the
     * two arrays must keep the same length and order.
     */
    private static final String[] EXTRAS = { EXTRA_TITLE, EXTRA_LINK, EXTRA_DESCRIPTION, EXTRA_DATE, EXTRA_IMAGE };
    /**
     * Matched against parser.getNamespace(), which only works because parseFeed turns on namespace
     * processing.
     */
    private static final String ATOM_NS = "http://www.w3.org/2005/Atom";
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

    /**
     * Opened in onCreate. It is closed by onDestroy, or by showEntries when a load was still
     * running at destroy time.
     */
    private SQLiteDatabase database = null;
    /**
     * The cursor behind the current adapter. It is replaced on each finished load, and the click
     * handlers position it.
     */
    private Cursor cursor = null;
    /**
     * Key of this feed's rows in the shared entries table.
     */
    private String feedUrl = null;
    /**
     * Set and cleared only on the main thread, by loadFeed and showEntries. While true, new loads
     * are ignored and onDestroy leaves the database open.
     */
    private boolean loading = false;
    /**
     * Tells a showEntries that is still queued to clean up instead of showing anything.
     */
    private boolean destroyed = false;

    protected abstract DisplayMode getDisplayMode();

    protected abstract FeedAdapter createAdapter(Cursor cursor);

    protected abstract void putPhotoExtras(Intent intent);

    protected abstract void applyAdapter(FeedAdapter adapter);

    protected abstract boolean supportsGrid();

    protected abstract boolean isContentReady();

    protected abstract String getFeedUrl();

    protected abstract int getItemLayout();

    protected abstract ListView getListView();

    protected abstract String getFeedTitle();

    protected abstract void onContentStart();

    protected abstract void onContentEnd();

    protected abstract Class getDetailClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getFeedTitle());
        Uri data = getIntent().getData();
        // A URI in the starting intent takes precedence over the subclass's fixed feed.
        feedUrl = data != null ? data.toString() : getFeedUrl();
        database = openOrCreateDatabase("rss_feeds.db", MODE_PRIVATE, null);
        // One table serves all feeds, with rows told apart by the feed column. IF NOT EXISTS keeps
        // the rows across launches, so a failed fetch can still show earlier entries.
        database.execSQL("CREATE TABLE IF NOT EXISTS entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "feed TEXT, title TEXT, link TEXT, description TEXT, date TEXT, image TEXT)");
        // When the subclass reports ready content, nothing loads until the refresh item is chosen.
        if (!isContentReady()) {
            loadFeed();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before anything is closed, so a showEntries already posted sees it and closes the
        // database itself.
        destroyed = true;
        if (cursor != null) {
            cursor.close();
        }
        // A running load closes the database when it returns.
        if (!loading) {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rss_refresh) {
            loadFeed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Fetches and stores the feed on a worker thread, then shows the stored entries. */
    final void loadFeed() {
        // A refresh chosen during a load is dropped rather than starting a second writer thread.
        if (loading) {
            return;
        }
        loading = true;
        onContentStart();
        // Created on the calling main thread, so the posted runnable runs there and may touch
        // views.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean stored = storeFeed();
                // Queried even when storeFeed failed, so the rows stored earlier are still shown.
                // Ordering by _id gives insertion order, which is document order.
                final Cursor result = database.query("entries", null, "feed = ?", new String[] { feedUrl },
                        null, null, "_id");
                // Forces the cursor to run its query here on the worker thread instead of on first
                // use on the main thread.
                result.getCount();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showEntries(result, stored);
                    }
                });
            }
        }, "RSSFeedLoader").start();
    }

    private boolean storeFeed() {
        List<String[]> entries;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Only 2xx passes. For example, 304 / 100 = 3 and 404 / 100 = 4 both throw and lead to
            // the failure path.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                entries = parseFeed(in);
            } finally {
                in.close();
            }
        } catch (IOException | XmlPullParserException e) {
            // Returns before touching the database, so a failed fetch or parse leaves the stored
            // entries unchanged.
            Log.w("RSSActivityBase", "Unable to load " + feedUrl + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The delete and the inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old rows survive.
        database.beginTransaction();
        try {
            database.delete("entries", "feed = ?", new String[] { feedUrl });
            for (String[] entry : entries) {
                ContentValues values = new ContentValues();
                values.put("feed", feedUrl);
                for (int i = 0; i < COLUMNS.length; i++) {
                    values.put(COLUMNS[i], entry[i]);
                }
                database.insert("entries", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return true;
    }

    private void showEntries(Cursor result, boolean stored) {
        // Cleared first, so after a destroyed activity returns early no later code expects the
        // database to stay open.
        loading = false;
        if (destroyed) {
            result.close();
            // onDestroy skipped this close because loading was still true then.
            database.close();
            return;
        }
        Cursor old = cursor;
        cursor = result;
        applyAdapter(createAdapter(result));
        if (old != null) {
            // The old cursor is closed only after the adapter has switched to the new one, so the
            // list never reads a closed cursor.
            old.close();
        }
        if (!stored) {
            // The stored rows are still shown; the toast only reports that the refresh failed.
            Toast.makeText(this, R.string.rss_load_failed, Toast.LENGTH_SHORT).show();
        }
        onContentEnd();
    }

    /**
     * Reads the items of an RSS 2.0 feed or the entries of an Atom feed. Each is an array in
     * COLUMNS order; a missing field is "". The image is the first image media:content, else an
     * image enclosure (RSS enclosure or Atom link rel="enclosure"), else the first media:thumbnail.
     */
    static List<String[]> parseFeed(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(in, null);
        List<String[]> entries = new ArrayList<String[]>();
        // Takes each item or entry element at any depth. Once parseEntry has consumed an element
        // up to its end tag, an item nested inside it is not collected separately.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG
                    && ("item".equals(parser.getName()) || "entry".equals(parser.getName()))) {
                entries.add(parseEntry(parser));
            }
        }
        return entries;
    }

    /** Reads one item or entry, from its START_TAG to its END_TAG. */
    private static String[] parseEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        String title = "", link = "", description = "", date = "", content = "", enclosure = "", thumbnail = "";
        // Depth of this element's start tag. The loop ends at the END_TAG with the same depth,
        // which is its own closing tag.
        int depth = parser.getDepth();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            String ns = parser.getNamespace();
            // Media RSS elements count at any depth, for example inside a media:group. The other
            // fields must be direct children.
            if (MEDIA_NS.equals(ns)) {
                String url = XmlUtils.getAttributeValueIgnoreCase(parser, "url");
                if ("content".equals(name) && content.length() == 0 && isImage(parser)) {
                    content = url;
                } else if ("thumbnail".equals(name) && thumbnail.length() == 0) {
                    thumbnail = url;
                }
            } else if (parser.getDepth() != depth + 1 || !(ns.length() == 0 || ATOM_NS.equals(ns))) {
                continue;
            } else if ("title".equals(name) && title.length() == 0) {
                title = XmlUtils.readText(parser).trim();
            } else if ("link".equals(name)) {
                String href = XmlUtils.getAttributeValueIgnoreCase(parser, "href");
                String rel = XmlUtils.getAttributeValueIgnoreCase(parser, "rel");
                // An RSS link carries the URL as text and an Atom link carries it in href. Either
                // way, the first link found wins.
                if (href.length() == 0) {
                    String text = XmlUtils.readText(parser).trim();
                    link = link.length() == 0 ? text : link;
                } else if ("enclosure".equals(rel)) {
                    enclosure = enclosure.length() == 0 && isImage(parser) ? href : enclosure;
                } else if ((rel.length() == 0 || "alternate".equals(rel)) && link.length() == 0) {
                    link = href;
                }
            } else if ("enclosure".equals(name)) {
                enclosure = enclosure.length() == 0 && isImage(parser)
                        ? XmlUtils.getAttributeValueIgnoreCase(parser, "url") : enclosure;
            } else if (("description".equals(name) || "summary".equals(name) || "content".equals(name))
                    && description.length() == 0
                    && !"xhtml".equals(XmlUtils.getAttributeValueIgnoreCase(parser, "type"))) {
                description = XmlUtils.readText(parser).trim();
            } else if (("pubDate".equals(name) || "published".equals(name) || "updated".equals(name))
                    && date.length() == 0) {
                date = XmlUtils.readText(parser).trim();
            }
        }
        // Precedence example: content "", enclosure "a.jpg" and thumbnail "t.jpg" give "a.jpg".
        String image = content.length() > 0 ? content : enclosure.length() > 0 ? enclosure : thumbnail;
        return new String[] { title, link, description, date, image };
    }

    /** An image by its type or medium attribute, or one that names neither. */
    private static boolean isImage(XmlPullParser parser) {
        String type = XmlUtils.getAttributeValueIgnoreCase(parser, "type");
        String medium = XmlUtils.getAttributeValueIgnoreCase(parser, "medium");
        // Examples: type="audio/mpeg" gives false, medium="image" gives true, and an element with
        // neither attribute is assumed to be an image.
        return type.startsWith("image/") || "image".equals(medium) || (type.length() == 0 && medium.length() == 0);
    }

    /** Opens the entry at the position in getDetailClass() with its fields. */
    void handleEntryClick(int position) {
        // The cursor is null until the first load finishes, and moveToPosition returns false for
        // an out-of-range position.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        Intent intent = new Intent(this, getDetailClass());
        for (int i = 0; i < COLUMNS.length; i++) {
            intent.putExtra(EXTRAS[i], FeedAdapter.getField(cursor, COLUMNS[i]));
        }
        // Only in SHOW_RSS_CONTENT mode does the subclass add its photo extras.
        if (getDisplayMode() == DisplayMode.SHOW_RSS_CONTENT) {
            putPhotoExtras(intent);
        }
        startActivity(intent);
    }

    /** Opens the link of the entry at the position in the browser. */
    void handleEntryLongClick(int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        String link = FeedAdapter.getField(cursor, "link");
        // An entry with an empty link ignores the long click.
        if (link.length() > 0) {
            try {
                UrlUtils.openInBrowser(this, link);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.rss_no_browser, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
