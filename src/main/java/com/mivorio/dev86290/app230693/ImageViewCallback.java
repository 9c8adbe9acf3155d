/*
 * Sets a loaded drawable on an ImageView only if the view still exists and its tag is still the
 * Integer id given here, then clears that tag. A view retagged for another id keeps its tag and
 * ignores the late drawable.
 */
package com.mivorio.dev86290.app230693;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewCallback implements DrawableCallback {
	private final SoftReference viewRef;
	private final int tagId;

	public ImageViewCallback(ImageView v, int id) {
		viewRef = new SoftReference(v);
		tagId = id;
	}

	@Override
	public final void onLoaded(Drawable dr) {
		ImageView view = (ImageView)viewRef.get();
		if (view != null) {
			Object tag = view.getTag();

			if (tag != null) {
				if (tag instanceof Integer) {
					Integer iTag = (Integer)tag;
					if (iTag.intValue() == tagId) {
						view.setTag(null);
						view.setImageDrawable(dr);
					}
				}
			}
		}
	}
}
