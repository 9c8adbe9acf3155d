package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Stores bitmaps keyed by the index as a decimal string, so index 5 becomes "5". Each get wraps
 * the bitmap in a new BitmapDrawable.
 */
public final class LruDrawableCache implements DrawableCache {
	private WeakReference contextRef = null;
	private final LruCache lruCache;

	public LruDrawableCache(Context context) {
		lruCache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	/**
	 * Get a drawable from the cache
	 *
	 * @param index index into the cache
	 * @return Drawable cached at index
	 */
	@Override
	public final Drawable getDrawable(int index) {
		// Returns null when the bitmap is absent or the context was collected, even if the bitmap
		// is cached.
		Bitmap bmp = lruCache.get(Integer.toString(index));
		Resources res = null;
		if (contextRef != null) {
			Context ctx = (Context)contextRef.get();
			if (ctx != null) {
				res = ctx.getResources();
			}
		}
		Drawable ret = null;
		if (bmp != null && res != null) {
			ret = new BitmapDrawable(res, bmp);
		}
		return ret;
	}

	/**
	 * Put a drawable into the cache
	 *
	 * @param index index into the cache
	 * @param dr the Drawable to store
	 */
	@Override
	public final void putDrawable(int index, Drawable dr) {
		Bitmap bitmap = null;

		if (dr instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) dr;
			bitmap = bitmapDrawable.getBitmap();
		} else {
			// A drawable with no intrinsic size reports -1, so each missing dimension becomes 1
			// pixel. A 48x32 drawable renders to a 48x32 ARGB bitmap.
			int width = dr.getIntrinsicWidth();
			width = width > 0 ? width : 1;
			int height = dr.getIntrinsicHeight();
			height = height > 0 ? height : 1;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			dr.draw(canvas);
		}

		if (bitmap != null) {
			lruCache.set(Integer.toString(index), bitmap);
		}
	}

	/**
	 * Is the drawable currently stored in the cache?
	 *
	 * @param index index to check for
	 * @return true if index is in cache
	 */
	@Override
	public final boolean hasDrawable(int index) {
		Bitmap bmp = lruCache.get(Integer.toString(index));
		return (bmp != null);
	}
}
