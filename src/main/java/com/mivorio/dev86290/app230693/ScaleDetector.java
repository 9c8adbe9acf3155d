package com.mivorio.dev86290.app230693;

import android.view.MotionEvent;

/**
 * Pinch detector of ImageViewTouch: it follows the touch events and reports each change of the
 * distance between two fingers to its listener as a scale factor.
 */
abstract class ScaleDetector {
    ScaleListener listener;

    /** True while two fingers are pinching. */
    abstract boolean isInProgress();

    abstract boolean onTouchEvent(MotionEvent event);
}
