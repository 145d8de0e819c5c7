/*
 * Callback pair that receives a failure payload of type F or a success payload of type S.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

public interface AsyncTaskDelegate<F, S> {

    void onAsyncTaskFail(F failedEntityIds);

    void onAsyncTaskSuccess(S entityIds);

}
