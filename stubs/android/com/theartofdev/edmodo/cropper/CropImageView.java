// Stands in for Android-Image-Cropper's CropImageView: shows a bitmap turned by the set rotation, with a crop window in bitmap pixels that the user drags.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    /**
     * Only RECTANGLE is offered here; the library's CropShape also has OVAL.
     */
    public enum CropShape { RECTANGLE }

    /**
     * Only FIT_CENTER is offered here, whereas the library also has CENTER, CENTER_CROP and
     * CENTER_INSIDE.
     */
    public enum ScaleType { FIT_CENTER }

    /** How near an edge, in dp, a touch grabs it. */
    private static final float EDGE_TOUCH_DP = 24f;
    /** Smallest window side, in dp on screen. */
    private static final float MIN_WINDOW_DP = 40f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float density;

    private Bitmap bitmap;
    private RectF window;
    private int rotatedDegrees;
    private CropShape cropShape = CropShape.RECTANGLE;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float scale = 1f;

    private boolean dragLeft;
    private boolean dragTop;
    private boolean dragRight;
    private boolean dragBottom;
    private boolean dragWhole;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(Color.argb(140, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f * density);
    }

    public void setCropShape(CropShape cropShape) {
        // The shape is stored but never read, so the window is always drawn as a rectangle.
        this.cropShape = cropShape;
        invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        // Never read in this stub: updateMatrix always fits and centres the bitmap, whatever type
        // is set.
        this.scaleType = scaleType;
        invalidate();
    }

    /** Shows the bitmap with the crop window over all of it. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The window starts over the whole bitmap, whereas the library by default starts it inset
        // from the bitmap's edges.
        this.window = bitmap != null ? new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()) : null;
        invalidate();
    }

    /** Removes the bitmap; the crop window is kept until the next bitmap is set. */
    public void clearImage() {
        this.bitmap = null;
        invalidate();
    }

    /** The crop window in pixels of the (unrotated) bitmap, or null before any bitmap. */
    public Rect getCropRect() {
        if (window == null) {
            return null;
        }
        return new Rect(Math.round(window.left), Math.round(window.top), Math.round(window.right), Math.round(window.bottom));
    }

    /** Sets the crop window in pixels of the (unrotated) bitmap, cut to the bitmap's bounds. */
    public void setCropRect(Rect rect) {
        RectF r = new RectF(rect);
        if (bitmap != null && !r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            r.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        this.window = r;
        invalidate();
    }

    /** Turns the shown bitmap clockwise; the bitmap and the crop window stay as they are. */
    public void setRotatedDegrees(int degrees) {
        this.rotatedDegrees = ((degrees % 360) + 360) % 360;
        invalidate();
    }

    private boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Maps bitmap pixels to the view: turned about the bitmap centre, then fitted and centred. */
    private void updateMatrix() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        boolean sideways = rotatedDegrees % 180 != 0;
        float shownWidth = sideways ? h : w;
        float shownHeight = sideways ? w : h;
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.max(Math.min(availableWidth / shownWidth, availableHeight / shownHeight), 0.0001f);
        matrix.reset();
        matrix.postTranslate(-w / 2f, -h / 2f);
        matrix.postRotate(rotatedDegrees);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getPaddingLeft() + availableWidth / 2f, getPaddingTop() + availableHeight / 2f);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasBitmap()) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (window == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        RectF shown = new RectF(window);
        matrix.mapRect(shown);
        canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
        canvas.drawRect(shown, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasBitmap() || window == null) {
            return false;
        }
        updateMatrix();
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float x = p[0];
        float y = p[1];
        // Only one pointer is followed, so the window can't be resized with a pinch as the library
        // allows when multi-touch is enabled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float reach = EDGE_TOUCH_DP * density / scale;
                boolean acrossHeight = y >= window.top - reach && y <= window.bottom + reach;
                boolean acrossWidth = x >= window.left - reach && x <= window.right + reach;
                dragLeft = acrossHeight && Math.abs(x - window.left) <= reach;
                dragRight = acrossHeight && !dragLeft && Math.abs(x - window.right) <= reach;
                dragTop = acrossWidth && Math.abs(y - window.top) <= reach;
                dragBottom = acrossWidth && !dragTop && Math.abs(y - window.bottom) <= reach;
                dragWhole = !(dragLeft || dragRight || dragTop || dragBottom) && window.contains(x, y);
                lastX = x;
                lastY = y;
                boolean dragging = dragWhole || dragLeft || dragRight || dragTop || dragBottom;
                if (dragging && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            }
            case MotionEvent.ACTION_MOVE:
                drag(x, y);
                return true;
            default:
                return true;
        }
    }

    /** Moves the grabbed edges (or the whole window) to the touch, inside the bitmap and no smaller than the minimum. */
    private void drag(float x, float y) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float min = Math.min(MIN_WINDOW_DP * density / scale, Math.min(width, height));
        if (dragWhole) {
            float dx = clamp(x - lastX, -window.left, width - window.right);
            float dy = clamp(y - lastY, -window.top, height - window.bottom);
            window.offset(dx, dy);
        }
        if (dragLeft) {
            window.left = clamp(x, 0, window.right - min);
        }
        if (dragRight) {
            window.right = clamp(x, window.left + min, width);
        }
        if (dragTop) {
            window.top = clamp(y, 0, window.bottom - min);
        }
        if (dragBottom) {
            window.bottom = clamp(y, window.top + min, height);
        }
        lastX = x;
        lastY = y;
        invalidate();
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
