/*
 * Receives a drawable once it has been loaded and is ready to use.
 */
package com.mivorio.dev86290.app230693;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onLoaded(Drawable dr);
}
