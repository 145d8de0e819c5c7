/*
 * Builds a date from regex groups holding day, month text and four-digit year, after repairing OCR
 * misreadings in the month.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

public class ddmmmyyyyExtractor extends DateExtractorBase
{
    /**
     * A single static format is shared by every instance; leniency is turned off on each call so
     * impossible days are rejected.
     */
    private final static SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);

    public ddmmmyyyyExtractor(String formatDebugId, boolean isUSFormat, boolean isAmbiguousFormat)
    {
        super(formatDebugId,isUSFormat, isAmbiguousFormat);
    }

    @Override
    Date[] convertImpl(String inputString, Matcher groupMatcher)
    {
        format.setLenient(false);
        try
        {
            String sanitizedMonth = sanitiseMonthString(groupMatcher.group(2));
            // Groups 1, 2 and 3 hold day, month and year; "05", "fby" and "2014" become
            // "05feb2014", which parses strictly in English month names.
            return new Date[]{format.parse(groupMatcher.group(1) + sanitizedMonth + groupMatcher.group(3))};
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Reached only after a parse failure has been printed, so null is returned.
        return null;
    }
}
