/*
 * An ImageView that fits its bitmap into the view, lets the user pan it by dragging and zoom it by
 * pinching, and treats a short tap as a click. onMeasure fits and centers the image with
 * imageMatrix and derives the content size and centering offsets. The touch listener feeds every
 * event to the ScaleGestureDetector and moves the matrix while in drag mode. It then pushes the
 * matrix back so the image edges stay within the content area. The setImage methods keep
 * imageWidth and imageHeight in step with the bitmap, and onMeasure and the zoom listener read
 * them. All of these share one Matrix and the zoom, size and offset fields.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    /**
     * The single transform applied to the image; gestures and onMeasure change it in place and
     * then reapply it with setImageMatrix.
     */
    Matrix imageMatrix = new Matrix();
    Context context;

    /**
     * Size in view pixels of the fitted image at zoom 1, set in onMeasure; pan limits use it
     * multiplied by currentZoom.
     */
    float contentWidth;
    float contentHeight;
    
    ScaleGestureDetector scaleDetector;
    
    // Touch modes
    static final int IMAGE_STATIC = 0;
    static final int IMAGE_DRAG = 1;
    /**
     * Set to IMAGE_DRAG on touch down, second finger down and pinch start, and back to
     * IMAGE_STATIC on release; move events pan only in drag mode.
     */
    int mode = IMAGE_STATIC;
    
    /**
     * lastTouch is the previous event position used for move deltas; startTouch is the down
     * position, compared with lastTouch on release to detect a tap.
     */
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    
    // Remember some things for zooming
    float minZoom = 1f;
	float maxZoom = 3f;
    /**
     * Pinch zoom relative to the fitted size, kept between minZoom and maxZoom; onMeasure resets
     * it to 1.
     */
    float currentZoom = 1f;

    float overflowX;
    float overflowY;
    /**
     * Bitmap size in pixels from the last bitmap set; zero until one is set.
     */
    float imageWidth;
    float imageHeight;
    
    // Offset that centers the scaled image in the view
    float transX;
    float transY;
    
    /**
     * Scratch buffer for Matrix.getValues, shared by the listener and canScrollHorizontally.
     */
    float[] matrixValues;
    
    /**
     * Measured view size, set in onMeasure.
     */
    float viewWidth;
    float viewHeight;
    
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // MATRIX scale type makes the view draw through imageMatrix instead of applying its own
        // fitting.
        setScaleType(ImageView.ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event, so a pinch is tracked alongside the drag handling
                // below.
                scaleDetector.onTouchEvent(event);
                PointF currentTouch = new PointF(event.getX(), event.getY());
                
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(currentTouch);
                        startTouch.set(lastTouch);
                        mode = IMAGE_DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == IMAGE_DRAG) {
                            // The delta is taken from the previous event, not from touch down, so
                            // each move pans only by its latest step.
                            float moveX = currentTouch.x - lastTouch.x;
                            float moveY = currentTouch.y - lastTouch.y;
                            imageMatrix.getValues(matrixValues);
                            
                            float left = matrixValues[Matrix.MTRANS_X];
                            float top = matrixValues[Matrix.MTRANS_Y];
                            
                            // Furthest the image may move left or up: how far the zoomed content
                            // overhangs the view. This is zero or negative when the content fits
                            // the view, and then any move in that direction is dropped.
                            float maxX = contentWidth * currentZoom - viewWidth;
                            float maxY = contentHeight * currentZoom - viewHeight;
                            
                            // Prevent scrolling past the edges of the image
                            if (left + moveX > 0f)
                                moveX = 0f;

                            // Example: content 1200 px wide in a 1000 px view gives maxX 200. With
                            // left at -190, a move of -20 would reach -210, below -200, so the
                            // horizontal step is dropped entirely rather than shortened.
                            if (left + moveX < -maxX)
                                moveX  = 0f;
                            
                            if (top + moveY > 0f)
                                moveY = 0f;
                            
                            if (top + moveY < -maxY)
                                moveY = 0f;
                            
                            // postTranslate applies after the existing scale, so the step is in
                            // view pixels.
                            imageMatrix.postTranslate(moveX, moveY);
                            setImageMatrix(imageMatrix);
                        }
                        
                        // Updated even when not dragging, so the first move after a pinch is
                        // measured from the last seen point.
                        lastTouch.set(currentTouch);
                        overflowX = (imageWidth * currentZoom) - (contentWidth * currentZoom);
                        overflowY = (imageHeight * currentZoom) - (contentHeight * currentZoom);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    	// Prevent the dragging of very small amounts of pixels
                    	final float DRAG_THRESH = 5.0f;
                        mode = IMAGE_STATIC;
                        
                        // Compares the last recorded position (the down point or the latest move)
                        // with the down point. For example, down at (100,100) and a last move at
                        // (103,96) differ by 3 and 4, so performClick runs; a 6 px difference on
                        // either axis would not.
                        if (Math.abs(lastTouch.x - startTouch.x) < DRAG_THRESH &&
                        		Math.abs(lastTouch.y - startTouch.y) < DRAG_THRESH) {
                            float top;
                            float left;
                            float[] values = new float[9];
                            imageMatrix.getValues(values);
                            top = values[Matrix.MTRANS_Y];
                            left = values[Matrix.MTRANS_X];
                            // Converts the translation to image coordinates by removing the
                            // centering offset and dividing by the zoom; the results only feed the
                            // log line.
                            left = (left - transX) / currentZoom;
                            top = (top - transY) / currentZoom;
                            int x = (int) (((event.getX() / viewWidth) * viewWidth) - left);
                        	
                            Log.d("AudioPlayer", "!!!!!!!!!!!!!! CLICKED x "+left+" y "+x);
                            performClick();
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = IMAGE_DRAG;
                        break;
                }
                
                // Perform the transformation
                imageMatrix.postTranslate(-overflowX / 2, -overflowY / 2);
                imageMatrix.postScale(1f, 1f);
                imageMatrix.postTranslate(overflowX / 2, overflowY / 2);
                
                // Reads the current edges: left and top from the translation, right and bottom
                // from the bitmap size times the current scale.
                imageMatrix.getValues(matrixValues);
                float leftv = matrixValues[Matrix.MTRANS_X];
                float topv = matrixValues[Matrix.MTRANS_Y];
                float right = leftv + imageWidth * matrixValues[Matrix.MSCALE_X];
                float bottom = topv + imageHeight * matrixValues[Matrix.MSCALE_Y];

                // Here is where our correction is done
                // leftv should not be > 0
                if (leftv > 0)
                    imageMatrix.postTranslate(-(leftv), 0f);
                
                // topv should not be > 0
                if (topv > 0)
                    imageMatrix.postTranslate(0f, -(topv));
                
                // bottom should not be < the height of the image
                if (bottom < contentHeight)
                    imageMatrix.postTranslate(0f, contentHeight - bottom);
                
                // right should not be < the width of the image
                if (right < contentWidth)
                    imageMatrix.postTranslate(contentWidth - right, 0f);

                // The corrected matrix is applied after every event; returning true keeps the rest
                // of the gesture coming to this listener.
                setImageMatrix(imageMatrix);
				return true;
            }
        });
    }
    
    /**
     * Tells parents whether the image can pan: false when the zoomed content is narrower than the
     * view, or when x, the distance panned from the left edge, is at either limit. Example:
     * content 1000 px at zoom 1.5 gives 1500. In a 1000 px view with x at 500 and direction 1, 499
     * is above 0 and 1499 is below 1500, so it returns true.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        imageMatrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        x = Math.abs(x);
        float zoomedWidth = Math.round(contentWidth * currentZoom);
        if (zoomedWidth < viewWidth)
            return false;
        
        if (x - direction <= 0)
            return false;
        
        if (x + viewWidth - direction >= zoomedWidth)
            return false;
        
        return true;
    }
    
	/**
	 * Refits the image on every measure pass. Scale is the smaller of the width and height ratios,
	 * so the whole bitmap fits; zoom goes back to 1, and the leftover space is split evenly into
	 * transX and transY. Example: a 2000x1000 bitmap in a 1000x1000 view gives scale 0.5, a
	 * 1000x500 image, transX 0, transY 250 and content 1000x500.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        float scale = Math.min(viewWidth / imageWidth,
				viewHeight / imageHeight);
		// setScale replaces any earlier pan or pinch zoom, so a re-measure resets the view.
		imageMatrix.setScale(scale, scale);
		setImageMatrix(imageMatrix);
		currentZoom = 1f;
		transX = (viewWidth - imageWidth * scale);
		transY = (viewHeight - imageHeight * scale);
		transY /= 2;
		transX /= 2;
		imageMatrix.postTranslate(transX, transY);
		contentWidth = viewWidth - (2f * transX);
		contentHeight = viewHeight - (2f * transY);

		// At zoom 1 this works out to minus twice the offset, e.g. overflowY is -500 in the
		// example above.
		overflowX = (viewWidth * currentZoom) - viewWidth - (2f * transX) * currentZoom;
		overflowY = (viewHeight * currentZoom) - viewHeight - (2f * transY) * currentZoom;

		setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only a BitmapDrawable updates the size; any other drawable keeps the previous one.
        if ( drawable instanceof BitmapDrawable ) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if ( bd.getBitmap() != null) {
                imageWidth = bd.getBitmap().getWidth();
                imageHeight = bd.getBitmap().getHeight();
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
		setMaxZoom(3f);
        super.setImageResource(resId);
        // Passing the loaded drawable through setImageDrawable records its bitmap size.
        Drawable drawable = getDrawable();
        setImageDrawable(drawable);
    }
    
    public void setMaxZoom(float max) {
    	this.maxZoom = max;
    }

    // Listen for the pincher
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch switches to drag mode, so move events during and after it pan the image.
            mode = IMAGE_DRAG;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // currentZoom is clamped to the zoom range, and scaleFactor is recomputed so the
            // matrix gets exactly the clamped change. At zoom 2.8 a factor of 1.2 gives 3.36,
            // which is clamped to 3, so the factor becomes 3/2.8, about 1.07.
            float scaleFactor = detector.getScaleFactor();
            float origScale = currentZoom;
            currentZoom *= scaleFactor;
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / origScale;
            } else 
            if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / origScale;
            }
            
            // The matrix is scaled about the pinch focus only while the zoomed bitmap is larger
            // than the view on both axes; otherwise currentZoom changes but the picture does not.
            if (context != null && imageWidth * currentZoom > viewWidth && imageHeight * currentZoom > viewHeight) {
                imageMatrix.getValues(matrixValues);
                float x = detector.getFocusX();
                float y = detector.getFocusY();
                imageMatrix.postScale(scaleFactor, scaleFactor, x, y);
                setImageMatrix(imageMatrix);
            }
            
            // Returning true tells the detector the factor was used, so the next factor is
            // measured from this event.
            return true;
        }
    }

}
