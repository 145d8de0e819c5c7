/*
 * Callback told whether a pinch-scale gesture is going on.
 */
package com.tellatec.WebexpensesUI3.vision;

public interface IImageViewTouchScaling {
    void onScalingEvent(boolean isScaling);
}
