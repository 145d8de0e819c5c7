/*
 * Reformats dates received as text in the US-locale pattern "MMM dd, yyyy HH:mm:ss" into display
 * patterns, and maps yes/true strings to Yes or No. Each date method funnels into formatDate,
 * which logs and returns the input unchanged when it cannot be parsed.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtil {

    public static String asListDate(String inputDateStyle, String value) {
        String dateFormatString = "MM.dd.yy";
        // Any style starting with dd, in any case, gives day-first output; all others give
        // month-first output.
        if (inputDateStyle.toLowerCase().startsWith("dd")) {
            dateFormatString = "dd.MM.yy";
        }
        return formatDate(value, dateFormatString);
    }

    public static String asDate(String value) {
        return formatDate(value, "dd MMM yyyy");
    }

    public static String asDateTime(String value) {
        return formatDate(value, "dd MMM yyyy HH:mm");
    }

    public static String asTime(String value) {
        return formatDate(value, "HH:mm");
    }

    public static String asBoolean(String value) {

        String ret = "No";
        String valueUpper = value.toUpperCase();
        // Gives Yes for anything starting with Y in any case or equal to true ignoring case, so
        // "yes" and "TRUE" give Yes and "1" gives No; value must not be null.
        Boolean boolValue = valueUpper.startsWith("Y") || Boolean.parseBoolean(value);
        if (boolValue)
            ret = "Yes";
        return ret;
    }


    private static String formatDate(String strDate, String dateFormat) {

        SimpleDateFormat simpleDateFormat;
        try {
            simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
            Date date = simpleDateFormat.parse(strDate);
            simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
            strDate = simpleDateFormat.format(date);
            return strDate;
        } catch (Exception e) {
            ErrorLogger.log(e, "Error parsing date for read-only text view");
        }
        return strDate;
    }

}
