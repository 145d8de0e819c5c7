package com.tellatec.WebexpensesUI3.rewrite.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * One action button painted behind a swiped row. It remembers where it was last drawn so that taps
 * can be matched against that area.
 */
public class SwipeButton {

    private final int imageResId;
    private final int backgroundColour;
    private final Resources resources;
    private final SwipeButtonClickListener listener;

    private RectF clickRegion;
    private int position;

    public SwipeButton(Context context, int imageResId, int backgroundColour, SwipeButtonClickListener listener) {
        this.imageResId = imageResId;
        this.backgroundColour = backgroundColour;
        this.listener = listener;
        this.resources = context.getResources();
    }

    public boolean onClick(final float x, final float y) {
        // Before the first draw there is no region, so no tap matches.
        if (clickRegion != null && clickRegion.contains(x, y)) {
            // Reports the adapter position from the most recent draw.
            listener.onClick(position);
            return true;
        }
        return false;
    }

    // It contains the logic of how to draw the button. The button will have a background colour
    // and an icon in its centre
    void onDraw(Canvas canvas, RectF rectF, int pos) {
        // Draw the background of the button
        Paint paint = new Paint();
        paint.setColor(backgroundColour);
        canvas.drawRect(rectF, paint);

        // Now get the icon for the button
        Drawable drawableId = ResourcesCompat.getDrawable(resources, imageResId, null);
        Bitmap bitmap = drawableToBitmap(drawableId);
        // Draw the icon in the middle of the square we just created
        // The centre is (rect.left + rect.right) / 2 and (rect.top + rect.bottom) / 2
        canvas.drawBitmap(bitmap, (rectF.left+rectF.right)/2 - (bitmap.getWidth()/2.0f),
                (rectF.top + rectF.bottom)/2 - (bitmap.getHeight()/2.0f), paint);

        // Taps are tested against the rectangle and position of the latest draw.
        clickRegion = rectF;
        this.position = pos;
    }

    private Bitmap drawableToBitmap(Drawable drawableId) {
        if(drawableId instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawableId).getBitmap();
        }
        // Needs a positive intrinsic width and height, because createBitmap rejects zero or
        // negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(drawableId.getIntrinsicWidth(), drawableId.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawableId.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
        drawableId.draw(canvas);
        return bitmap;
    }
}
