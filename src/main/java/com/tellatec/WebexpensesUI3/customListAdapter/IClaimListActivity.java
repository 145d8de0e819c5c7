/*
 * Callbacks and queries a claim list screen offers its adapter: selection changes, receipt checks
 * and opening, checkbox visibility, context and date formatting.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Context;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;

public interface IClaimListActivity{
    void claimSelected(final int itemPosition, final boolean isClaimSelected);
    Context getContext();
    boolean isReceiptAttached(final ClaimDbm claimDbm);
    void openReceiptForClaim(final ClaimDbm claimDbm, final int claimPosition);
    boolean showListCheckbox();
    String expDateFormat(final String dateValue);
}
