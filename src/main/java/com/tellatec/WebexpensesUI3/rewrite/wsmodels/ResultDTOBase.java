package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

/**
 * Base of the DTO responses: result is "OK" or "ERROR", and errors holds the server texts.
 */
public class ResultDTOBase {

    private String result;

    private List<String> errors;

    public String getResult() {
        return result;
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * True only for a result of exactly "OK"; a null result is not OK.
     */
    public boolean isOk() {
        return "OK".equals(result);
    }
}
