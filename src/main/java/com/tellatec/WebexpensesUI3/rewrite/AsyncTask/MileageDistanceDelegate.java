/*
 * Receives a completed MileageDistance through onAsyncDistanceComplete. It also gives whoever
 * holds it access to the window, system services, the state, CO2 and mileage services, the
 * category and source flags, the locale and the travel form controls. The code holding it reads
 * these through the getters, and setTravelDetails is the one member that writes back.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;

import java.util.Locale;

public interface MileageDistanceDelegate {

    /**
     * Reports whether loading is in progress, so callers can tell if a request is still running.
     */
    boolean isLoading();
    void onAsyncDistanceComplete(MileageDistance distance);

    /* Accessor functions from the parent activity */
    Object getSystemService(String name);
    Window getWindow();

    ClaimItemStateService getInstanceState();
    CO2Service getCo2Service();
    MileageService getMileageService();
    /**
     * These three flags describe the selected category and the item's source.
     */
    boolean isMileageCategory();
    boolean isNegativeCategory();
    boolean isCreditCardSource();
    String getSelectedCategoryId();
    Locale getLocale();
    String getTravelDetails();
    void setTravelDetails(String details);
    FormListRowEditText getEditTextAmount();
    FormListRowEditText getEditTextMileageUnits();
    LinearLayout getGetViewTravelViaWrapper();
    ListView getListViewTravelVia();
    FormListRowCheckbox getCheckBoxTravelReturn();
    FormListRowAutoComplete getEditTravelFrom();
    FormListRowAutoComplete getEditTravelTo();
}
