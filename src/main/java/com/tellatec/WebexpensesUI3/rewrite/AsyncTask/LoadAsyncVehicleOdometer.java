/*
 * Fetches a vehicle's start odometer reading from the web service on a background thread and
 * passes a Vehicle holding the id and that reading to the delegate. While the fetch runs,
 * onPreExecute sets the keep-screen-on flag on the delegate's window, and onPostExecute clears it
 * before calling the delegate.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.models.Vehicle;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public final class LoadAsyncVehicleOdometer extends AsyncTask<Long, String, Vehicle>
{

    private final VehicleOdometerDelegate delegate;

    public LoadAsyncVehicleOdometer(VehicleOdometerDelegate delegate) {
        this.delegate = delegate;

    }

    @Override
    protected void onPreExecute() {
        setWindowFlag();
    }

    @Override
    protected Vehicle doInBackground(Long... input)
    {
        // Exactly one vehicle id is required, so a call such as execute(7L, 8L) fails at once.
        if (input == null || input.length != 1 ) {
            throw new IllegalArgumentException("LoadAsyncVehicleOdometer expects one vehicle id argument");
        }

        // Any fetch error is logged, and null is then delivered, so the delegate must handle a
        // null Vehicle.
        Vehicle nullResult = null;
        try {
            Vehicle result = new Vehicle();
            result.setId(input[0]);
            result.setStartOdometerUnits(new WSFetchAndUploadHelper().fetchVehicleOdometer(input[0]));
            return result;
        } catch (Exception e) {
            ErrorLogger.log(e,"Load async vehicle odometer fetch error");
            Log.e("Vehicle Odometer", String.format("Error fetching vehicle odometer - %s",e.getMessage()));
        }
        return nullResult;
    }

    @Override
    protected void onPostExecute(Vehicle result) {
        // The window can be null, and the flag is only touched when one exists.
        if (delegate.getWindow() != null) {
            delegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        delegate.onAsyncOdometerFetchComplete(result);
    }

    private void setWindowFlag(){
        if (delegate.getWindow() != null) {
            delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
