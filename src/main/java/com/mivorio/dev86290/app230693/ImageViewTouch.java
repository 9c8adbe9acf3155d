/*
 * Image view that zooms by pinch and gesture, built on ImageViewTouchBase. init creates a scale
 * detector chosen by platform version and a GestureDetector. onTouchEvent feeds every event to the
 * scale detector, passes it to the gesture detector only when no pinch is in progress, and on
 * finger-up animates the scale back into the range from 1 to the maximum zoom. computeZoom steps
 * the zoom up in thirds of the maximum and then back to 1.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    protected ScaleListener scaleListener;
    ScaleDetector scaleDetector;
    protected GestureListener gestureListener;
    protected float lastScale;
    /**
     * 1 means the next computeZoom call zooms in; -1 means it resets to 1.
     */
    protected int zoomDirection;
    /**
     * A third of getMaxZoom, recomputed on every setImage.
     */
    protected float zoomStep;
    protected boolean dragging;
    protected int touchSlop;
    protected GestureDetector gestureDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With max zoom 3 and step 1: from 1, 1+2 ≤ 3 gives 2; from 2, 4 > 3 gives 3 and flips
     * direction; the next call returns 1 and ignores currentValue.
     */
    protected final float computeZoom(float currentValue, float targetValue) {
        float newValue;

        if(this.zoomDirection == 1) {
            if (currentValue + this.zoomStep * 2.0F <= targetValue) {
                newValue = currentValue + this.zoomStep;
            } else {
                this.zoomDirection = -1;
                newValue = targetValue;
            }
        } else {
            this.zoomDirection = 1;
            newValue = 1.0F;
        }

        return newValue;
    }

    @Override
    protected final void init() {
        super.init();
        this.touchSlop = ViewConfiguration.getTouchSlop();
        this.gestureListener = new GestureListener(this);
        this.scaleListener = new ScaleListener(this, (byte)0);
        Context context = this.getContext();
        ScaleDetector detector;
        // Build.VERSION.SDK is a string, so it is parsed; releases below API 8 get the legacy
        // detector.
        if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            detector = new LegacyScaleDetector(context);
        } else {
            detector = new ModernScaleDetector(context);
        }

        // The listener is attached before the detector is stored and used.
        detector.listener = this.scaleListener;
        this.scaleDetector = detector;
        if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            this.gestureDetector = new GestureDetector(this.getContext(), this.gestureListener);
        }
        else {
            // Null handler and ignoreMultitouch true, using a constructor that releases below API
            // 8 do not have.
            this.gestureDetector = new GestureDetector(this.getContext(), this.gestureListener, null, true);
        }

        // Starts unzoomed, with the first computeZoom step going inward.
        this.lastScale = 1.0F;
        this.zoomDirection = 1;
    }

    @Override
    protected final void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        // Intermediate scales during a pinch are not recorded, only those set outside one.
        if(!this.scaleDetector.isInProgress()) {
            this.lastScale = scale;
        }

    }

    @Override
    public final void setImage(BitmapWrapper bitmap, boolean reset) {
        super.setImage(bitmap, reset);
        this.zoomStep = this.getMaxZoom() / 3.0F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event so it can track pointers; skipping the gesture
        // detector mid-pinch keeps the pinch from also registering as a tap or scroll.
        this.scaleDetector.onTouchEvent(event);
        if(!this.scaleDetector.isInProgress()) {
            this.gestureDetector.onTouchEvent(event);
        }

        // Masking drops the pointer index, so a down or up from any finger matches.
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.dragging = false;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Snaps back below 1 in 50 ms and above the maximum in 500 ms.
                if(this.getScale() < 1.0F) {
                    float targetScale = 1.0F;
                    float durationMs = 50.0F;
                    this.zoomTo(targetScale, durationMs);
                }

                if(this.getScale() > this.getMaxZoom()) {
                    float targetScale = this.getMaxZoom();
                    float durationMs = 500.0F;
                    this.zoomTo(targetScale, durationMs);
                }

                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                // Returning true for every event keeps the rest of the gesture coming to this
                // view.
                return true;
        }
    }
}
