package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its bitmap through its own matrix: a base matrix fits the bitmap into the
 * view and centres it, a zoom matrix on top holds the user's zoom and pan. getScale() is that
 * zoom (1 = fitted); getMaxZoom() is the zoom that shows the bitmap at twice its own pixel size,
 * never below 1. Panning keeps the image on the view: centred where it is smaller than the view,
 * edge to edge where it is larger.
 */
public abstract class ImageViewTouchBase extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable zoomAnimation = null;
    private BitmapWrapper bitmap = null;
    private float maxZoom = 1.0F;

    public ImageViewTouchBase(Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Set-up run by the constructors. */
    protected void init() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /** Called after each change of the zoom, with the new zoom. */
    protected void onScaleChanged(float scale) {
    }

    /** Shows the bitmap fitted to the view; reset also drops the current zoom and pan. */
    public void setImage(BitmapWrapper bitmap, boolean reset) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
        if (reset) {
            zoomMatrix.reset();
        }
        baseMatrix.reset();
        maxZoom = 1.0F;
        float width = getWidth();
        float height = getHeight();
        if (bitmap != null && width > 0 && height > 0) {
            float bitmapWidth = bitmap.getBitmap().getWidth();
            float bitmapHeight = bitmap.getBitmap().getHeight();
            float fit = Math.min(width / bitmapWidth, height / bitmapHeight);
            baseMatrix.postScale(fit, fit);
            baseMatrix.postTranslate((width - bitmapWidth * fit) / 2.0F, (height - bitmapHeight * fit) / 2.0F);
            maxZoom = Math.max(1.0F, 2.0F / fit);
        }
        panBy(0.0F, 0.0F);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit and the zoom limit depend on the view's size.
        if (changed && bitmap != null) {
            setImage(bitmap, false);
        }
    }

    public float getScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /** Eases the zoom to scale around the view's centre over durationMs. */
    public void zoomTo(final float scale, final float durationMs) {
        handler.removeCallbacks(zoomAnimation);
        final float centerX = getWidth() / 2.0F;
        final float centerY = getHeight() / 2.0F;
        if (durationMs <= 0.0F) {
            zoomTo(scale, centerX, centerY);
            return;
        }
        final float startScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        zoomAnimation = new Runnable() {
            @Override
            public void run() {
                float time = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                zoomTo(startScale + Easing.interpolate(time, scale - startScale, durationMs), centerX, centerY);
                if (time < durationMs) {
                    handler.postDelayed(this, 15L);
                }
            }
        };
        handler.post(zoomAnimation);
    }

    /** Sets the zoom at once, keeping the point (centerX, centerY) of the view in place. */
    void zoomTo(float scale, float centerX, float centerY) {
        float factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, centerX, centerY);
        panBy(0.0F, 0.0F);
        onScaleChanged(scale);
    }

    /** Moves the image by (dx, dy) view pixels as far as it can go, and redraws it. */
    void panBy(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        if (bitmap != null) {
            RectF rect = new RectF(0, 0, bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight());
            displayMatrix.mapRect(rect);
            float shiftX = shift(rect.left, rect.right, getWidth());
            float shiftY = shift(rect.top, rect.bottom, getHeight());
            zoomMatrix.postTranslate(shiftX, shiftY);
            displayMatrix.postTranslate(shiftX, shiftY);
        }
        setImageMatrix(displayMatrix);
    }

    /** The move along one axis that centres [start, end] in [0, size] or fills it. */
    private static float shift(float start, float end, float size) {
        if (end - start < size) {
            return (size - end - start) / 2.0F;
        }
        if (start > 0.0F) {
            return -start;
        }
        return end < size ? size - end : 0.0F;
    }
}
