/*
 * Formats doubles and numeric strings as fixed-decimal text, and parses loosely typed money
 * strings back into doubles, all through static methods on a holder that cannot be instantiated.
 * String inputs are trimmed and stripped of commas before Double parsing, then passed to the
 * Double overloads. Those overloads build a UK-locale formatter on each call, so '.' is the
 * decimal separator. The formatters differ in rounding mode and grouping: the pattern-based ones
 * use DecimalFormat's default half-even rounding with no grouping, while some NumberFormat-based
 * ones keep thousands separators. Null Double arguments yield null.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberHandlerDao {

    private NumberHandlerDao() {
    }

    /**
     * Exactly two fraction digits with half-even rounding; e.g. 1234.5 gives "1234.50" and 3.14159
     * gives "3.14".
     */
    public static String roundToTwoDigits(Double doubleObj) {
        return roundToPattern(doubleObj, "0.00");
    }

    /**
     * Two to seven fraction digits: 1.5 gives "1.50" and 1.123456789 gives "1.1234568".
     */
    public static String roundToSevenDigits(Double doubleObj) {
        return roundToPattern(doubleObj, "0.00#####");
    }

    /**
     * pattern must be valid DecimalFormat syntax; an invalid pattern makes applyPattern throw
     * IllegalArgumentException.
     */
    public static String roundToPattern(Double doubleObj, String pattern) {

        if (doubleObj == null){
            return null;
        }
        // The UK locale fixes '.' as the decimal separator whatever the device locale is.
        NumberFormat twoDecimalDotsFormatter = DecimalFormat.getInstance(Locale.UK);
        ((DecimalFormat) twoDecimalDotsFormatter).applyPattern(pattern);
        String finalString = twoDecimalDotsFormatter.format(doubleObj);

        return finalString;
    }

    public static String roundToTwoDigits(String value) {

        // Blank input yields null; a value like "1,234.567" becomes "1234.567" and formats as
        // "1234.57". Text that is still not numeric after the commas are removed throws
        // NumberFormatException to the caller.
        if (value == null || value.trim().length() <= 0) {
            return null;
        }
        String newValueStr = value.trim();
        newValueStr = newValueStr.replace(",", "");
        // A string made only of commas, such as ",", is empty at this point and also yields null.
        if (newValueStr.equals("")){
            return  null;
        }
        Double doubleObj = Double.parseDouble(newValueStr);
        return roundToTwoDigits(doubleObj);
    }

    /**
     * Same cleaning as roundToTwoDigits(String), but the result is rounded half-down.
     */
    public static String roundHalfDownToTwoDecimalPlaces(String value){
        if (value == null || value.trim().length() <= 0) {
            return null;
        }
        String newValueStr = value.trim();
        newValueStr = newValueStr.replace(",", "");
        if (newValueStr.equals("")){
            return  null;
        }
        Double doubleObj = Double.parseDouble(newValueStr);
        return roundHalfDownToTwoDecimalPlaces(doubleObj);
    }

    public static String roundHalfDownToTwoDecimalPlaces(Double doubleObj) {

        if (doubleObj == null){
            return null;
        }
        // Grouping is off and there are exactly two digits; HALF_DOWN works on the exact binary
        // value, so 2.125 (exactly representable) gives "2.12" while 2.126 gives "2.13".
        NumberFormat formatter = NumberFormat.getInstance(Locale.UK);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setGroupingUsed(false);
        formatter.setRoundingMode(RoundingMode.HALF_DOWN);
        String finalString = formatter.format(doubleObj);

        return finalString;
    }

    public static String roundHalfDownToFourDecimalPlaces(Double doubleObj) {

        if (doubleObj == null){
            return null;
        }
        // Grouping is left on here, so 12345.5 gives "12,345.5000".
        NumberFormat formatter = NumberFormat.getInstance(Locale.UK);
        formatter.setMaximumFractionDigits(4);
        formatter.setMinimumFractionDigits(4);
        formatter.setRoundingMode(RoundingMode.HALF_DOWN);
        return formatter.format(doubleObj);
    }

    public static String roundHalfUpToTwoDecimalPlaces(Double doubleObj) {

        if (doubleObj == null){
            return null;
        }
        // Grouping stays on: 1234.5 gives "1,234.50", and 2.125 gives "2.13".
        NumberFormat formatter = NumberFormat.getInstance(Locale.UK);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        return formatter.format(doubleObj);
    }

    public static String formatNumberToTwoDecimalPlaces(Double doubleObj) {

        if (doubleObj == null){
            return null;
        }
        // BigDecimal(double) takes the exact binary value, so rounding happens on that value:
        // 2.125 becomes 2.13, and the formatter below then prints it with exactly two digits and
        // no grouping.
        BigDecimal deci = new BigDecimal(doubleObj);
        deci = deci.setScale(2,RoundingMode.HALF_UP);
        double newVal = deci.doubleValue();
        doubleObj = newVal;
        NumberFormat formatter = NumberFormat.getInstance(Locale.UK);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setGroupingUsed(false);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        String finalString = formatter.format(doubleObj);

        return finalString;
    }

    /**
     * Rounds half-up by scaling: round(1.2345, 2) multiplies to 123.45, rounds to 123 and divides
     * back to 1.23. Negative places throw IllegalArgumentException; for places above 18 the long
     * cast caps the factor at Long.MAX_VALUE.
     */
    public static double round(double value, int places) {

        if (places < 0) {
            throw new IllegalArgumentException();
        }
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Returns text with exactly noOfDecimalPlaces digits, rounded half-even; negative places give
     * "". Null, empty or unparsable input is formatted as zero, so ("abc", 3) gives "0.000".
     */
    public static String stringToDecimalPlacesString(String doubleString, int noOfDecimalPlaces) {

        if (noOfDecimalPlaces < 0) {

            return "";
        }

        if (doubleString == null || doubleString.isEmpty()) {

            doubleString = "0";
            return stringToDecimalPlacesString(doubleString, noOfDecimalPlaces);
        } else {

            StringBuilder doubleBuilder;
            String findersFeePatternSkeleton = "0";

            // With zero places the pattern stays "0" and no decimal point is printed; two places
            // builds "0.00".
            if (noOfDecimalPlaces > 0) {

                findersFeePatternSkeleton = findersFeePatternSkeleton + ".";
            }
            doubleBuilder = new StringBuilder(findersFeePatternSkeleton);
            for (int i = 0; i < noOfDecimalPlaces; i++) {

                doubleBuilder.append("0");
            }
            NumberFormat twoDecimalDotsFormatter = DecimalFormat.getInstance(Locale.UK);
            ((DecimalFormat) twoDecimalDotsFormatter).applyPattern(doubleBuilder.toString());
            try {
                // Double.parseDouble rejects commas, so "1,234" takes the catch branch and yields
                // zero.
                Double doubleToTwoDecimalPlaces = Double.parseDouble(doubleString);
                String decimalStringToDecimalPlaces;
                decimalStringToDecimalPlaces = twoDecimalDotsFormatter.format(doubleToTwoDecimalPlaces);

                return decimalStringToDecimalPlaces;
            } catch (NumberFormatException np) {
                doubleString = "0";
                return stringToDecimalPlacesString(doubleString, noOfDecimalPlaces);
            }
        }
    }

    /**
     * Parses a money string, returning the given default when the input is blank or parsing fails
     * (the exception is logged). Commas are removed, and when a second '.' appears the text is cut
     * after the first dot to at most two fraction digits.
     */
    public static Double safeMoneyStringToDouble(String doubleString, Double value){
        try {
            String clippedDoubleStringNumber = null;
            if (doubleString != null && doubleString.trim().length() > 0){
                clippedDoubleStringNumber = doubleString.trim();
            }
            else {
                return value;
            }
            if (clippedDoubleStringNumber.contains(",")){
                clippedDoubleStringNumber = clippedDoubleStringNumber.replace(",","");
            }
            int firstDotCharacterPosition = clippedDoubleStringNumber.indexOf('.');
            int lastDotCharacterPosition = clippedDoubleStringNumber.lastIndexOf('.');
            if (firstDotCharacterPosition != lastDotCharacterPosition) {
                // positionOfSecondDot ends up as the index of the second dot in the full string,
                // so numberOfDecimalPlaces is one more than the digit count between the dots. E.g.
                // "12.345.6" has dots at 2 and 6, so 4 ≥ 3 and the text becomes "12.34"; "1.2.3"
                // gives 2 and becomes "1.20"; "5.." gives 1 and becomes "5.00".
                String string = clippedDoubleStringNumber.substring(firstDotCharacterPosition + 1);
                int positionOfSecondDot = string.indexOf('.');
                positionOfSecondDot += firstDotCharacterPosition + 1;
                int numberOfDecimalPlaces = positionOfSecondDot - firstDotCharacterPosition;
                if ( numberOfDecimalPlaces >= 3){
                    clippedDoubleStringNumber = clippedDoubleStringNumber.substring(0, firstDotCharacterPosition + 3);
                }
                else if ( numberOfDecimalPlaces >= 2) {
                    clippedDoubleStringNumber = clippedDoubleStringNumber.substring(0, firstDotCharacterPosition + 2);
                    clippedDoubleStringNumber += "0";
                }
                else {
                    clippedDoubleStringNumber = clippedDoubleStringNumber.substring(0, firstDotCharacterPosition);
                    clippedDoubleStringNumber += ".00" ;
                }
            }
            // Pads "7" to "7.00" and "7." to "7.00"; Double.valueOf would accept both anyway, so
            // the padding does not change the parsed value.
            if (firstDotCharacterPosition == -1){
                clippedDoubleStringNumber += ".00";
            }
            else if ( firstDotCharacterPosition == clippedDoubleStringNumber.length() - 1){
                clippedDoubleStringNumber += "00";
            }

            value = Double.valueOf(clippedDoubleStringNumber);
        }
        catch (Exception e){
            ErrorLogger.log(e, "Claim items list date parse error");

        }
        return value;
    }
}
