package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * new Handler() binds to the constructing thread's looper, so results are delivered on that
 * thread. Construct this on the UI thread.
 */
public final class IconLoader {
	// Queue of image requests that need loading, taken from the front
	final ArrayList queue;

	// Holds handler which delivers the drawable
	final Handler handler = new Handler();
	// Task which fetches Drawable objects
	final IconLoadRunnable loaderTask = new IconLoadRunnable(this);
	// Context, for retrieving resources
	WeakReference contextRef = null;
	// TypedArray, to fetch icon IDs
	WeakReference arrayRef = null;
	// The TypedArray resource ID for retrieving
	private int arrayResId = 0;
	// Worker thread
	Thread loaderThread = new Thread(loaderTask);

	// Cache of drawables
	final DrawableCache cache;

	/**
	 * The TypedArray is held weakly. The worker may find it cleared and obtain it again through
	 * the context.
	 */
	IconLoader(DrawableCache cache, Context ctx) {
		this.cache = cache;
		queue = new ArrayList();
		arrayResId = R.array.activity_icons;
		contextRef = new WeakReference(ctx);
		Resources res = ctx.getResources();
		if (res != null) {
			arrayRef = new WeakReference(res.obtainTypedArray(R.array.activity_icons));
		}
	}

	public final void recycleArray() {
		if (arrayRef != null) {
			TypedArray ta = (TypedArray)arrayRef.get();
			if (ta != null) {
				ta.recycle();
			}
			// A recycled array must not be read again: the worker obtains a fresh one.
			arrayRef = null;
		}
	}

	/**
	 * The old array is recycled before a new one is obtained. A recycled TypedArray must not be
	 * read again.
	 */
	public final void reloadArray(Resources res) {
		recycleArray();
		if (res != null) {
			arrayRef = new WeakReference(res.obtainTypedArray(arrayResId));
		}
	}
}
