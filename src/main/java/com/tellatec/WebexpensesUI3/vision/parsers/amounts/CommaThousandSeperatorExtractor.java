/*
 * Turns amounts written with comma thousands separators and a dot decimal point into a one-element
 * Float array, or null when the text cannot be parsed.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.amounts;

import java.util.regex.Matcher;

//Amount of the format 12,234.00
public class CommaThousandSeperatorExtractor extends AmountExtractorBase
{

    public CommaThousandSeperatorExtractor(String formatDebugId)
    {
        super(formatDebugId);
    }

    @Override
    Float[] convertImpl(String inputString, Matcher groupMatcher)
    {
        // Commas and spaces are stripped and the dot is kept as the decimal point, so "12,234.00"
        // becomes "12234.00" and parses as 12234.0.
        String converted_value_string = inputString.replace(",", "").replace(" ","");
        try
        {
            return new Float[]{Float.parseFloat(converted_value_string)};
        }
        catch (NumberFormatException x)
        {
            System.out.println("VisionAmountParser failed to parse " + inputString +" a amount");
            // A failed parse is logged and returns null rather than throwing, so callers must
            // check for null.
            return null;
        }
    }
}
