/*
 * Zoomable image view that reports pinch scaling to one registered IImageViewTouchScaling
 * callback. onTouchEvent lets the parent handle the event first, reports false on every
 * ACTION_MOVE, and then passes the event to a ScaleGestureDetector. The detector's listener
 * reports true when scaling begins and on each scale step, and false when it ends. Because the
 * move report comes before the detector, each move during a pinch sends false and then true. The
 * offset and scale getters read straight from the parent's display matrix.
 */
package com.tellatec.WebexpensesUI3.vision;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageViewTouchScroll extends ImageViewTouch {

    /**
     * Created in both constructors, so it is never null when onTouchEvent runs.
     */
    private ScaleGestureDetector scaleGestureDetector;
    private IImageViewTouchScaling onScalingCallback;

    public ImageViewTouchScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new MyOnScaleGestureListener());
    }

    public ImageViewTouchScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new MyOnScaleGestureListener());
    }

    /**
     * Horizontal translation of the image, read from the display matrix's MTRANS_X entry.
     */
    public float getOffsetX() {
        return getValue(mDisplayMatrix, Matrix.MTRANS_X);
    }

    public float getOffsetY() {
        return getValue(mDisplayMatrix, Matrix.MTRANS_Y);
    }

    /**
     * Overrides View.getScaleX, so this view reports the zoom of its display matrix, not its own
     * view scale.
     */
    @Override
    public float getScaleX() {
        return getValue(mDisplayMatrix, Matrix.MSCALE_X);
    }

    @Override
    public float getScaleY() {
        return getValue(mDisplayMatrix, Matrix.MSCALE_Y);
    }

    public void setOnScalingCallback(final IImageViewTouchScaling onScalingCallback) {
        this.onScalingCallback = onScalingCallback;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);
        if (this.onScalingCallback != null && event.getAction() == MotionEvent.ACTION_MOVE) {
            this.onScalingCallback.onScalingEvent(false);
        }
        scaleGestureDetector.onTouchEvent(event);
        // Always returns true, so this view takes every touch event whatever the parent returned.
        return true;
    }

    public class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (onScalingCallback != null) {
                onScalingCallback.onScalingEvent(true);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (onScalingCallback != null) {
                onScalingCallback.onScalingEvent(true);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (onScalingCallback != null) {
                onScalingCallback.onScalingEvent(false);
            }
        }
    }
}
