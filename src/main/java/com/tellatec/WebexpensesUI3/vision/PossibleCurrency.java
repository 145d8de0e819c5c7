/*
 * Pairs each currency code with a regex that matches the code itself or a symbol. USD, CAD, NZD
 * and AUD share the same symbol alternative, so a symbol alone matches all four. ZAR also matches
 * a standalone R followed by a digit, with at most one space between, as in "R 25". The setters
 * change the single shared enum constant for every user.
 */
package com.tellatec.WebexpensesUI3.vision;

public enum PossibleCurrency {
    GBP("GBP", "(GBP|[\\u00A3])"), //British Pound
    EUR("EUR", "(EUR|[\\u20AC])"), //Euro
    USD("USD", "(USD|[\\u0024])"), //US Dollar
    CAD("CAD", "(CAD|[\\u0024])"), //Canadian Dollar
    NZD("NZD", "(NZD|[\\u0024])"), //NZ Dollar
    AUD("AUD", "(AUD|[\\u0024])"), //AU Dollar
    ZAR("ZAR", "(ZAR|\\b[R][ ]?\\d)"); //South African Rand

    private String currencyCode;
    private String regex;

    PossibleCurrency(String currencyCode, String regex) {
        this.currencyCode = currencyCode;
        this.regex = regex;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }
}
