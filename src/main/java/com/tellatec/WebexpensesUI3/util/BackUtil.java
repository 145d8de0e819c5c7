/*
 * Navigates back out of import flows. backToHome restarts the task at HomeActivity and finishes
 * the caller, and backToActivity picks the screen to reopen from the previous route.
 */
package com.tellatec.WebexpensesUI3.util;

import android.app.Activity;
import android.content.Intent;

import com.tellatec.WebexpensesUI3.CreditCardItemsListActivity;
import com.tellatec.WebexpensesUI3.HomeActivity;
import com.tellatec.WebexpensesUI3.ReceiptsActivity1;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;

public class BackUtil {

    public static void backToHome(Activity currentClassActivity) {
        Intent i = new Intent(currentClassActivity, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Home becomes the only activity in
        // the task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentClassActivity.startActivity(i);
        currentClassActivity.finish();
    }

    public static void backToActivity(Activity currentClassActivity, RoutePathEnum previousRoutePath) {
        Intent i = null;

        // The dashboard route delegates to backToHome and leaves i null, so nothing more is
        // started. Any other route, including null, starts nothing, and the caller is not finished
        // on any route but this one.
        if (previousRoutePath == RoutePathEnum.DASHBOARD_IMPORT_TO_CLAIM) {
            backToHome(currentClassActivity);
        } else if (previousRoutePath == RoutePathEnum.RECEIPTS_IMPORT_TO_CLAIM) {
            i = new Intent(currentClassActivity, ReceiptsActivity1.class);
        } else if (previousRoutePath == RoutePathEnum.IMPORT_CC_ITEM) {
            i = new Intent(currentClassActivity, CreditCardItemsListActivity.class);
        }

        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            currentClassActivity.startActivity(i);
        }
    }
}
