/*
 * Builds toasts from the app's custom layouts and shows them at a fixed screen position. Each
 * public method gets its toast from one of the two makeToast helpers, then sets gravity and
 * offsets, then calls show. Only the six-argument showToast hands the shown Toast back to the
 * caller; the others return nothing. The layouts must contain a TextView with id text, and the
 * info layout must also have one with id heading.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tellatec.WebexpensesUI3.R;

public class ToastUtil {

    public static Toast showToast(Context context, String message, int duration) {
        // The defaults are bottom gravity, no horizontal shift, and a y offset of 300, which
        // setGravity reads as pixels.
        return showToast(context, Gravity.BOTTOM, message, duration, 0, 300);
    }

    public static Toast showToast(Context context, int grav, String message, int duration,
                                  int xOffset, int yOffset) {
        Toast toast = makeToast(context, R.layout.toast, message, duration);
        toast.setGravity(grav, xOffset, yOffset);
        toast.show();
        return toast;
    }

    public static void showToastTop(Context context, String message, int duration) {
        Toast toast = makeToast(context, R.layout.toast, message, duration);
        toast.setGravity(Gravity.TOP, 0, 50);
        toast.show();
    }

    /**
     * Uses the warning layout and places it 200 pixels below the top, lower than showToastTop's
     * 50.
     */
    public static void showToastWarning(Context context, String message, int duration) {
        Toast toast = makeToast(context, R.layout.toast_warning, message, duration);
        toast.setGravity(Gravity.TOP, 0, 200);
        toast.show();
    }

    /**
     * If the inflater system service is null, this falls back to a plain Toast.makeText, which
     * gets no custom layout. The later setGravity and show calls still apply to that toast.
     * Passing null as the root means the layout is inflated without a parent.
     */
    private static Toast makeToast(Context context, int layout, String message, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return Toast.makeText(context, message, duration);
        }
        View layoutView = inflater.inflate(layout, null);
        TextView tv = layoutView.findViewById(R.id.text);
        tv.setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layoutView);
        return toast;
    }

    /**
     * Same as the other helper, but it also fills the view with id heading. In the fallback case
     * the heading is dropped and only the message is shown.
     */
    private static Toast makeToast(Context context, int layout, String message, int duration, String heading) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return Toast.makeText(context, message, duration);
        }
        View layoutView = inflater.inflate(layout, null);
        TextView tv = layoutView.findViewById(R.id.text);
        tv.setText(message);
        TextView th = layoutView.findViewById(R.id.heading);
        th.setText(heading);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layoutView);
        return toast;
    }


    public static void showToastInfo(Context context, String message, int duration, String heading) {
        Toast toast = makeToast(context, R.layout.toast_info, message, duration, heading);
        toast.setGravity(Gravity.TOP, 0, 200);
        toast.show();
    }
}
