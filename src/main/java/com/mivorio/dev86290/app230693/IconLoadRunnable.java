/*
 * Drains the icon loader's request queue from the front. A request whose index is already cached
 * is answered by posting an IconApplyRunnable. Otherwise the icon is read from the held
 * TypedArray, which is reopened from resources if the weak reference was cleared. The icon is then
 * cached and delivered by posting an IconDeliverRunnable. Callbacks therefore run on the handler's
 * thread, not on this one.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * The work thread for icon loader
 */
final class IconLoadRunnable implements Runnable {
	final IconLoader owner;

	IconLoadRunnable(IconLoader ldr) {
		owner = ldr;
	}

	@Override
	public final void run() {
		synchronized (this) {
			while (owner.queue.size() > 0) {
				IconRequest request = (IconRequest) owner.queue.remove(0);
				if (request != null) {
					if (owner.cache.hasDrawable(request.iconIndex) && owner.cache.getDrawable(request.iconIndex) != null) {
						owner.handler.post(new IconApplyRunnable(this, request));
					} else {
						Context ctx = null;
						if (owner.contextRef != null) {
							ctx = (Context)owner.contextRef.get();
						}
						TypedArray icons = null;
						if (owner.arrayRef != null) {
							icons = (TypedArray)owner.arrayRef.get();
						}
						if (icons == null && ctx != null) {
							Resources res = ctx.getResources();
							owner.reloadArray(res);
							if (owner.arrayRef != null) {
								icons = (TypedArray)owner.arrayRef.get();
							}
						}
						if (ctx != null && icons != null && request != null) {
							// An index below zero, at or above 0xFFFFFF, or past the end of the
							// array is dropped. A dropped request never reaches its callback.
							if (request.iconIndex >= 0 && request.iconIndex < 0xFFFFFF) {
								if (request.iconIndex < icons.length()) {
									try {
										Drawable dr = icons.getDrawable(request.iconIndex);
										if (dr != null) {
											owner.cache.putDrawable(request.iconIndex, dr);
											owner.handler.post(new IconDeliverRunnable(this, request, dr));
										}
									} catch (Resources.NotFoundException ignored) {
										// no error reporting
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
