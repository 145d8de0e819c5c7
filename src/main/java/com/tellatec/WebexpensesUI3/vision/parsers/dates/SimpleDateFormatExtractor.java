/*
 * Parses a normalised date string with a strict SimpleDateFormat built from the given pattern,
 * returning a one-element Date array or null.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class SimpleDateFormatExtractor extends DateExtractorBase
{
    private final String formatString;
    private final SimpleDateFormat format;

    public SimpleDateFormatExtractor(String formatDebugId, String formatString, boolean isUSFormat, boolean isAmbiguousFormat)
    {
        super(formatDebugId,isUSFormat, isAmbiguousFormat);
        this.formatString=formatString;
        this.format = new SimpleDateFormat(formatString);
        // Strict parsing rejects out-of-range values such as "31/02/2014" instead of rolling them
        // into March.
        this.format.setLenient(false);
    }

    @Override
    Date[] convertImpl(String inputString, Matcher groupMatcher)
    {
        try
        {
            // convertImpl receives the text as convert normalised it, so the pattern's separators
            // must be slashes; DateFormat.parse ignores any text left after a successful match.
            return new Date[]{format.parse(inputString)};
        }
        catch (ParseException e)
        {
            System.out.println("Parse exception parsing " + inputString + " to format: " + formatString );
            e.printStackTrace();
            // On failure the error is logged with the pattern and null is returned.
            return null;
        }
    }
}
