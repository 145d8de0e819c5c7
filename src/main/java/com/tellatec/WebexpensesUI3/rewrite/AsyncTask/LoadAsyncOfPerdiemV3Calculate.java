/*
 * Requests a per diem V3 calculation for one form on a background thread and passes the response
 * back to the per diem activity. The screen is kept on from onPreExecute until onPostExecute
 * clears the flag and calls onCalculateV3Result. A failed request is logged and delivered as null,
 * so the activity receives null on any fetch error.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class LoadAsyncOfPerdiemV3Calculate extends AsyncTask<PerDiemFormWsm, String, PerDiemFormWsm> {

    private IPerDiemActivity perDiemActivity;

    public LoadAsyncOfPerdiemV3Calculate(IPerDiemActivity perDiemActivity) {
        this.perDiemActivity = perDiemActivity;
    }

    @Override
    protected void onPreExecute() {
        perDiemActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected PerDiemFormWsm doInBackground(PerDiemFormWsm... forms) {
        // Exactly one form is required. Any other count throws here, outside the try, so the
        // exception is not caught by this method.
        if(forms == null || forms.length != 1) {
            throw new IllegalArgumentException("LoadAsyncPerDiemRate expects one perdiem form argument");
        }
        PerDiemFormWsm response = null;
        try {
            response = new WSFetchAndUploadHelper().fetchPerDiemV3Calculation(forms[0]);
        }catch (Exception e){
            ErrorLogger.log(e, "Load async perdiem V3 calculate fetch error");
            Log.e("LoadAsyncPerDiemRate", "Error getting perdiem v3 calculation", e);
        }
        return response;
    }

    @Override
    protected void onProgressUpdate(String... strings) {
    }


    @Override
    protected void onPostExecute(PerDiemFormWsm response) {
        // Clears the keep-screen-on flag before handing over the result, so the screen can sleep
        // again whatever the callback does.
        perDiemActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        perDiemActivity.onCalculateV3Result(response);
    }
}
