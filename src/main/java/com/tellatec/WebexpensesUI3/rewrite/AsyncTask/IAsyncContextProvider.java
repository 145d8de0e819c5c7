/*
 * Single-method supplier of a Context for code that needs one.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.content.Context;

@FunctionalInterface
public interface IAsyncContextProvider {
    Context getContext();
}
