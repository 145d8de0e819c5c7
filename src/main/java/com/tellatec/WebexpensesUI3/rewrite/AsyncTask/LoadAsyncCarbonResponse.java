/*
 * Fetches a carbon usage response for the first CarbonTravelCriteria passed to execute, off the UI
 * thread, and keeps the delegate's screen on meanwhile when it has a window. Any exception is
 * logged and yields null, so onCarbonsResponse receives either the fetched criteria or null and
 * must handle both.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICarbonResponseDelegate;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CarbonTravelCriteria;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public final class LoadAsyncCarbonResponse extends AsyncTask<CarbonTravelCriteria, String, CarbonTravelCriteria> {

    private final ICarbonResponseDelegate delegate;

    public LoadAsyncCarbonResponse(final ICarbonResponseDelegate ICarbonResponseDelegate) {
        this.delegate = ICarbonResponseDelegate;
    }

    @Override
    protected void onPreExecute() {
        setWindowFlag();
    }

    @Override
    protected CarbonTravelCriteria doInBackground(final CarbonTravelCriteria... carbonCriteria) {
        try {
            WSFetchAndUploadHelper wsFetchAndUploadHelper = new WSFetchAndUploadHelper();
            // Only the first argument is used. Executing with none throws inside the try, which is
            // caught and yields null.
            return wsFetchAndUploadHelper.fetchCarbonResponse(carbonCriteria[0]);
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Load async carbon fetch error");
            Log.e("Vehicle Odometer", String.format("Error fetching carbon usage - %s", ex.getMessage()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(final CarbonTravelCriteria carbonTravelCriteria) {
        // The window is checked again here, and the callback still fires whether or not one
        // exists.
        if (delegate.getWindow() != null) {
            delegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        delegate.onCarbonsResponse(carbonTravelCriteria);
    }

    /**
     * Keeps the screen on if the delegate has a window
     */
    private void setWindowFlag() {
        if (delegate.getWindow() != null) {
            delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

}
