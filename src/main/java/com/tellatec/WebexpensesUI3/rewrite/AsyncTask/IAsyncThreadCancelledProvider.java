/*
 * Single-method supplier that reports whether work has been cancelled.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

@FunctionalInterface
public interface IAsyncThreadCancelledProvider {
    boolean isCancelled();
}
