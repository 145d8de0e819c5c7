package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Result carrying one boolean value.
 */
public class BoolDTO extends ResultDTOBase {
    private Boolean value;

    public Boolean getValue() {
        return value;
    }
}
