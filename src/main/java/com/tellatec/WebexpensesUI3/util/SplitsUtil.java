/*
 * Summarises a list of splits as a count followed by their comma-separated descriptions, or null
 * for an empty list.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;

import java.util.List;

public class SplitsUtil {
    public static String getSplitInformation(List<SplitPm> splits)
    {
        if(splits.size() == 0)
            return null;

        StringBuilder sb = new StringBuilder();

        for(SplitPm split : splits)
        {
            if(sb.length() > 0)
                sb.append(", ");
            sb.append(split.getDescription());
        }

        // Two splits, "Travel" and "Meals", give "(2) - Travel, Meals".
        return String.format("(%s) - %s", splits.size(), sb.toString());
    }
}
