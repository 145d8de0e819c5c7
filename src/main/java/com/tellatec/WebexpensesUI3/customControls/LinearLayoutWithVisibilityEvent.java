/*
 * LinearLayout that reports visibility changes to registered OnVisibilityChangeListener objects.
 * setVisibility applies the new value first and then calls each listener with this layout, but
 * only when the value differs from the previous one. Setting the same visibility again notifies no
 * one.
 */
package com.tellatec.WebexpensesUI3.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IVisibilityListenable;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnVisibilityChangeListener;

import java.util.ArrayList;
import java.util.List;

public class LinearLayoutWithVisibilityEvent
    extends LinearLayout
    implements IVisibilityListenable {

    /**
     * Created on the first registration; null means no listeners, and setVisibility checks for
     * that before notifying.
     */
    private List<OnVisibilityChangeListener> visibilityChangeListener;

    public LinearLayoutWithVisibilityEvent(Context context) {
        super(context);
    }

    public LinearLayoutWithVisibilityEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutWithVisibilityEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinearLayoutWithVisibilityEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {
        boolean changed = (super.getVisibility() != visibility);
        super.setVisibility(visibility);

        if (changed && visibilityChangeListener != null) {
            for(OnVisibilityChangeListener l : visibilityChangeListener) {
                l.OnVisibilityChange(LinearLayoutWithVisibilityEvent.this);
            }
        }
    }

    @Override
    public void addVisibilityChangedListener(OnVisibilityChangeListener listener) {
        if(visibilityChangeListener == null) {
            visibilityChangeListener = new ArrayList<>();
        }
        // Duplicates are not filtered, so a listener added twice is notified twice.
        visibilityChangeListener.add(listener);
    }
}
