/*
 * Posted to the loader's handler after a fresh load. It hands the drawable just read to the
 * request's callback, if one is set.
 */
package com.mivorio.dev86290.app230693;

import android.graphics.drawable.Drawable;

/**
 * Deliver the icon
 */
final class IconDeliverRunnable implements Runnable {
	final IconLoadRunnable loader;
	final IconRequest request;
	final Drawable drawable;

	IconDeliverRunnable(IconLoadRunnable loader, IconRequest request, Drawable drawable) {
		this.loader = loader;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onLoaded(drawable);
		}
	}
}
