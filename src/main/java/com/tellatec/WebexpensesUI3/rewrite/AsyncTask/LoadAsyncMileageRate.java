/*
 * Fetches the mileage rates that match a claim item from the web service in the background and
 * passes them to the mileage screen. It keeps the screen's window awake while the call runs. A
 * failed fetch is logged and delivered as null, so onMileageRatesLoaded receives null in that
 * case.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListMileageRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateClaimItemWsm;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class LoadAsyncMileageRate extends AsyncTask<String, String, ListMileageRateWsm> {

    /**
     * This is the request sent to the service; the String params given to execute are not read.
     */
    private MileageRateClaimItemWsm mileageRateClaimItemWsm;
    private IMileageActivity iMileageActivity;

    public LoadAsyncMileageRate(IMileageActivity iMileageActivity, MileageRateClaimItemWsm mileageRateClaimItemWsm) {
        this.iMileageActivity = iMileageActivity;
        this.mileageRateClaimItemWsm = mileageRateClaimItemWsm;
    }

    @Override
    protected void onPreExecute() {
        iMileageActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected ListMileageRateWsm doInBackground(String... params) {
        ListMileageRateWsm mileageRates = null;
        try {
            mileageRates = new WSFetchAndUploadHelper().fetchMileageRates(mileageRateClaimItemWsm);
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Load async mileage rate fetch error");
            Log.e("LoadAsyncMileageRate", "Error getting the mileage rates", ex);
        }
        return mileageRates;
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected void onPostExecute(ListMileageRateWsm mileageRates) {
        // The flag is cleared before the callback, releasing the screen-on state whatever the
        // callback then does.
        iMileageActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        iMileageActivity.onMileageRatesLoaded(mileageRates);
    }
}
