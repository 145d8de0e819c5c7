/*
 * Converts between strings, numbers, booleans and dates, giving a null result for null input or
 * text that cannot be converted rather than throwing. Dates are written and read in UTC with the
 * US locale.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConversionUtil {

    public static Double safeStringToDouble(String value) {
        Double returnDouble = Double.valueOf(0);
        if (value != null && !value.isEmpty()) {
            try {
                returnDouble = Double.parseDouble(value);
            } catch (NumberFormatException e) {
            }
        }
        return returnDouble;
    }

    /**
     * Parse errors are swallowed, so the caller cannot tell unparseable text from null input.
     * Empty text also gives null here.
     */
    public static Double toDouble(String value) {
        Double returnDouble = null;
        if (value != null) {
            try {
                returnDouble = Double.parseDouble(value);
            } catch (NumberFormatException e) {
            }
        }
        return returnDouble;
    }

    public static Long toLong(String value) {
        Long returnLong = null;
        if (value != null) {
            try {
                returnLong = Long.parseLong(value);
            } catch (NumberFormatException e) {
            }
        }
        return returnLong;
    }

    public static Integer toInteger(String value) {
        Integer returnInteger = null;
        if (value != null) {
            try {
                returnInteger = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return returnInteger;
    }

    /**
     * Matching ignores case, so "TRUE" gives true. Any other text, and null, gives false rather
     * than null.
     */
    public static Boolean toBoolean(String value) {
        return value != null && Boolean.parseBoolean(value);
    }

    public static String toString(Long value) {
        return value != null ? String.valueOf(value) : null;
    }

    public static String toString(Double value) {
        return toString(value, true);
    }

    /**
     * Rounding goes through NumberHandlerDao.roundToTwoDigits. With round false the plain Double
     * text is returned, for example "12.345".
     */
    public static String toString(Double value, boolean round) {
        if (value == null) return null;
        return round ? NumberHandlerDao.roundToTwoDigits(value) : String.valueOf(value);
    }

    public static String toString(Integer value) {
        return value != null ? String.valueOf(value) : null;
    }

    public static String toString(Boolean value) {
        return value != null ? String.valueOf(value) : null;
    }

    public static Long convertDateToLong(Date date) {
        return (date != null) ? date.getTime() : null;
    }

    /**
     * The digits "00:00:00" are not pattern letters, so they are printed literally and the time is
     * always shown as midnight. For example, 0L gives "Jan 01, 1970 00:00:00".
     */
    public static String convertLongToDateString(Long date) {
        if (date == null) return null;

        DateFormat utmFormat = new SimpleDateFormat("MMM dd, yyyy 00:00:00", Locale.US);
        utmFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utmFormat.format(new Date(date));
    }

    /**
     * DateFormat.parse ignores text after "MMM dd, yyyy", so the output of convertLongToDateString
     * parses back to UTC midnight of that day. Unparseable text gives null.
     */
    public static Date convertStringToDate(String date) {
        if (date != null && !date.isEmpty()) {
            try {
                DateFormat parser = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                return parser.parse(date);
            } catch (ParseException pe) {
            }
        }
        return null;
    }
}
