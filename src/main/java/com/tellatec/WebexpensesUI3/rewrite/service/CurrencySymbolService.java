package com.tellatec.WebexpensesUI3.rewrite.service;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps ISO currency codes to their symbols, e.g. "GBP" to "£" and "USD" to "$".
 */
public class CurrencySymbolService {

    private static final Map<String, String> symbols = new HashMap<>();

    /**
     * A null or empty code gives "", and a code Java does not know is returned as it is.
     */
    public static synchronized String getSymbolFromCode(String currencyCode) {
        if (currencyCode == null || currencyCode.isEmpty()) {
            return "";
        }
        String symbol = symbols.get(currencyCode);
        if (symbol == null) {
            symbol = findSymbol(currencyCode);
            symbols.put(currencyCode, symbol);
        }
        return symbol;
    }

    /**
     * The shortest symbol any locale that uses the currency gives it, so a locale's own currency
     * wins over the code-like form other locales use ("$" rather than "US$").
     */
    private static String findSymbol(String currencyCode) {
        Currency currency;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
        String symbol = currency.getSymbol();
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                if (!locale.getCountry().isEmpty() && currency.equals(Currency.getInstance(locale))) {
                    String localSymbol = currency.getSymbol(locale);
                    if (localSymbol.length() < symbol.length()) {
                        symbol = localSymbol;
                    }
                }
            } catch (IllegalArgumentException e) {
                // the locale's country has no currency
            }
        }
        return symbol;
    }
}
