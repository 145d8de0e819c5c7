/*
 * Contract for a screen that supplies a claim item, an expense date, a visited-country id, its
 * window, and the per diem rate, country and units controls. It receives loaded rates, a
 * calculation result, a payout amount string, and requests to reload or clear the FX rate or to
 * refresh the rate spinner.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;

import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListPerDiemRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;

import java.util.Date;

public interface IPerDiemActivity {

    ClaimItemDbm getClaimItem();

    void onPerDiemRatesLoaded(ListPerDiemRateWsm listPerDiemRateWsm);

    Date getExpenseDate();

    void onCalculateV3Result(PerDiemFormWsm perDiemFormWsm);

    void onUpdatePerDiemAmount(String mResultNumberOfAmountToPayout);

    void reloadFxRate(String newRate);

    FormListRowSpinner getPerDiemRateSpinner();

    void perDiemSpinnerAdapterRefresh();

    void clearFxRate();

    FormListRowSpinner getPerDiemCountryVisitedSpinner();

    FormListRowEditText getPerDiemUnitsEditText();

    long getCountryVisitedId();

    Window getWindow();

}
