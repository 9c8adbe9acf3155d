package com.mivorio.dev86290.app230693;

/**
 * Pinch zoom of an ImageViewTouch: each scale step of its ScaleDetector zooms the view around the
 * fingers' focus. A pinch may go down to half the fitted size and a quarter past the maximum;
 * ImageViewTouch eases back into range when the fingers are lifted.
 */
class ScaleListener {
    private final ImageViewTouch view;

    /** The byte is not used (ImageViewTouch passes 0). */
    ScaleListener(ImageViewTouch view, byte unused) {
        this.view = view;
    }

    boolean onScale(float factor, float focusX, float focusY) {
        float scale = Math.min(view.getScale() * factor, view.getMaxZoom() * 1.25F);
        view.zoomTo(Math.max(scale, 0.5F), focusX, focusY);
        return true;
    }
}
