package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.view.MotionEvent;

/**
 * ScaleDetector for systems without ScaleGestureDetector (below API 8): it measures the distance
 * between the first two pointers itself. A pinch starts when the second finger goes down and ends
 * when a finger goes up.
 */
final class LegacyScaleDetector extends ScaleDetector {
    private boolean inProgress = false;
    private float lastSpan;

    /** The context is not needed; the constructor matches ModernScaleDetector's. */
    LegacyScaleDetector(Context context) {
    }

    @Override
    boolean isInProgress() {
        return inProgress;
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    inProgress = lastSpan > 0.0F;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (span > 0.0F) {
                        listener.onScale(span / lastSpan, (event.getX(0) + event.getX(1)) / 2.0F,
                                (event.getY(0) + event.getY(1)) / 2.0F);
                        lastSpan = span;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
            default:
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
