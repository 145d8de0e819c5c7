package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * set time to midnight (12 AM) on given date in UTC time zone
     */
    public static Date dateToUTCMidnight(Date date) {
        String strDate = new SimpleDateFormat("yyyy.MM.dd").format(date);
        String[] dateComponents = strDate.split("\\.");
        if (dateComponents.length == 3) {
            Calendar calendar = Calendar.getInstance();
            // Clearing resets every field, including milliseconds, so the result falls exactly on
            // midnight.
            calendar.clear();
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The month is reduced by one because Calendar months start at 0.
            calendar.set(Integer.parseInt(dateComponents[0]), Integer.parseInt(dateComponents[1]) - 1, Integer.parseInt(dateComponents[2]), 0, 0);
            date = calendar.getTime();
        }
        return date;
    }

    /**
     * parse the given date string and return it like "Jun 10 2016" or "10 Jun 2016", or "" if it can't be parsed
     */
    public static String getListDateFormat(String strDate, String dateFormat) {
        try {
            // hh is the 12-hour field, and parsing uses the device time zone. A parse failure is
            // logged and returns "".
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss", Locale.US);
            Date date = sdf.parse(strDate);
            return getListDateFormat(date, dateFormat);

        } catch (ParseException e) {
            ErrorLogger.log(e, "List date parse error");
        }
        return "";
    }

    /**
     * return date like "10 Jun 2016" if the format starts with the day and "Jun 10 2016" otherwise
     */
    public static String getListDateFormat(Date date, String dateFormat) {
        // Only whether the format starts with "dd", ignoring case, matters. Month names follow the
        // default locale.
        dateFormat = dateFormat.toLowerCase();

        String simpleDateFormat;

        simpleDateFormat = dateFormat.startsWith("dd") ? "dd MMM yyyy" : "MMM dd yyyy";
        return new SimpleDateFormat(simpleDateFormat).format(date);
    }

    public static String getCompanyDateFormat(Date date, String dateFormat) {
        // Locale.US keeps month names in English whatever the device locale.
        return new SimpleDateFormat(dateFormat, Locale.US).format(date);
    }
}
