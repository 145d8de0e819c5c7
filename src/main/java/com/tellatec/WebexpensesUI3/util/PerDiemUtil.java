/*
 * Converts dates to and from two text forms: a 12-hour, month-name form for saved data and a
 * 24-hour, numeric form for API calls. The US locale is fixed so that month names and AM/PM do not
 * depend on the device language.
 */
package com.tellatec.WebexpensesUI3.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PerDiemUtil {

    // format for saving
    private static final String FORMAT_FOR_SAVING = "MMM dd, yyyy hh:mm:ss a";

    // format for API calls
    private static final String FORMAT_FOR_API = "yyyy-MM-dd HH:mm:ss";

    public static Date stringToDateFromSaved(String date) {
        return parseDate(date, FORMAT_FOR_SAVING);
    }

    public static String dateToStringForSaving(Date date) {
        return formatDate(date, FORMAT_FOR_SAVING);
    }

    public static String dateToStringForApiCalls(Date date) {
        return formatDate(date, FORMAT_FOR_API);
    }

    private static String formatDate(Date date, String format) {
        if (date == null) {
            return null;
        }

        // A new formatter is made per call because SimpleDateFormat is not thread-safe, and the
        // default time zone applies; 14:05:09 becomes 02:05:09 PM in the saving form and stays
        // 14:05:09 in the API form.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);

        return sdf.format(date);
    }

    private static Date parseDate(String dateStr, String format) {
        if (dateStr == null || dateStr.isEmpty()) {
            return null;
        }

        SimpleDateFormat format1 = new SimpleDateFormat(format, Locale.US);

        try {
            // Text that cannot be parsed gives null rather than an exception, just as null or
            // empty input does.
            return format1.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }
}
