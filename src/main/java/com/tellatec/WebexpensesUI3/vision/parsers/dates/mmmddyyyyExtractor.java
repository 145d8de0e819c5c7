/*
 * Builds a date from regex groups ordered month text, day, then four-digit year, reordering them
 * into the day-first pattern.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

public class mmmddyyyyExtractor extends DateExtractorBase
{
    /**
     * This shared static format is day-first; leniency is reset to false on each call before
     * parsing.
     */
    private final static SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);

    public mmmddyyyyExtractor(String formatDebugId, boolean isUSFormat, boolean isAmbiguousFormat)
    {
        super(formatDebugId,isUSFormat, isAmbiguousFormat);
    }

    @Override
    Date[] convertImpl(String inputString, Matcher groupMatcher)
    {
        format.setLenient(false);
        try
        {
            String sanitizedMonth = sanitiseMonthString(groupMatcher.group(1));
            //Add a 0 if only a single digit
            String day = (groupMatcher.group(2).length()==1 ? "0" :"") + groupMatcher.group(2);
            return new Date[]{format.parse(day + sanitizedMonth + groupMatcher.group(3))};
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // The parse failure is only printed, so null is returned.
        return null;
    }
}
