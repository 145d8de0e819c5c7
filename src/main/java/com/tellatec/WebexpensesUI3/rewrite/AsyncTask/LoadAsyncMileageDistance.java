/*
 * Fetches a mileage distance from the web service in the background and gives the result to a
 * delegate. While the call runs, it keeps the delegate's window awake when a window is present. On
 * a fetch error, the request object itself is returned with the error message added to its errors,
 * so the failure reaches the delegate as a distance object carrying the message.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.util.ArrayList;
import java.util.List;

public final class LoadAsyncMileageDistance extends AsyncTask<MileageDistance, String, MileageDistance> {

    private final MileageDistanceDelegate delegate;

    public LoadAsyncMileageDistance(MileageDistanceDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        setWindowFlag();
    }

    @Override
    protected MileageDistance doInBackground(MileageDistance... distances) {

        // Exactly one request is accepted; zero requests, several requests or a null array throws.
        if (distances == null || distances.length != 1) {
            throw new IllegalArgumentException("LoadAsyncMileageDistance expects one MileageDistance argument");
        }

        try {
            return (new WSFetchAndUploadHelper()).fetchMileageDistance(distances[0]);
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Load async mileage distance fetch error");
            Log.e("Mileage Distance", String.format("Error fetching mileage distance - %s", ex.getMessage()));
            return getErrorMileageDistance(distances[0],ex.getMessage());
        }
    }

    @Override
    protected void onPostExecute(MileageDistance distance) {
        if(delegate.getWindow() != null) {
            delegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Whatever doInBackground returned is passed on, whether it is the service result or the
        // request marked with the error.
        delegate.onAsyncDistanceComplete(distance);
    }

    private void setWindowFlag() {
        if(delegate.getWindow() != null) {
            delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Changes and returns the request: a null errors list is replaced by a new list holding the
     * message; otherwise the message is added to the existing list.
     */
    private MileageDistance getErrorMileageDistance(MileageDistance mileageDistance, String errorMessage){

        if(mileageDistance.getErrors() == null ){
            List<String> errors = new ArrayList<>();
            errors.add(errorMessage);
            mileageDistance.setErrors(errors);
        }else {
            mileageDistance.getErrors().add(errorMessage);
        }

        return mileageDistance;
    }

}
