/*
 * Starts the claim history screens: the list of past claims, or the items of a single claim. Each
 * starts only when BaseActivity.checkInternetConnection(true) returns true. The INTENT_KEY
 * constants name the extras that the items screen receives.
 */
package com.tellatec.WebexpensesUI3.rewrite.router;

import android.app.Activity;
import android.content.Intent;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.HistoryClaimItemsActivity;
import com.tellatec.WebexpensesUI3.HistoryClaimListActivity;

public class ClaimHistoryRouter {
    public static final String INTENT_KEY_CLAIM_NAME = "CLAIM_NAME";
    public static final String INTENT_KEY_CLAIM_ID = "CLAIM_ID";
    public static final String INTENT_KEY_ORIGIN = "INTENT_ORIGIN";

    public static void navigateToHistoryClaimList(Activity activity) {
        // When the check returns false, no activity is started and the caller is not told.
        if (BaseActivity.checkInternetConnection(true)) {
            Intent intent = new Intent(activity, HistoryClaimListActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void navigateToHistoricClaim(Activity activity, Long claimId, String claimName) {
        if (BaseActivity.checkInternetConnection(true)) {
            Intent intent = new Intent(activity, HistoryClaimItemsActivity.class);
            intent.putExtra(INTENT_KEY_CLAIM_NAME, claimName);
            // The receiving screen has to read these extras with the same keys.
            intent.putExtra(INTENT_KEY_CLAIM_ID, claimId);
            // A fixed origin tag tells the receiving screen that it was opened from claim history.
            intent.putExtra(INTENT_KEY_ORIGIN, "CLAIM_HISTORY");
            activity.startActivity(intent);
        }
    }
}
