/*
 * Opens the claims list screen to import receipts into a claim. It passes the receipt guids, a
 * fromImport flag and a route path chosen from the calling screen. The single-guid overload wraps
 * its guid in a list. Without a connection only an alert is shown.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.app.Activity;
import android.content.Intent;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.ExpClaimsListActivity;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;

import java.util.ArrayList;
import java.util.List;

public class ReceiptImportService {
    public static void showImportActivity(final Activity activity, final String receiptGuid, final boolean fromImport) {
        List<String> receiptGuids = new ArrayList<>();
        receiptGuids.add(receiptGuid);
        showImportActivity(activity, receiptGuids, fromImport);
    }

    public static void showImportActivity(final Activity activity, List<String> receiptGuids, final boolean fromImport) {
        // Claim state is read from the calling activity's intent.
        ClaimItemStateService stateService = new ClaimItemStateService(activity.getIntent());

        if (BaseActivity.checkInternetConnection()) {
            Intent receiptsIntent = new Intent(activity.getApplicationContext(), ExpClaimsListActivity.class);
            // The cast needs an ArrayList; the single-guid overload always builds one.
            receiptsIntent.putStringArrayListExtra("receiptGuids", (ArrayList<String>) receiptGuids);

            // Receipts route when the state reports isSip or the caller's simple class name is
            // exactly "ReceiptsActivity1"; otherwise the dashboard route is used.
            RoutePathEnum routePath = stateService.isSip() || activity.getClass().getSimpleName().equals("ReceiptsActivity1")
                    ? RoutePathEnum.RECEIPTS_IMPORT_TO_CLAIM
                    : RoutePathEnum.DASHBOARD_IMPORT_TO_CLAIM;

            receiptsIntent.putExtra("fromImport", fromImport);
            routePath.toIntentExtra(receiptsIntent);

            activity.startActivity(receiptsIntent);
        } else {
            BaseActivity.displayAlertForAbsenceOfInternetConnection();
        }
    }
}
