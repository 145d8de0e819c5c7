/*
 * Draws a divider under each list row, painted in the background colour for the first indentMargin
 * pixels and in the line colour for the rest. getItemOffsets reserves a gap of lineThickness below
 * each row and onDraw paints into that same gap, so both use the one thickness field.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class IndentedDividerDecoration extends RecyclerView.ItemDecoration {
    private final int indentMargin;
    private final int lineThickness;
    private final Paint paint;
    private final Paint backgroundPaint;

    /**
     * Both paints get the same stroke width, so the indent segment and the line segment are
     * equally thick and meet end to end.
     */
    public IndentedDividerDecoration(int indentMargin, int lineThickness, int lineColour, int backgroundColour) {
        this.indentMargin = indentMargin;
        this.lineThickness = lineThickness;
        this.paint = new Paint();
        this.paint.setColor(lineColour);
        this.paint.setStrokeWidth(lineThickness);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(backgroundColour);
        this.backgroundPaint.setStrokeWidth(lineThickness);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        // Rows whose adapter position is below the state's item count get the bottom gap; any
        // other view gets no offset.
        if (((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
            outRect.set(0, 0, 0, lineThickness);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Lines are centred half the thickness below each row's bottom, so a stroke of
        // lineThickness fills the reserved gap exactly. For example, thickness 4 centres the line
        // at bottom+2, covering bottom to bottom+4.
        int offset = lineThickness / 2;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
                // The first segment runs from the row's left edge to the indent in the background
                // colour, and the second runs from the indent to the right edge in the line
                // colour.
                c.drawLine(view.getLeft(), view.getBottom() + offset, view.getLeft() + indentMargin, view.getBottom() + offset, backgroundPaint);
                c.drawLine(view.getLeft() + indentMargin, view.getBottom() + offset, view.getRight(), view.getBottom() + offset, paint);
            }
        }
    }
}
