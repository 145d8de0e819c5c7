package com.tellatec.WebexpensesUI3.util;

import android.text.TextUtils;

import java.util.List;

public class ListUtil {

    /**
     * ["A", "B"] with ";" gives "A;B", or "A;B;" with a trailing separator.
     */
    public static String toSeparatedString(List<String> list, String separator, boolean trailingSeparator) {
        String joined = TextUtils.join(separator, list);
        return trailingSeparator && !list.isEmpty() ? joined + separator : joined;
    }
}
