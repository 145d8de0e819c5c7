// Stands in for MPAndroidChart's PieChart: draws the slices of its data as a ring or pie with centre text, and reports taps on slices.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

public class PieChart extends View {
    /** Slices start at the top and run clockwise. */
    private static final float START_ANGLE = 270f;

    /**
     * Description and legend are only held to be switched on or off. This stub never draws either,
     * whereas MPAndroidChart draws the description text and legend of a chart that has them
     * enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBox = new RectF();
    private final RectF sliceBox = new RectF();
    private final float density;
    private final int touchSlop;

    private PieData data;
    private OnChartValueSelectedListener listener;
    private String centerText;
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private float transparentCircleRadius = 55f;
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private float minAngleForSlices;
    private boolean touchEnabled = true;
    private boolean rotationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private final float[] extraOffsets = new float[4];
    private int selectedIndex = -1;
    private float phaseY = 1f;
    private float downX;
    private float downY;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(PieData data) {
        this.data = data;
        this.selectedIndex = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float centerTextSize) {
        this.centerTextSize = centerTextSize;
        invalidate();
    }

    public void setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface centerTextTypeface) {
        this.centerTextTypeface = centerTextTypeface;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
        invalidate();
    }

    /** In percent of the radius. */
    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
        invalidate();
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
        invalidate();
    }

    /** In percent of the radius: a see-through rim of the hole colour around the hole. */
    public void setTransparentCircleRadius(float transparentCircleRadius) {
        this.transparentCircleRadius = transparentCircleRadius;
        invalidate();
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    public void setDrawEntryLabels(boolean drawEntryLabels) {
        this.drawEntryLabels = drawEntryLabels;
        invalidate();
    }

    /** In degrees: nonzero slices are drawn at least this wide. */
    public void setMinAngleForSlices(float minAngleForSlices) {
        this.minAngleForSlices = minAngleForSlices;
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Stored but never used: dragging this stub never turns the pie. In MPAndroidChart, enabled
     * rotation lets a drag spin the chart, and a fling slows by the friction coefficient.
     */
    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setDragDecelerationFrictionCoef(float dragDecelerationFrictionCoef) {
        this.dragDecelerationFrictionCoef = dragDecelerationFrictionCoef;
    }

    /** In dp, left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /** Grows the slices from nothing to their full angles. */
    public void animateY(int durationMillis, TimeInterpolator easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    /** The square that the full circle is drawn in, in view coordinates. */
    public RectF getCircleBox() {
        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density;
        float shift = data != null && data.getDataSet() != null ? data.getDataSet().getSelectionShift() * density : 0f;
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - shift);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        circleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);
        return circleBox;
    }

    private List<PieEntry> entries() {
        return data != null && data.getDataSet() != null ? data.getDataSet().getEntries() : null;
    }

    private static float total(List<PieEntry> entries) {
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.abs(e.getY());
        }
        return total;
    }

    /** Each slice's angle, sized by its share of the total, with the minimum angle taken from the wider slices. */
    private float[] sliceAngles(List<PieEntry> entries) {
        float[] angles = new float[entries.size()];
        float total = total(entries);
        if (total == 0f) {
            return angles;
        }
        int narrow = 0;
        float wideSum = 0f;
        for (int i = 0; i < angles.length; i++) {
            angles[i] = Math.abs(entries.get(i).getY()) / total * 360f;
            if (angles[i] > 0f && angles[i] < minAngleForSlices) {
                narrow++;
            } else {
                wideSum += angles[i];
            }
        }
        if (narrow > 0 && wideSum > 0f && narrow * minAngleForSlices <= 360f) {
            float scale = (360f - narrow * minAngleForSlices) / wideSum;
            for (int i = 0; i < angles.length; i++) {
                angles[i] = angles[i] > 0f && angles[i] < minAngleForSlices ? minAngleForSlices : angles[i] * scale;
            }
        }
        return angles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PieEntry> entries = entries();
        RectF box = getCircleBox();
        float radius = box.width() / 2f;
        if (entries == null || entries.isEmpty() || radius <= 0f) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float cx = box.centerX();
        float cy = box.centerY();
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        float[] angles = sliceAngles(entries);
        float gap = entries.size() > 1 ? (float) Math.toDegrees(set.getSliceSpace() * density / radius) : 0f;

        paint.setStyle(Paint.Style.FILL);
        float angle = START_ANGLE;
        for (int i = 0; i < angles.length; i++) {
            float sweep = angles[i] * phaseY;
            float drawn = Math.max(0f, sweep - gap);
            if (drawn > 0f) {
                float shift = i == selectedIndex ? set.getSelectionShift() * density : 0f;
                double mid = Math.toRadians(angle + sweep / 2f);
                sliceBox.set(box);
                sliceBox.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
                paint.setColor(set.getColor(i));
                canvas.drawArc(sliceBox, angle + (sweep - drawn) / 2f, drawn, true, paint);
            }
            angle += sweep;
        }

        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(holeColor);
                paint.setAlpha(100);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }

        if (data.isDrawValues() || drawEntryLabels) {
            drawSliceTexts(canvas, entries, angles, cx, cy, drawHole ? (radius + hole) / 2f : radius * 0.65f);
        }

        if (centerText != null && !centerText.isEmpty()) {
            int width = (int) ((drawHole ? hole : radius) * 2f * 0.9f);
            if (width > 0) {
                textPaint.setColor(centerTextColor);
                textPaint.setTextSize(centerTextSize * density);
                textPaint.setTypeface(centerTextTypeface);
                StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), textPaint, width)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER)
                        .build();
                canvas.save();
                canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }

    /** Writes each slice's value (or percentage) and label at the middle of the slice. */
    private void drawSliceTexts(Canvas canvas, List<PieEntry> entries, float[] angles, float cx, float cy, float textRadius) {
        float total = total(entries);
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(data.getValueTextSize() * density);
        textPaint.setTypeface(data.getDataSet().getValueTypeface());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = textPaint.getFontSpacing();
        float angle = START_ANGLE;
        for (int i = 0; i < angles.length; i++) {
            float sweep = angles[i] * phaseY;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(mid) * textRadius;
                float y = cy + (float) Math.sin(mid) * textRadius;
                PieEntry e = entries.get(i);
                if (data.isDrawValues()) {
                    String value = usePercentValues
                            ? String.format(Locale.getDefault(), "%.1f %%", Math.abs(e.getY()) / total * 100f)
                            : String.format(Locale.getDefault(), "%.2f", e.getY());
                    canvas.drawText(value, x, y, textPaint);
                    y += lineHeight;
                }
                if (drawEntryLabels && e.getLabel() != null) {
                    canvas.drawText(e.getLabel(), x, y, textPaint);
                }
            }
            angle += sweep;
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** The slice under a point of the ring, or -1 off the ring and in the hole. */
    private int sliceAt(float x, float y) {
        List<PieEntry> entries = entries();
        RectF box = getCircleBox();
        if (entries == null || entries.isEmpty()) {
            return -1;
        }
        float radius = box.width() / 2f;
        float distance = (float) Math.hypot(x - box.centerX(), y - box.centerY());
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - box.centerY(), x - box.centerX()));
        angle = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        float[] angles = sliceAngles(entries);
        float end = 0f;
        for (int i = 0; i < angles.length; i++) {
            end += angles[i];
            if (angle < end) {
                return angles[i] > 0f ? i : -1;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            // A tap on the slice already selected selects it again and calls onValueSelected
            // again. MPAndroidChart instead clears the highlight on a tap at the highlighted value
            // and calls onNothingSelected.
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                    performClick();
                    select(sliceAt(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    private void select(int index) {
        selectedIndex = index;
        invalidate();
        if (listener == null) {
            return;
        }
        if (index < 0) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(entries().get(index), new Highlight(index));
        }
    }
}
