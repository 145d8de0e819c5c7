/*
 * Defines the date conversion step. convert normalises the matched text to lowercase with slash
 * separators and then passes it, with the regex matcher, to the subclass's convertImpl. The
 * helpers turn month names into numbers and repair OCR misreadings of them. The two format flags
 * are only stored and exposed for callers.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.dates;

import java.util.Date;
import java.util.regex.Matcher;

public abstract class DateExtractorBase
{
    /**
     * Month abbreviations in calendar order; the array index is the value getMonthToInt returns,
     * so "jan" is 0 and "dec" is 11.
     */
    private static final String[] monthList = new String[]{"jan", "feb", "mar", "apr", "may", "jun", "jul",
            "aug", "sep", "oct", "nov", "dec"};


    private final boolean isUSFormat;
    private final boolean isAmbiguousFormat;
    private final String formatDebugId;

    public DateExtractorBase(String formatDebugId, boolean isUSFormat, boolean isAmbiguousFormat)
    {
        this.formatDebugId = formatDebugId;
        this.isUSFormat = isUSFormat;
        this.isAmbiguousFormat = isAmbiguousFormat;
    }

    /**
     * Each date is parsed from a single normalised form: the text is trimmed and lowercased, and
     * spaces, dots and dashes all become slashes.
     */
    public Date[] convert(String inputString, Matcher groupMatcher)
    {
        //Standardise it before parsing
        String preParsedString=inputString.trim().toLowerCase();
        preParsedString=preParsedString.replace(" ","/");
        preParsedString=preParsedString.replace(".","/");
        preParsedString=preParsedString.replace("-","/");
        // Collapses the double slashes that the replacements above create, so "12. 03. 2014"
        // becomes "12//03//2014" and then "12/03/2014". This is a single pass, so "///" only
        // shrinks to "//".
        preParsedString=preParsedString.replace("//","/");
        //TODO: How would the following patter match strings similar to this:
        // 06-April-2014

        Date[] result = convertImpl(preParsedString,groupMatcher);
        return result;

    }

    abstract Date[] convertImpl(String inputString, Matcher groupMatcher);


    //Utility functions
    //Converts the month to an integer representing the month
    Integer getMonthToInt(String datePiece)
    {
        // Null, blank, or at most two characters long gives null, because a month needs at least
        // three letters to match.
        if (datePiece == null || datePiece.trim().isEmpty() || datePiece.length() <= 2)
        {
            return null;
        }

        // Longer names are cut to three letters, so "April" becomes "apr" and returns 3.
        if (datePiece.length() != 3) datePiece = datePiece.substring(0, 3);
        datePiece = datePiece.toLowerCase();
        for (int j = 0; j < monthList.length; j++)
        {
            if (monthList[j].equals(datePiece))
            {
                return j;
            }
        }
        // Anything that matches no abbreviation, including an OCR misreading, returns null.
        return null;
    }

    //Ensures that the month strings are consistent with what the taggers can handle
    //This corrects some common OCR misreadings of month abbreviations, all for lowercase.
    String sanitiseMonthString(String preParsedString)
    {
        preParsedString=preParsedString.trim().toLowerCase();
        // A "3" read in place of "j" is replaced here; the lines that follow map other misread
        // forms, such as "fby" to "feb".
        preParsedString=preParsedString.replace("3an","jan");
        preParsedString=preParsedString.replace("3un","jun");
        preParsedString=preParsedString.replace("3ul","jul");

        preParsedString=preParsedString.replace("jnr","jan");
        preParsedString=preParsedString.replace("fby","feb");
        preParsedString=preParsedString.replace("fey","feb");
        preParsedString=preParsedString.replace("mch","mar");
        preParsedString=preParsedString.replace("jly","jul");
        preParsedString=preParsedString.replace("dmr","dec");

        // Cut to three letters after the replacements, so "january" becomes "jan".
        if (preParsedString.length()> 3 ) preParsedString=preParsedString.substring(0,3);
        return preParsedString;
    }

    public boolean isUSFormat()
    {
        return isUSFormat;
    }
    public boolean isAmbiguousFormat () {return isAmbiguousFormat;}
}
