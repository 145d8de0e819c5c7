/*
 * Null-safe checks of Boolean values where null counts as false, so isFalse(null) gives true.
 */
package com.tellatec.WebexpensesUI3.util;

public class BoolUtil {

    /**
     * Null counts as false.
     */
    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    public static boolean isFalse(Boolean value) {
        return !isTrue(value);
    }
}
