/*
 * Holds static view helpers for press colours, show, hide and fades, sizing by screen class,
 * capping the font scale, and enlarging touch areas. They work on views passed in by the caller.
 * The only state they share is a static Resources field, which the touch listener factory sets.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.enums.DeviceScreenHeightEnum;

public class UiUtil {

    /**
     * This is the highest font scale that adjustMaxFontScale allows.
     */
    private static final float maxScale = 1.4f;
    /**
     * Every call to getButtonActionColorTouchListener overwrites this field. Each listener reads
     * whatever Resources was set last, not the one from its own call.
     */
    private static Resources activityResources;

    private static Resources getResources() {
        return activityResources;
    }

    private static void setResources(Resources res) {
        activityResources = res;
    }

    /**
     * The listener swaps the background colour on down, and on up or cancel. It returns false, so
     * the view still handles the event, for example with its click listener.
     */
    public static View.OnTouchListener getButtonActionColorTouchListener(Context context) {
        setResources(context.getResources());
        return (v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(getResources().getColor(R.color.bg_color_action_down, context.getTheme()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(getResources().getColor(R.color.bg_color_action_up, context.getTheme()));
                    break;
            }
            return false;
        };
    }

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * This runs only when the view is not visible and no animation is running, so a fade that is
     * still going is not restarted. The view is made visible first so the fade-in can be drawn.
     */
    public static void fadeIn(View view, Context context) {
        if (view != null && view.getVisibility() != View.VISIBLE && (view.getAnimation() == null || view.getAnimation().hasEnded())) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    /**
     * The view keeps its visibility while it fades and becomes GONE only in onAnimationEnd. This
     * lets the fade be seen before the view leaves the layout.
     */
    public static void fadeOut(final View view, Context context) {
        if (view != null && view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE && (view.getAnimation() == null || view.getAnimation().hasEnded())) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation fadeAnimation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }
            });
            view.startAnimation(anim);
        }
    }

    /**
     * Only SMALL and MEDIUM change the height, to 190 and 230 dp converted to pixels and cut down
     * to an int. For example, 190 dp at density 2.0 gives 380 px. Any other value keeps the
     * current height but still sets the params again.
     */
    public static void setPieControlHeightForScreen(DeviceScreenHeightEnum deviceScreenHeight, IAsyncContextActivityProvider context, View pieControl) {
        ViewGroup.LayoutParams layoutParams = pieControl.getLayoutParams();
        if (DeviceScreenHeightEnum.SMALL.equals(deviceScreenHeight))
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, context.getActivity().getResources().getDisplayMetrics());
        if (DeviceScreenHeightEnum.MEDIUM.equals(deviceScreenHeight))
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, context.getActivity().getResources().getDisplayMetrics());
        pieControl.setLayoutParams(layoutParams);
    }

    /**
     * The height is in pixels. A null group does nothing.
     */
    public static void setViewGroupHeight(ViewGroup pieViewGroup, int height) {
        if (pieViewGroup == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = pieViewGroup.getLayoutParams();
        layoutParams.height = height;
        pieViewGroup.setLayoutParams(layoutParams);
    }

    /**
     * This changes the given configuration in place. For example, fontScale 1.6 becomes 1.4, and
     * with density 3.0 the scaledDensity becomes 4.2. Scales at or below 1.4 return early and
     * change nothing.
     */
    public static void adjustMaxFontScale(final Configuration configuration, Context context) {
        if (configuration.fontScale <= maxScale) {
            return;
        }

        configuration.fontScale = maxScale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // This fills the resources' metrics from the default display before the density is
        // recomputed.
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * The work is posted to the parent so it runs after layout, when the child's hit rect has real
     * bounds. A parent holds one TouchDelegate, so calling this again on the same parent replaces
     * the earlier one.
     */
    public static void expandTouchArea(final View parent, final View child, final int margins) {
        parent.post(() -> {
            Rect rect = new Rect();
            child.getHitRect(rect);
            child.getTouchDelegate();
            // Each side grows by margins pixels. For example, a rect of 10,10,50,50 with margins 8
            // becomes 2,2,58,58.
            rect.top -= margins;
            rect.left -= margins;
            rect.right += margins;
            rect.bottom += margins;
            parent.setTouchDelegate(new TouchDelegate(rect, child));
        });
    }
}
