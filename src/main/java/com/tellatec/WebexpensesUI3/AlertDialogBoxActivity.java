/*
 * Shows one of two alert dialogs, chosen by the int extra "AlertDialogValue", and closes the
 * activity when its OK button is pressed. Value 1 shows the no-internet message, and value 2 shows
 * the account-locked message; any other value shows nothing.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;

public class AlertDialogBoxActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is absent, which matches neither branch.
        int intAlertDialogValue = getIntent().getIntExtra("AlertDialogValue", -1);
        boolean returnHome = getIntent().getBooleanExtra("returnHome", false);

        if (intAlertDialogValue == 1) {
            AlertDialog.Builder builderNoInternetAccess = AlertDialogUtil.build(AlertDialogBoxActivity.this);

            // Not cancelable, so OK is the only way out.
            builderNoInternetAccess.setCancelable(false)
                    .setMessage(SubApp.getApp().getString(R.string.alert_dialog_box_no_internet_connection))
                    .setPositiveButton("OK", (dialog, id) -> {
                        // The "returnHome" extra decides whether the home screen is opened before
                        // this activity finishes.
                        if (returnHome) BackUtil.backToHome(AlertDialogBoxActivity.this);
                        finish();
                    });

            builderNoInternetAccess.create().show();
        }

        if (intAlertDialogValue == 2) {
            AlertDialog.Builder builderSessionTimeOut = AlertDialogUtil.build(AlertDialogBoxActivity.this);

            builderSessionTimeOut.setCancelable(false)
                    .setMessage(SubApp.getApp().getString(R.string.account_locked_message))
                    .setPositiveButton("OK", (dialog, id) -> finish());

            builderSessionTimeOut.create().show();
        }
    }



}
