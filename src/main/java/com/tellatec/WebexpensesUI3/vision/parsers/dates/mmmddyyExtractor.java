/*
 * Builds a date from regex groups ordered month text, day, then two-digit year, reusing the
 * day-first pattern by reordering the pieces.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

public class mmmddyyExtractor extends DateExtractorBase
{
    /**
     * The pattern is day-first even though the input is month-first; convertImpl reorders the
     * groups to match it.
     */
    private final static SimpleDateFormat format = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);

    public mmmddyyExtractor(String formatDebugId, boolean isUSFormat, boolean isAmbiguousFormat)
    {
        super(formatDebugId,isUSFormat, isAmbiguousFormat);
    }

    @Override
    Date[] convertImpl(String inputString, Matcher groupMatcher)
    {
        format.setLenient(false);
        try
        {
            // Group 1 is the month and group 2 the day, so "jan", "05" and "14" are joined as
            // "05jan14". The two-digit year pivots relative to when the format was created.
            String sanitizedMonth = sanitiseMonthString(groupMatcher.group(1));
            return new Date[]{format.parse(groupMatcher.group(2) + sanitizedMonth + groupMatcher.group(3))};
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // The parse failure is only printed, so null is returned.
        return null;
    }
}
