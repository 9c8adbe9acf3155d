/*
 * Stores, checks for and retrieves drawables keyed by an integer cache id.
 */
package com.mivorio.dev86290.app230693;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	Drawable getDrawable(int cacheId);
	void putDrawable(int cacheId, Drawable dr);
	boolean hasDrawable(int cacheId);
}
