/*
 * Single no-argument callback that is invoked to signal an error.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

@FunctionalInterface
public interface IAsyncErrorCallback {

    void onError();

}
