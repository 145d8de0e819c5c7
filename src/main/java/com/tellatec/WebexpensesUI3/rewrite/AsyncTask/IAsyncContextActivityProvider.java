/*
 * Supplies the activity a task uses for its dialog and window flags.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.app.Activity;

@FunctionalInterface
public interface IAsyncContextActivityProvider {
    Activity getActivity();
}
