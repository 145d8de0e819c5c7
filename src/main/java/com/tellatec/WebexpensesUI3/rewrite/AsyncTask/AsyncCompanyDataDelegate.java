/*
 * Callbacks an activity supplies so AsyncCompanyData can notify it and reach its window.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.view.Window;

public interface AsyncCompanyDataDelegate {

    void onBeforeCompanyData();

    void onCompanyDataComplete(AsyncResult result);

    Window getWindow();

}
