/*
 * Holds the outcome of a background task: either a value, or a failure described by an exception
 * or a message. Only the two failure constructors set failed, so a success wrapper reports
 * isFailed as false even when its value is null.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

public class AsyncResultWrapper<E> implements IAsyncResultWrapper {
    private E resultValue = null;
    private Exception exception = null;
    private String failedMessage = null;
    private Boolean failed = false;



    public AsyncResultWrapper(E resultValue) {
        this.resultValue = resultValue;
    }


    public AsyncResultWrapper(Exception ex) {
        this.exception = ex;
        failed = true;
    }


    public AsyncResultWrapper(String failedMessage) {
        this.failedMessage = failedMessage;
        failed = true;
    }

    @Override
    public E getResult() {
        return resultValue;
    }

    @Override
    public Exception getException() {
        return this.exception;
    }

    @Override
    public Boolean isFailed() {
        return this.failed;
    }


    @Override
    public String getFailMessage() {
        // An explicit message wins over the exception's message, and a success wrapper returns
        // null.
        if (failedMessage != null) {
            return failedMessage;
        } else if (exception != null) {
            return exception.getMessage();
        } else {
            return null;
        }
    }
}
