/*
 * Returns every PossibleCurrency whose regex finds at least one match anywhere in the given text,
 * in enum declaration order. Each pattern is compiled afresh on every call, and text with no match
 * gives an empty list.
 */
package com.tellatec.WebexpensesUI3.vision;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PossibleCurrencyAnalyser {

    public static List<PossibleCurrency> getPossibleCurrencies(String visionText) {
        ArrayList<PossibleCurrency> possibleCurrencies = new ArrayList<>();

        for (PossibleCurrency possibleCurrency: PossibleCurrency.values()) {
            Pattern currencyPattern = Pattern.compile(possibleCurrency.getRegex());
            Matcher matcher = currencyPattern.matcher(visionText);

            if (matcher.find()) possibleCurrencies.add(possibleCurrency);
        }

        return possibleCurrencies;
    }

}
