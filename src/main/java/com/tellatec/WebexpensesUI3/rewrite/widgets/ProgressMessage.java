/*
 * Shows a non-cancellable progress dialog with a message. The dialog is created once, so each
 * showMessage call replaces the message on the same dialog. The timed overload dismisses the
 * dialog after the given number of milliseconds.
 */
package com.tellatec.WebexpensesUI3.rewrite.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;

public class ProgressMessage {

    private ProgressDialog dialog;

    public ProgressMessage(Context context) {
        dialog = AlertDialogUtil.CreateProgressDialog(context);
    }

    public void showMessage(String message) {
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showMessage(String message, int time) {
        showMessage(message);

        // The Handler uses the calling thread's Looper, so the timed overload must be called from
        // a thread that has one.
        Handler handler=new Handler();
        handler.postDelayed(() -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e, "Progress message dismiss dialog box error");
            }
        }, time);
    }

    public void close() {
        // The isShowing check avoids dismissing a dialog that is not on screen.
        if(dialog.isShowing())
            dialog.dismiss();
    }
}
