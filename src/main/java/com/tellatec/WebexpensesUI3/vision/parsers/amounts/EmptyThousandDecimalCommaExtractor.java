/*
 * Turns amounts that have no thousands separator and a comma decimal point into a one-element
 * Float array, or null on failure.
 */
package com.tellatec.WebexpensesUI3.vision.parsers.amounts;

import java.util.regex.Matcher;

//Amount of the format 12234,00
public class EmptyThousandDecimalCommaExtractor extends AmountExtractorBase
{

    public EmptyThousandDecimalCommaExtractor(String formatDebugId)
    {
        super(formatDebugId);
    }

    @Override
    Float[] convertImpl(String inputString, Matcher groupMatcher)
    {
        // The comma becomes the decimal point and spaces are removed, so "12 234,00" becomes
        // "12234.00"; text with two commas, such as "1,234,56", becomes "1.234.56" and returns
        // null.
        String converted_value_string = inputString.replace(",", ".").replace(" ","");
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
