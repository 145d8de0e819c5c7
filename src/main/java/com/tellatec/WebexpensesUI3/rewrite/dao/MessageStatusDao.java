package com.tellatec.WebexpensesUI3.rewrite.dao;

import java.io.InputStream;

/**
 * Outcome of one web-service call: the HTTP status (-1 when no connection was made), the response
 * body on 200, a fault text, and whether the session could not be renewed after a 401.
 */
public class MessageStatusDao {
    private int responseCode;
    private InputStream responseStream;
    private String faultErrorMessage;
    private boolean accessDenied;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public InputStream getResponseStream() {
        return responseStream;
    }

    public void setResponseStream(InputStream responseStream) {
        this.responseStream = responseStream;
    }

    public String getFaultErrorMessage() {
        return faultErrorMessage;
    }

    public void setFaultErrorMessage(String faultErrorMessage) {
        this.faultErrorMessage = faultErrorMessage;
    }

    public boolean isAccessDenied() {
        return accessDenied;
    }

    public void setAccessDenied(boolean accessDenied) {
        this.accessDenied = accessDenied;
    }
}
