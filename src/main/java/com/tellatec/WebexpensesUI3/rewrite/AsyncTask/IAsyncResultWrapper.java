/*
 * Exposes a result of type E together with a failure flag, message and exception.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

public interface IAsyncResultWrapper<E> {

    Boolean isFailed();

    String getFailMessage();

    E getResult();

    Exception getException();

}
