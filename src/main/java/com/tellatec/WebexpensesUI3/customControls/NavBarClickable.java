/*
 * Mutable holder for one navigation-bar item. It keeps the label text and its Paint, a point for
 * the text, a drawable with its offset, an optional icon with an id, the click listener and a
 * clickable rectangle. The two create factories fill the fields known at construction time.
 * textPoint and clickableArea are left null until their setters are called.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class NavBarClickable {
    private int index;
    private String text;
    private Paint textPainter;
    /**
     * Null until setTextPoint is called; neither factory sets it.
     */
    private Point textPoint;
    private Drawable drawable;
    private Drawable icon;
    private int iconId;
    private Point drawableOffset;
    private View.OnClickListener clickListener;
    /**
     * Null until setClickableArea is called; neither factory sets it.
     */
    private Rect clickableArea;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Paint getTextPainter() {
        return textPainter;
    }

    public void setTextPainter(Paint textPainter) {
        this.textPainter = textPainter;
    }

    public Point getTextPoint() {
        return textPoint;
    }

    public void setTextPoint(Point textPoint) {
        this.textPoint = textPoint;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Point getDrawableOffset() {
        return drawableOffset;
    }

    public void setDrawableOffset(Point drawableOffset) {
        this.drawableOffset = drawableOffset;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Rect getClickableArea() {
        return clickableArea;
    }

    public void setClickableArea(Rect clickableArea) {
        this.clickableArea = clickableArea;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int id) {
        this.iconId = id;
    }

    /**
     * Shorter factory: icon stays null and iconId stays 0.
     */
    public static NavBarClickable create(String text,
                                         Paint textPainter,
                                         Drawable drawable,
                                         Point offset,
                                         View.OnClickListener listener,
                                         int index) {
        NavBarClickable action = new NavBarClickable();
        action.text = text;
        action.textPainter = textPainter;
        action.drawable = drawable;
        action.drawableOffset = offset;
        action.clickListener = listener;
        action.index = index;
        return action;
    }

    /**
     * Full factory: the same as the shorter one, plus the icon and its id.
     */
    public static NavBarClickable create(String text,
                                         Paint textPainter,
                                         Drawable drawable,
                                         Point offset,
                                         View.OnClickListener listener,
                                         int index,
                                         Drawable icon,
                                         int id) {
        NavBarClickable action = new NavBarClickable();
        action.text = text;
        action.textPainter = textPainter;
        action.drawable = drawable;
        action.drawableOffset = offset;
        action.clickListener = listener;
        action.index = index;
        action.icon = icon;
        action.iconId = id;
        return action;
    }
}
