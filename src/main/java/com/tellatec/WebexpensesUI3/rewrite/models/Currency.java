package com.tellatec.WebexpensesUI3.rewrite.models;

import java.io.Serializable;

/*
 * Currency from the master data; currencyCode is the ISO code, e.g. GBP.
 */
public class Currency implements Serializable {
    private String id;
    private String name;
    private String currencyCode;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
