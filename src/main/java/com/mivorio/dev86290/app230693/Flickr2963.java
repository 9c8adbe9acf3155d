/*
 * Shows a photo RSS feed in a four-column grid by filling in the hooks of RSSActivityBase: feed
 * URL, item layout, detail screen class and the photo options passed to it. createAdapter builds a
 * PhotoFeedAdapter backed by one Volley image loader that every adapter shares. onCreate wires the
 * grid before the base class runs, and applyAdapter only attaches an adapter once layedOut is
 * true; until then the adapter waits in the adapter field.
 */
package com.mivorio.dev86290.app230693;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Flickr2963 extends RSSActivityBase implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private GridView gridView = null;
    /**
     * Reset to false in onCreate; applyAdapter attaches to the grid only when it is true.
     */
    boolean layedOut = false;
    private boolean autoLoad = true;
    private boolean contentReady = false;
    /**
     * Most recent adapter from applyAdapter, kept even when it could not yet be attached.
     */
    FeedAdapter adapter = null;
    /**
     * Applied once in onCreate through setNumColumns.
     */
    private final int columnCount = 4;
    /**
     * These three flags are copied into each detail intent by putPhotoExtras.
     */
    private final boolean showWallpaperOption = true;
    private final boolean showDownloadOption = true;
    private final boolean showTextOption = true;
    /**
     * Stays false in this class, so getItemLayout returns photo_feed_entry.
     */
    private boolean textLayout = false;
    private int position = 0;
    private int count = 0;
    int firstVisible = 0;
    int lastVisible = 0;

    @Override
    protected final DisplayMode getDisplayMode() {
        return DisplayMode.SHOW_RSS_CONTENT;
    }

    /**
     * Built on the first createAdapter call and reused, so later adapters share one request queue
     * and the BitmapLruCache instance.
     */
    private com.android.volley.toolbox.ImageLoader imageLoader = null;

    @Override
    protected final FeedAdapter createAdapter(Cursor cursor) {
        if (imageLoader == null) {
            com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
            imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, BitmapLruCache.getInstance());
        }
        FeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getItemLayout());
        // A static setter, so the loader is set on the adapter class rather than on this one
        // instance.
        PhotoFeedAdapter.setImageLoader(imageLoader);
        return adapter;
    }

    @Override
    protected final void putPhotoExtras(Intent intent) {
        if (intent != null) {
            intent.putExtra("PHOTO_WALLPAPER", showWallpaperOption);
            intent.putExtra("PHOTO_DOWNLOAD", showDownloadOption);
            intent.putExtra("PHOTO_TEXT", showTextOption);
        }
    }

    @Override
    protected final void applyAdapter(FeedAdapter adapter) {
        this.adapter = adapter;
        // Before layout completes the grid is left without an adapter; the stored field keeps it
        // for later.
        if (gridView != null && layedOut) gridView.setAdapter(adapter);
    }

    @Override
    protected final boolean supportsGrid() {
        return true;
    }

    @Override
    protected final boolean isContentReady() {
        return contentReady;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Flickr2963_rss_feed_url);
    }

    @Override
    protected final int getItemLayout() {
        // Chooses between the text and plain photo entry layouts.
        return textLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
    }

    @Override
    protected final ListView getListView() {
        // No ListView here; entries are shown in the GridView.
        return null;
    }

    @Override
    protected final String getFeedTitle() {
        return "RSS Photo Feed";
    }

    @Override
    protected final void onContentStart() {
    }

    @Override
    protected final void onContentEnd() {
    }

    @Override
    protected final Class getDetailClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The grid is found and wired before super.onCreate, so anything the base class does there
        // already finds gridView set.
        setContentView(R.layout.photo_feed_grid);
        layedOut = false;
        gridView = ((GridView) findViewById(R.id.gridview));
        if (gridView != null) {
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
            gridView.setNumColumns(columnCount);
            // The listener is given this activity.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        // Inflated first so the base class can still add to or change the menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // The grid position is passed straight to the base class handler.
        handleEntryClick(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position,
            long id) {

        handleEntryLongClick(position);
        // Returning true consumes the long press, so the grid does not also deliver a click.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

}
