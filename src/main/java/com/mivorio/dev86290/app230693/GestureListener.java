package com.mivorio.dev86290.app230693;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps and drags of an ImageViewTouch: a double tap eases to the next zoom of its computeZoom
 * cycle, a drag pans the image.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ImageViewTouch view;

    GestureListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        view.zoomTo(view.computeZoom(view.getScale(), view.getMaxZoom()), 300.0F);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
        view.dragging = true;
        view.panBy(-distanceX, -distanceY);
        return true;
    }
}
