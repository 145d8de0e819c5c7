/*
 * Joins key/value arguments into a single "and" condition string, quoting each value and doubling
 * any embedded single quote.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.models.QueryArgument;

public class ResolveQueryUtil {
    public static String resolveAndQuery(QueryArgument... queryArguments) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < queryArguments.length; i++) {
            QueryArgument queryArg = queryArguments[i];
            stringBuilder.append(queryArg.getKey());

            // For example, name set to O'Neil and status set to null give name='O''Neil' and
            // status is null; no arguments give an empty string.
            if (!queryArg.isNull()) {
                stringBuilder.append("=");
                stringBuilder.append("'");
                // escape single quotes so the value stays inside the literal
                stringBuilder.append(String.valueOf(queryArg.getValue()).replace("'", "''"));
                stringBuilder.append("'");
            } else {
                stringBuilder.append(" is null");
            }

            if (i + 1 < queryArguments.length) {
                stringBuilder.append(" and ");
            }
        }

        return stringBuilder.toString();
    }
}
