/*
 * Fetches the foreign exchange rate for the currency chosen on the claim item screen and writes it
 * into that screen's rate field. onPreExecute keeps the screen on and clears any earlier response.
 * doInBackground works out the currency name id and the rate date, then calls the web service.
 * onPostExecute clears the screen-on flag and either shows the rounded rate or falls back. The
 * fallback shows an alert, writes 0.00 and resets the currency through the screen's edit path or
 * its add path.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IGenericActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ForeignExchangeRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodelsdao.ForeignExchangeRateDao;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.Date;

public class LoadAsyncFxRate extends AsyncTask<String, String, Void> {

    /**
     * Shared between threads: doInBackground writes it and onPostExecute reads it; it stays null
     * when the fetch fails.
     */
    private ForeignExchangeRateWsm objForeignExchangeRateWsmResponse = null;

    /**
     * Currency id from the spinner, turned into a currency name id through the secondary master
     * data cache.
     */
    int spinnerCurrencyId;
    private Window window;
    private final IGenericActivityProvider<ExpClaimItemsAddEditActivity> expClaimItemsAddEditActivityProvider;
    final IAsyncContextProvider contextProvider;

    public LoadAsyncFxRate(int spinnerCurrencyId, Window window, IGenericActivityProvider<ExpClaimItemsAddEditActivity> expClaimItemsAddEditActivityProvider, IAsyncContextProvider contextProvider) {
        this.spinnerCurrencyId = spinnerCurrencyId;
        this.window = window;
        this.expClaimItemsAddEditActivityProvider = expClaimItemsAddEditActivityProvider;
        this.contextProvider = contextProvider;
    }


    @Override
    protected void onPreExecute() {
        // Keeps the display awake while the network call runs; onPostExecute undoes it.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        objForeignExchangeRateWsmResponse = null;


    }

    @Override
    protected Void doInBackground(String... params) {
        // The rate date is the picker's date if the user set one, otherwise the current time.
        Date selectedDate = expClaimItemsAddEditActivityProvider.getActivity().getCiDatePicker().isSet() ? expClaimItemsAddEditActivityProvider.getActivity().getCiDatePicker().getDate() : new Date();
        String currencyNameId = null;
        try {
            // If the lookup throws, currencyNameId stays null and is still passed on to build the
            // request.
            currencyNameId = MasterDataSecondaryCache.getCurrencyNameId((int) spinnerCurrencyId);
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Load async exchange rate currency error");
        }
        // The request is built from the date in epoch milliseconds and the currency name id.
        ForeignExchangeRateWsm ForeignExchangeRateWsmSet = new ForeignExchangeRateDao().getFxRateFetcherDetails(selectedDate.getTime(), currencyNameId);
        try {
            objForeignExchangeRateWsmResponse = new WSFetchAndUploadHelper().foreignExchangeRate(ForeignExchangeRateWsmSet);

        } catch (Exception ex) {
            ErrorLogger.log(ex, "Load async exchange rate fetch error");
        }

        return null;
    }


    @Override
    protected void onProgressUpdate(String... strings) {

    }

    @Override
    protected void onPostExecute(Void result) {

        // Cleared before either branch, so the flag set in onPreExecute is released on success and
        // on failure alike.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //displaying exchangerate
        if (objForeignExchangeRateWsmResponse != null && objForeignExchangeRateWsmResponse.getDoubleFxRate() > 0) {

            // Reached only for a positive rate; the value is rounded to seven digits before it is
            // shown.
            String roundFxRate = NumberHandlerDao.roundToSevenDigits(objForeignExchangeRateWsmResponse.getDoubleFxRate());
            expClaimItemsAddEditActivityProvider.getActivity().getEditTextFxRate().setText(roundFxRate);
            Log.d("Async Fx Rate", "FX Rate " + roundFxRate);
        } else {
            // A null response, or a rate of zero or less, lands here.
            Log.d("Async Fx Rate", "FX Rate Error");
            displayAlertDialog("Error in fx rate. So currency setted to base currency.");

            expClaimItemsAddEditActivityProvider.getActivity().getEditTextFxRate().setText("0.00");
            // A value of 1 marks the screen as editing an existing item, so the edit path resets
            // currency and rate; any other value uses the add path. Both calls are given false.
            if (expClaimItemsAddEditActivityProvider.getActivity().setDetailsForEditClaimItem == 1)
                expClaimItemsAddEditActivityProvider.getActivity().currencyAndFxRateSettingInEditClaimItem(false);
            else expClaimItemsAddEditActivityProvider.getActivity().currencyAndFxRateSetting(false);
        }
    }

    // Builds the alert on the item screen, since a dialog can't show on the application context,
    // and shows it.
    private void displayAlertDialog(String msg) {
        final AlertDialog.Builder alert = AlertDialogUtil.build(expClaimItemsAddEditActivityProvider.getActivity());

        alert.setMessage(msg);
        alert.setCancelable(false);

        alert.setPositiveButton("OK", (dialog, which) -> {
        });
        alert.show();
    }
}
