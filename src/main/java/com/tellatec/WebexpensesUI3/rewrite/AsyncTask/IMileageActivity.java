/*
 * Contract for a screen that supplies a claim item and its window, and receives loaded mileage
 * rates as a ListMileageRateWsm.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListMileageRateWsm;

public interface IMileageActivity {

    ClaimItemDbm getClaimItem();

    void onMileageRatesLoaded(ListMileageRateWsm listMileageRate);

    Window getWindow();

}
