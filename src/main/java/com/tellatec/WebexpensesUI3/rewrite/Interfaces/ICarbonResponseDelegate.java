/*
 * Receives a CarbonTravelCriteria response and exposes the Window of its handler.
 */
package com.tellatec.WebexpensesUI3.rewrite.Interfaces;

import android.view.Window;

import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CarbonTravelCriteria;

public interface ICarbonResponseDelegate {
    void onCarbonsResponse(CarbonTravelCriteria response);

    Window getWindow();
}
