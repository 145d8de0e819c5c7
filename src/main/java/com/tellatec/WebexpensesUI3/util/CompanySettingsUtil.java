/*
 * Fetches the claimant's company settings once and caches the result for later callers. Calls that
 * arrive while a fetch is running are queued in receiveObjectDelegates and answered when that
 * fetch ends. Offline, or if the fetch fails, a default Company is built from the selected claim
 * item's additional description.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncCompanySettings;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.ReceiveObjectDelegate;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanySettingsUtil {

    /**
     * Cached result. Once it is set, every later call answers at once without fetching.
     */
    private Company claimantCompanySettings;
    private List<ReceiveObjectDelegate> receiveObjectDelegates = new ArrayList<>();
    /**
     * This is set to true when a fetch starts, and the shown code never sets it back to false.
     */
    private Boolean isGettingCompanySettings = false;

    /**
     * A call gets its answer in one of four ways: from the cache, from offline defaults, by
     * joining the queue of a running fetch, or by starting a new fetch.
     */
    public void getClaimantsCompanySettings(ClaimDbm claim, String strSelectedClaimItemPk, ReceiveObjectDelegate receiveObjectDelegate) {
        if (claimantCompanySettings != null) {
            receiveObjectDelegate.onReceiveObj(claimantCompanySettings);
            return;
        }

        if (!BaseActivity.checkInternetConnection()) {
            claimantCompanySettings = new Company();
            ClaimItemDbm claimItem = new ClaimItemDbDao().getAClaimItem(strSelectedClaimItemPk);
            // The offline default turns description saving on when the item's additional
            // description is null or has text other than spaces. A blank or all-space description
            // turns it off.
            claimantCompanySettings.setCcDescriptionSaveEnabled(claimItem.getAdditionalDescription() == null || !claimItem.getAdditionalDescription().trim().equals(""));
            receiveObjectDelegate.onReceiveObj(claimantCompanySettings);
            return;
        }

        if (isGettingCompanySettings) {
            receiveObjectDelegates.add(receiveObjectDelegate);
            return;
        }

        isGettingCompanySettings = true;

        new LoadAsyncCompanySettings(claim, new AsyncTaskDelegate<Company, Company>() {
            @Override
            public void onAsyncTaskFail(Company company) {
                // On failure, the same default is built from the item as in the offline path. The
                // caller that started the fetch is answered first, and then the queued callers in
                // the order they arrived.
                claimantCompanySettings = new Company();
                ClaimItemDbm claimItem = new ClaimItemDbDao().getAClaimItem(strSelectedClaimItemPk);
                claimantCompanySettings.setCcDescriptionSaveEnabled(claimItem.getAdditionalDescription() == null || !claimItem.getAdditionalDescription().trim().equals(""));
                receiveObjectDelegate.onReceiveObj(claimantCompanySettings);
                while (receiveObjectDelegates.size() > 0) {
                    receiveObjectDelegates.get(0).onReceiveObj(claimantCompanySettings);
                    receiveObjectDelegates.remove(0);
                }
            }

            @Override
            public void onAsyncTaskSuccess(Company company) {
                // On success, the fetched company is cached and handed out in the same order as on
                // failure.
                claimantCompanySettings = company;
                receiveObjectDelegate.onReceiveObj(claimantCompanySettings);
                while (receiveObjectDelegates.size() > 0) {
                    receiveObjectDelegates.get(0).onReceiveObj(claimantCompanySettings);
                    receiveObjectDelegates.remove(0);
                }
            }
        }).execute();
    }

}
