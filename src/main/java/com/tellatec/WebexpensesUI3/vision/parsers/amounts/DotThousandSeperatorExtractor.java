/*
 * Turns amounts written with dot thousands separators and a comma decimal point into a one-element
 * Float array, or null when parsing fails.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.amounts;

import java.util.regex.Matcher;

//Amount of the format 12.234,00
public class DotThousandSeperatorExtractor extends AmountExtractorBase
{

    public DotThousandSeperatorExtractor(String formatDebugId)
    {
        super(formatDebugId);
    }

    @Override
    Float[] convertImpl(String inputString, Matcher groupMatcher)
    {
        // Every dot is dropped before the comma becomes the decimal point, so "12.234,00" becomes
        // "12234.00"; spaces are kept, so "12 234,00" fails and returns null.
        String converted_value_string = inputString.replace(".", "").replace(",", ".");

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
