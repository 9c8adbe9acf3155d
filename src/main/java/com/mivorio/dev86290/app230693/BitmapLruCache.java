/*
 * Process-wide LRU image cache for Volley's ImageLoader, created on first use by double-checked
 * locking on a volatile field. Capacity and entry sizes are both in kilobytes: a 256 MB heap limit
 * gives 262144 KB / 4 = 65536 KB.
 */
package com.mivorio.dev86290.app230693;

import android.graphics.Bitmap;

public class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> implements com.android.volley.toolbox.ImageLoader.ImageCache {
    private static volatile BitmapLruCache instance;

    static {
        instance = null;
    }

    private BitmapLruCache() {
        this((int) (Runtime.getRuntime().maxMemory() / 1024L) / 4);
    }

    private BitmapLruCache(final int maxSize) {
        super(maxSize);
    }

    public static Bitmap scaleBitmapIfNecessary(Bitmap bitmap) {
        // Either side at 2048 or more triggers scaling to exactly 1024 by 1024, so 4000 by 2000
        // becomes a square; if scaling returns null, the original is kept.
        if (bitmap != null && (bitmap.getHeight() >= 2048 || bitmap.getWidth() >= 2048)) {
            final Bitmap sizedBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, true);
            if (sizedBitmap != null) {
                bitmap = sizedBitmap;
            }
        }
        return bitmap;
    }

    public static BitmapLruCache getInstance() {
        if (BitmapLruCache.instance == null) {
            synchronized (BitmapLruCache.class) {
                if (BitmapLruCache.instance == null) {
                    BitmapLruCache.instance = new BitmapLruCache();
                }
            }
        }
        return BitmapLruCache.instance;
    }

    @Override
    public final Bitmap getBitmap(final String url) {
        return this.get(url);
    }

    @Override
    public final void putBitmap(final String url, Bitmap bitmap) {
        bitmap = scaleBitmapIfNecessary(bitmap);
        // Null bitmaps are never stored.
        if (bitmap != null) {
            this.put(url, scaleBitmapIfNecessary(bitmap));
        }
    }

    @Override
    protected final int sizeOf(final String key, final Bitmap bitmap) {
        // Example: a 1024 by 1024 ARGB_8888 bitmap has 4096 row bytes, so 4096 * 1024 / 1024 =
        // 4096 KB.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
