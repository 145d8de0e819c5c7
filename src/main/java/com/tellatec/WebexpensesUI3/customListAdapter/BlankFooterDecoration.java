/*
 * Adds blank space below the last item of a RecyclerView and paints it in one colour.
 * getItemOffsets reserves footerHeight pixels under the view whose adapter position is the item
 * count minus one. onDraw fills that same strip with the paint built in the constructor.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Decoration meant to provide a spacer on the last item, so it can appear above controls
 * (like a FAB) that may otherwise block it from the user */
public class BlankFooterDecoration extends RecyclerView.ItemDecoration {

    private final int footerHeight;
    private final Paint paint;

    public BlankFooterDecoration(final int footerHeight, final int footerColor) {
        this.footerHeight = footerHeight;
        this.paint = new Paint();
        this.paint.setColor(footerColor);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View view = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Only views currently laid out are checked, so the strip is painted only while the
            // last item is on screen. Example: with footerHeight 120 and the last view's bottom at
            // 900, the rectangle spans 900 to 1020 across the view's width.
            if (params.getViewAdapterPosition() == state.getItemCount() - 1) {
                int left = view.getLeft();
                int right = view.getRight();
                int top = view.getBottom();
                int bottom = top + footerHeight;
                canvas.drawRect(new Rect(left, top, right, bottom), this.paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Other items get no extra space. When the item count is 0, the target position is -1, so
        // no view matches.
        if (params.getViewAdapterPosition() == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, this.footerHeight);
        } else {
            outRect.setEmpty();
        }
    }
}
