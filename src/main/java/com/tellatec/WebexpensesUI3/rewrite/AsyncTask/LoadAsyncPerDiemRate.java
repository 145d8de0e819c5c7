/*
 * Fetches the per diem rates for one claim id on a background thread and passes them to the per
 * diem activity. The screen is kept on from onPreExecute until onPostExecute clears the flag and
 * calls onPerDiemRatesLoaded. A failed request is logged and delivered as null, so the activity
 * receives null on any fetch error.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListPerDiemRateWsm;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class LoadAsyncPerDiemRate extends AsyncTask<Long, String, ListPerDiemRateWsm> {

    private IPerDiemActivity perDiemActivity;

    public LoadAsyncPerDiemRate(IPerDiemActivity perDiemActivity) {
        this.perDiemActivity = perDiemActivity;
    }

    @Override
    protected void onPreExecute() {
        perDiemActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected ListPerDiemRateWsm doInBackground(Long... identifiers) {
        // Exactly one claim id is required. Any other count throws here, outside the try, so the
        // exception is not caught by this method.
        if(identifiers == null || identifiers.length != 1) {
            throw new IllegalArgumentException("LoadAsyncPerDiemRate expects one claim id argument");
        }
        ListPerDiemRateWsm response = null;
        try {
            response = new WSFetchAndUploadHelper().fetchPerDiemRates(identifiers[0]);
        }catch (Exception e){
            ErrorLogger.log(e, "Load async per diem rate fetch error");
            Log.e("LoadAsyncPerDiemRate", "Error getting the per diem rates", e);
        }
        return response;
    }

    @Override
    protected void onProgressUpdate(String... strings) {
    }


    @Override
    protected void onPostExecute(ListPerDiemRateWsm response) {
        // Clears the keep-screen-on flag before handing over the result, so the screen can sleep
        // again whatever the callback does.
        perDiemActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        perDiemActivity.onPerDiemRatesLoaded(response);
    }
}
