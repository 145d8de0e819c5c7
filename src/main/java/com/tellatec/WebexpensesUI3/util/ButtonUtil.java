/*
 * Switches a TextView used as a button between a greyed-out state with no click handling and an
 * active one; both methods return quietly on null input.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellatec.WebexpensesUI3.R;

public class ButtonUtil {
    public static void disableButton(TextView button) {
        if (button == null) {
            return;
        }

        button.setEnabled(false);
        // A fixed opaque grey replaces the text colour; enableButton restores the colour from the
        // wbx_label resource.
        button.setTextColor(0xFF888888);
        button.setOnClickListener(null);
    }

    // Note - requires the original onClickListener to renable the button
    public static void enableButton(
        TextView button,
        Context context,
        View.OnClickListener onClickListener
    ) {
        if (button == null || context == null) {
            return;
        }

        button.setEnabled(true);
        // Enabling also sets a white background, which disableButton never changes back.
        button.setBackgroundColor(0xFFFFFFFF);
        button.setTextColor(ContextCompat.getColor(context, R.color.wbx_label));
        button.setOnClickListener(onClickListener);
    }
}
