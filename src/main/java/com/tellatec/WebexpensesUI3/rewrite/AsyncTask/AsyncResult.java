package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

/**
 * Result of a background job: success, whether it threw, and the message it returned.
 */
public class AsyncResult {
    private boolean success;
    private boolean exception;
    private String message;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
