/*
 * Wraps one Bitmap that is fixed at construction; getBitmap returns exactly the reference it was
 * given, null included.
 */
package com.mivorio.dev86290.app230693;

import android.graphics.Bitmap;

/**
 * The bitmap an ImageViewTouchBase shows.
 */
public final class BitmapWrapper {
    private final Bitmap bitmap;

    public BitmapWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
