/*
 * Builds and shows dialogs themed with the DefaultAlertDialog style. Every alert dialog goes
 * through build, which wraps the context in that theme. The message and confirmation helpers make
 * non-cancelable dialogs, and their optional listeners fall back to a no-op. The window dialog
 * hosts a custom view that closes on an outside touch or on a supplied close icon. The progress
 * dialog is only created with its spinner drawable; callers show and dismiss it.
 */
package com.tellatec.WebexpensesUI3.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.tellatec.WebexpensesUI3.R;

public class AlertDialogUtil {

    /**
     * Wrapping the context rather than passing a theme id to the builder keeps every dialog on the
     * same style, whatever theme the calling screen uses.
     */
    public static AlertDialog.Builder build(Context context) {
        return new AlertDialog.Builder(
            new ContextThemeWrapper(context, R.style.DefaultAlertDialog)
        );
    }

    /**
     * Uses the context's own theme to resolve the spinner drawable, so theme attributes inside it
     * follow the caller.
     */
    public static ProgressDialog CreateProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.DefaultProgressDialog);
        progressDialog.setIndeterminateDrawable(
            ResourcesCompat.getDrawable(
                context.getResources(),
                R.drawable.loading_spinner,
                context.getTheme()
            )
        );
        return progressDialog;
    }

    public static void showDialog(
        Context context,
        String message,
        DialogInterface.OnClickListener onClickListener
    ) {
        AlertDialog.Builder alertDialogBuilder = AlertDialogUtil.build(context);

        // Not cancelable, so Back and outside taps are ignored and OK is the only way to close it.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setMessage(message);

        // A null listener becomes an empty lambda, and the button still dismisses the dialog after
        // it runs.
        alertDialogBuilder.setPositiveButton(
            "OK",
            onClickListener == null ? (dialog, which) -> {} : onClickListener
        );

        alertDialogBuilder.show();
    }

    /**
     * Both single-listener variants pass a null negative listener, which showConfirmationDialog
     * turns into a no-op.
     */
    public static void showConfirmationOkCancelDialog(
        Context context,
        String message,
        DialogInterface.OnClickListener onPositiveClickListener
    ) {
        showConfirmationDialog(
            context,
            message,
            "OK",
            "Cancel",
            onPositiveClickListener,
            null
        );
    }

    public static void showConfirmationYesNoDialog(
        Context context,
        String message,
        DialogInterface.OnClickListener onPositiveClickListener
    ) {
        showConfirmationDialog(
            context,
            message,
            "Yes",
            "No",
            onPositiveClickListener,
            null
        );
    }

    /**
     * Use this overload when the caller must react to No as well as Yes.
     */
    public static void showConfirmationYesNoDialog(
        Context context,
        String message,
        DialogInterface.OnClickListener onPositiveClickListener,
        DialogInterface.OnClickListener onNegativeClickListener
    ) {
        showConfirmationDialog(
            context,
            message,
            "Yes",
            "No",
            onPositiveClickListener,
            onNegativeClickListener
        );
    }

    /**
     * Shared body of the confirmation helpers: a non-cancelable dialog with one positive and one
     * negative button.
     */
    private static void showConfirmationDialog(
        Context context,
        String message,
        String positiveAnswer,
        String negativeAnswer,
        DialogInterface.OnClickListener onPositiveClickListener,
        DialogInterface.OnClickListener onNegativeClickListener
    ) {
        AlertDialog.Builder alertDialogBuilder = build(context);

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setMessage(message);

        // The positive listener is passed as given; a null one still gives a button that just
        // closes the dialog.
        alertDialogBuilder.setPositiveButton(positiveAnswer, onPositiveClickListener);

        alertDialogBuilder.setNegativeButton(
            negativeAnswer,
            onNegativeClickListener == null ? (dialog, which) -> {} : onNegativeClickListener
        );

        alertDialogBuilder.show();
    }

    /**
     * Cancelable by default, so Back closes it too. The close icon gets its listener after show,
     * and only when one is supplied.
     */
    public static void showWindowDialog(View contentView, Context context, ImageView popUpCloseIcon) {
        AlertDialog.Builder alertDialogBuilder = build(context);

        alertDialogBuilder.setView(contentView);

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Only affects touches outside the dialog window; taps inside contentView are left to its
        // own views.
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();

        if(popUpCloseIcon != null) {
            popUpCloseIcon.setOnClickListener(v -> alertDialog.dismiss());
        }
    }
}
