/*
 * Turns amounts that have no thousands separator and a dot decimal point into a one-element Float
 * array, or null on failure.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.amounts;

import java.util.regex.Matcher;

//Amount of the format 12234.00
public class EmptyThousandDecimalDotExtractor extends AmountExtractorBase
{

    public EmptyThousandDecimalDotExtractor(String formatDebugId)
    {
        super(formatDebugId);
    }

    @Override
    Float[] convertImpl(String inputString, Matcher groupMatcher)
    {
        // Only spaces are removed, so "12 234.00" parses as 12234.0, while any comma makes
        // Float.parseFloat throw and the method return null.
        String converted_value_string = inputString.replace(" ","");
        try
        {
            return new Float[]{Float.parseFloat(converted_value_string)};
        }
        catch (NumberFormatException x)
        {
            System.out.println("VisionAmountParser failed to parse " + inputString +" a amount");
            return null;
        }
    }
}
