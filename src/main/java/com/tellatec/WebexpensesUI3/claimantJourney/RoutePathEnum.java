/*
 * Encodes where a flow should go after finishing as an int intent extra holding the constant's
 * ordinal, and decodes it back, falling back to NOT_SET.
 */
package com.tellatec.WebexpensesUI3.claimantJourney;

import android.content.Intent;

public enum RoutePathEnum {
    NOT_SET,
    DASHBOARD_IMPORT_TO_CLAIM,
    RECEIPTS_IMPORT_TO_CLAIM,
    IS_FROM_DASHBOARD_CLAIM_ITEM,
    RETURN_TO_DASHBOARD,
    /**
     * The only constant built with the true flag; every other constant reports isImportPath as
     * false.
     */
    IMPORT_CC_ITEM(true),
    IS_CC_CLAIM_ITEM,
    IS_CC_MESSAGE_CLICK;

    private final boolean isImportPath;

    RoutePathEnum() {
        this.isImportPath = false;
    }

    RoutePathEnum(boolean isImportPath) {
        this.isImportPath = isImportPath;
    }

    public boolean isImportPath() {
        return isImportPath;
    }

    public static RoutePathEnum fromIntent(Intent intent) {
        RoutePathEnum routePath = NOT_SET;
        if (intent != null && intent.hasExtra("ON_FINISH_DESTINATION_KEY")) {
            int value = intent.getIntExtra("ON_FINISH_DESTINATION_KEY", -1);
            // Only values above 0 and below the constant count are mapped, so a missing extra
            // (-1), 0 or an out-of-range value all give NOT_SET; for example, 3 maps to
            // IS_FROM_DASHBOARD_CLAIM_ITEM.
            if (value > 0 && value < RoutePathEnum.values().length) {
                routePath = RoutePathEnum.values()[value];
            }
        }
        return routePath;
    }

    public void toIntentExtra(Intent intent) {
        if (intent == null) {
            return;
        }
        // Stored by ordinal, so reordering the constants changes what previously written values
        // decode to.
        intent.putExtra("ON_FINISH_DESTINATION_KEY", ordinal());
    }
}
