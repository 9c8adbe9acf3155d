package com.mivorio.dev86290.app230693;

import android.graphics.drawable.Drawable;

/**
 * Set the resource and field to the icon queued in the loader
 */
final class IconApplyRunnable implements Runnable {
	final IconLoadRunnable loader;
	final IconRequest request;

	IconApplyRunnable(IconLoadRunnable loader, IconRequest request) {
		this.loader = loader;
		this.request = request;
	}

	/**
	 * Reads from the cache again at delivery time. If that returns null, the callback is not
	 * called.
	 */
	@Override
	public final void run() {
		if (request.callback != null) {
			Drawable dr = loader.owner.cache.getDrawable(request.iconIndex);
			if (dr != null) {
				request.callback.onLoaded(dr);
			}
		}
	}
}
