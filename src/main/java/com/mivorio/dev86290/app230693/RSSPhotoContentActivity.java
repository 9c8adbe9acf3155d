/*
 * Screen for one photo-feed entry. onCreate fills the title and description from RSSActivityBase's
 * extras and, when an image URL is present, starts a Volley ImageLoader load with this activity as
 * listener. onResponse keeps the loaded bitmap for the wallpaper option. The menu items the extras
 * enable act on that bitmap, on the image URL through FileDownloader, or on the text panel.
 */
package com.mivorio.dev86290.app230693;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;

/**
 * One entry of a photo feed: its photo in a zoomable ImageViewTouch, under its title and
 * description. The options set the photo as wallpaper, download it into the pictures folder and
 * show or hide the text, each only when the PHOTO_WALLPAPER, PHOTO_DOWNLOAD or PHOTO_TEXT extra
 * allows it.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ImageLoader.ImageListener {
    private ImageViewTouch imageView;
    private View textView;
    /**
     * Created only when there is an image to load. onDestroy stops it.
     */
    private RequestQueue requestQueue = null;
    /**
     * Null until the loader delivers a bitmap. applyWallpaper reports photo_not_loaded while it is
     * null.
     */
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_photo_content);
        Intent intent = getIntent();
        String title = intent.getStringExtra(RSSActivityBase.EXTRA_TITLE);
        String description = intent.getStringExtra(RSSActivityBase.EXTRA_DESCRIPTION);
        setTitle(title);
        imageView = (ImageViewTouch) findViewById(R.id.photo_content_image);
        textView = findViewById(R.id.photo_content_text);
        ((TextView) findViewById(R.id.photo_content_title)).setText(title);
        ((TextView) findViewById(R.id.photo_content_description)).setText(
                Html.fromHtml(description == null ? "" : description));
        String image = intent.getStringExtra(RSSActivityBase.EXTRA_IMAGE);
        // With no image extra nothing is requested, so the photo area stays empty and the bitmap
        // stays null.
        if (image != null && image.length() > 0) {
            requestQueue = Volley.newRequestQueue(this);
            // The loader shares BitmapLruCache's single instance, and its callbacks come back to
            // this activity.
            new ImageLoader(requestQueue, BitmapLruCache.getInstance()).get(image, this);
        }
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue so that pending requests are not processed after the screen is gone.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // The loader first answers with no bitmap when it has to fetch it.
        if (response.getBitmap() != null) {
            bitmap = response.getBitmap();
            imageView.setImage(new BitmapWrapper(bitmap), true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(this, R.string.photo_load_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.rss_photo_content_menu, menu);
        Intent intent = getIntent();
        // Each flag defaults to false, so an item stays hidden unless the starting intent sets its
        // flag.
        menu.findItem(R.id.photo_wallpaper).setVisible(intent.getBooleanExtra("PHOTO_WALLPAPER", false));
        menu.findItem(R.id.photo_download).setVisible(intent.getBooleanExtra("PHOTO_DOWNLOAD", false));
        menu.findItem(R.id.photo_text).setVisible(intent.getBooleanExtra("PHOTO_TEXT", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.photo_wallpaper) {
            applyWallpaper();
        } else if (id == R.id.photo_download) {
            downloadPhoto();
        } else if (id == R.id.photo_text) {
            // A panel in any state other than VISIBLE becomes VISIBLE.
            textView.setVisibility(textView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void applyWallpaper() {
        // Default message, kept when no bitmap has loaded yet.
        int message = R.string.photo_not_loaded;
        if (bitmap != null) {
            try {
                WallpaperManager.getInstance(this).setBitmap(bitmap);
                message = R.string.photo_wallpaper_set;
            } catch (IOException e) {
                message = R.string.photo_wallpaper_failed;
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Has FileDownloader fetch the photo into the pictures folder, under the name of its URL. */
    private void downloadPhoto() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev86290.app230693.extra.FROM_URI",
                getIntent().getStringExtra(RSSActivityBase.EXTRA_IMAGE));
        intent.putExtra("com.mivorio.dev86290.app230693.extra.TO_PATH", folder.getAbsolutePath());
        intent.putExtra("com.mivorio.dev86290.app230693.extra.ACCEPT_HEADER", "image/*");
        startService(intent);
        // Shown right after the service starts, before the download has finished.
        Toast.makeText(this, getString(R.string.photo_downloading, folder.getAbsolutePath()), Toast.LENGTH_SHORT).show();
    }
}
