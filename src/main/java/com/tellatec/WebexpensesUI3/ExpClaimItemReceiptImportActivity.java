/*
 * Inflates the claim-item add/edit layout and implements the receipt-attachment and per-diem
 * interfaces without holding any state of its own. Every getter returns null, or 0 for the country
 * id, and every callback has an empty body. Callers reaching this screen through either interface
 * must therefore cope with absent views, receipts, claim item and dates, and must expect no
 * reaction to per-diem rate, amount or FX-rate updates.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customListAdapter.IClaimItemViewReceiptsAttachmentActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListPerDiemRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;

import java.util.ArrayList;
import java.util.Date;

public class ExpClaimItemReceiptImportActivity extends BaseActivity implements IClaimItemViewReceiptsAttachmentActivity, IPerDiemActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated directly after the base setup, and nothing in this class looks
        // views up in it, so the view getters return null regardless of what the layout contains.
        setContentView(R.layout.activity_exp_claimitems_addedit);
    }

    @Override
    public Date getExpenseDate() {
        return null;
    }

    @Override
    public ArrayList<ReceiptDbm> getReceiptDbmsSelected() {
        return null;
    }

    @Override
    public RelativeLayout getRelativeLayoutImageLayout() {
        return null;
    }

    @Override
    public TextView getTextViewNoReceipt() {
        return null;
    }

    @Override
    public FormListRowSpinner getPerDiemRateSpinner() {
        return null;
    }

    @Override
    public FormListRowEditText getPerDiemUnitsEditText() {
        return null;
    }

    @Override
    public FormListRowSpinner getPerDiemCountryVisitedSpinner() {
        return null;
    }

    @Override
    public long getCountryVisitedId() {
        return 0;
    }

    @Override
    public void perDiemSpinnerAdapterRefresh() {

    }

    @Override
    public void onPerDiemRatesLoaded(ListPerDiemRateWsm listPerDiemRateWsm) {

    }

    @Override
    public void onCalculateV3Result(PerDiemFormWsm result) {

    }

    @Override
    public void onUpdatePerDiemAmount(String perDiemAmount) {

    }

    @Override
    public void reloadFxRate(String fxRate) {

    }

    @Override
    public void clearFxRate() {

    }

    @Override
    public ClaimItemDbm getClaimItem() {
        return null;
    }
}
