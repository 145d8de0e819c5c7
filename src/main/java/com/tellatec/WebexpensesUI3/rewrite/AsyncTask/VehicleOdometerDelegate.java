/*
 * Receives the odometer task's Vehicle, which is null on failure, and supplies its window.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;

import com.tellatec.WebexpensesUI3.rewrite.models.Vehicle;

public interface VehicleOdometerDelegate {
    void onAsyncOdometerFetchComplete(Vehicle vehicle);

    Window getWindow();
}
