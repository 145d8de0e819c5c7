/*
 * Callback that receives a response as an untyped Object, to be cast.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

public interface ReceiveObjectDelegate {
    void onReceiveObj(Object response);
}
