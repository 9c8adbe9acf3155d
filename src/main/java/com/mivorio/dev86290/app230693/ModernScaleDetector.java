/*
 * Adapts the platform's ScaleGestureDetector to ScaleDetector: touch events are passed to the
 * detector, and each scale step reaches the shared listener as a factor since the previous step
 * plus the focus point.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ScaleDetector over the platform's ScaleGestureDetector (API 8 and later).
 */
final class ModernScaleDetector extends ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector detector;

    ModernScaleDetector(Context context) {
        detector = new ScaleGestureDetector(context, this);
    }

    @Override
    boolean isInProgress() {
        return detector.isInProgress();
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector gesture) {
        return listener.onScale(gesture.getScaleFactor(), gesture.getFocusX(), gesture.getFocusY());
    }

    /**
     * Returning true lets the pinch begin; with false the detector would ignore the rest of the
     * gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector gesture) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector gesture) {
    }
}
