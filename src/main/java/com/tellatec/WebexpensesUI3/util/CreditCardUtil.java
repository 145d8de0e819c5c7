/*
 * Tells whether an item's source string counts as a credit-card transaction.
 */
package com.tellatec.WebexpensesUI3.util;

public class CreditCardUtil {

    /**
     * Any non-null source except the exact, case-sensitive "WEB", "SMS" and "OFF" counts as a
     * credit card.
     */
    public static boolean isCreditCardSource(String source) {
        return source != null && !source.equals("WEB") && !source.equals("SMS") && !source.equals("OFF");
    }

}
