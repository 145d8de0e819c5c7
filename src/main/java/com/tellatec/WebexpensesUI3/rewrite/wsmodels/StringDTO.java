package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Result carrying one string value.
 */
public class StringDTO extends ResultDTOBase {
    private String value;

    public String getValue() {
        return value;
    }
}
