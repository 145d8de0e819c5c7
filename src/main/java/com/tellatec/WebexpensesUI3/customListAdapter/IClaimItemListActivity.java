/*
 * Lists what a claim-item list screen must offer its adapters: the claim being viewed, network
 * state, receipt storage helpers, company settings, activity access, and callbacks for item
 * clicks, receipt permissions and date formatting. getApplicationContext, getSystemService and
 * startActivity match the signatures on Activity, so an Activity implementing this interface
 * already provides those three through inheritance.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;

public interface IClaimItemListActivity {
    void setClaimOrClaimItemPk(final String receiptId);
    ClaimDbm getClaimDbm();
    boolean getNetConnection();
    AmazonReceiptsUtil getAmazonReceiptsUtil();
    void setReceiptPathInAmazonS3(final String pathKey);
    CompanySettingsDao getCompanySettingsDao();
    void FetchReceiptsPermissionsGranted(final boolean permissionGranted);
    Context getApplicationContext();
    void setNetConnectionAvailability();
    Object getSystemService(final String Context_name);
    void startActivity(final Intent intent);
    String getClaimOrClaimItemPk();
    void setClaimOrClaimItemIdForReceiptsView(final String claimOrClaimItemPk);
    void claimItemClicked(final int claimItemListPos);
    Activity getActivityInstance();
    boolean isClaimOrItemHasReceiptAttachment(final String claimOrClaimItemPk, final boolean isClaimItem);
    void setIntAppClaimItemPosition(final int listIndexSelected);
    String expDateFormat(final String dateValue);
}
