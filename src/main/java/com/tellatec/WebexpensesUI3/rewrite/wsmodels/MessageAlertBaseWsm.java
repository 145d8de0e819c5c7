package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;
import java.util.Map;

/**
 * Base of the responses that can carry an alert: result is "OK" or "ERROR", errorCode and the two
 * error lists say what went wrong, and messages holds the server texts by key.
 */
public class MessageAlertBaseWsm {

    private String result;

    private Map<String, List<String>> messages;

    private List<String> errors;

    private List<String> errorMsgs;

    private String errorCode;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Map<String, List<String>> getMessages() {
        return messages;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public List<String> getErrorMsgs() {
        return errorMsgs;
    }

    public void setErrorMsgs(List<String> errorMsgs) {
        this.errorMsgs = errorMsgs;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * True only for a result of exactly "OK"; a null result is not OK.
     */
    public boolean isResultOk() {
        return "OK".equals(result);
    }
}
