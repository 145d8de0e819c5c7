package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

/**
 * Methods that implement this interface can be asynchronously invoked with a TResult response object received from an asynchronous web service call.
 * @param <T> The TResult datatype this callback implementation handles.
 */
public interface AsyncCallback<T> {
    /**
     * Called when a TResult object is returned by an async web service call.
     * @param result The TResult result.
     */
    void onResult(T result);
}
