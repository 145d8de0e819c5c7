/*
 * Defines the amount conversion step: convert hands the raw amount text and its regex matcher to
 * the subclass's convertImpl and returns that array unchanged.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.amounts;

import java.util.regex.Matcher;

public abstract class AmountExtractorBase
{
    private final String formatDebugId;


    public AmountExtractorBase(String formatDebugId)
    {
        this.formatDebugId=formatDebugId;
    }

    public Float[] convert(String inputString, Matcher groupMatcher)
    {
        Float[] result = convertImpl(inputString,groupMatcher);
        return result;

    }

    abstract Float[] convertImpl(String inputString, Matcher groupMatcher);
}
