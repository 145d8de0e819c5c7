/*
 * Single-method callback that receives a result of type E.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

@FunctionalInterface
public interface IAsyncPostExecuteCallback<E> {

    void run(final E result);

}
