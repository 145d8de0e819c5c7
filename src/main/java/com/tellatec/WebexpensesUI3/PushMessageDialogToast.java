/*
 * Shows a push message as a small dialog near the top of the activity, built from an inflated
 * layout holding the title, the body and an optional icon looked up by drawable name. Touches
 * outside it reach the activity behind, and neither back nor an outside tap closes it. A tap on
 * its content dismisses it and then forwards the click, and a handler closes it after ten seconds
 * in any case.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;

public class PushMessageDialogToast extends Dialog {

    public PushMessageDialogToast(IAsyncContextActivityProvider context, String title, String body, String iconResourceName, View.OnClickListener handleClick) {
        super(context.getActivity());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context.getActivity(), R.layout.push_notification_toast, null);

        TextView titleTextView = view.findViewById(R.id.push_title);
        titleTextView.setText(title);

        TextView bodyTextView = view.findViewById(R.id.push_body);
        bodyTextView.setText(body);

        if (iconResourceName != null) {
            // getIdentifier looks the name up among this app package's drawables and returns 0
            // when no drawable has that name.
            int iconResource = context.getActivity().getResources().getIdentifier(iconResourceName, "drawable", context.getActivity().getPackageName());
            ImageView iconImageView = view.findViewById(R.id.push_icon);
            iconImageView.setImageResource(iconResource);
        }

        if (handleClick != null) {
            view.setOnClickListener(v -> {
                // The dialog is dismissed before the caller's listener runs, so it is already gone
                // if that listener opens another screen.
                dismiss();
                handleClick.onClick(v);
            });
        }

        setContentView(view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds pass to the window
            // behind, so the screen stays usable while the message shows.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setGravity(Gravity.TOP);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.TOP;
            // With TOP gravity, y is an offset in pixels measured down from the top edge.
            layoutParams.y = 150;
        }

        final Handler handler = new Handler();
        // The handler binds to the looper of the thread running the constructor, so the dialog
        // must be created on a looper thread such as the main thread; 10000 ms gives ten seconds,
        // and the dismiss is posted even if the user dismissed it earlier.
        handler.postDelayed(this::dismiss, 10000);
    }

}
