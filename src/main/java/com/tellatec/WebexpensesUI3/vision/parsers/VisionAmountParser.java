package com.tellatec.WebexpensesUI3.vision.parsers;

import android.util.Log;

import com.tellatec.WebexpensesUI3.vision.VisionParagraphBox;
import com.tellatec.WebexpensesUI3.vision.parsers.amounts.AmountExtractorBase;
import com.tellatec.WebexpensesUI3.vision.parsers.amounts.CommaThousandSeperatorExtractor;
import com.tellatec.WebexpensesUI3.vision.parsers.amounts.DotThousandSeperatorExtractor;
import com.tellatec.WebexpensesUI3.vision.parsers.amounts.EmptyThousandDecimalCommaExtractor;
import com.tellatec.WebexpensesUI3.vision.parsers.amounts.EmptyThousandDecimalDotExtractor;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableAmountValue;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableValueBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisionAmountParser extends VisionParserBase<Float, VisionSelectableAmountValue> {

  /**
   * These characters are stripped from each matched amount before conversion. They also fill the
   * optional class after a minus sign in every pattern.
   */
  final private static Character[] currencySymbols = {'$', '£', 'ƒ', '¥', '₱', '₩', '₽','e', 'E', 'L', 'f', 'F', '['};

  /**
   * Shared by all instances. parseImpl reads it without a null check, so initPatterns must run
   * first.
   */
  private static Map<Pattern, AmountExtractorBase> amountPatterns;

  @Override
  protected List<VisionSelectableAmountValue> parseImpl(String text, VisionParagraphBox caller, float scaleWidth, float scaleHeight) {

    List<VisionSelectableAmountValue> tempResults = new ArrayList<>();

    // HashMap iteration order is unspecified, so the patterns are not tried in the order they were
    // added. A match from each pattern is converted separately and kept only if isUniqueValue
    // returns true.
    for (Pattern pattern : amountPatterns.keySet()) {
      Matcher matcher = pattern.matcher(text);
      while (matcher.find()) {
        String matchedValue = matcher.group();
        for (Character symbol : currencySymbols) {
          matchedValue  = matchedValue.replace(symbol.toString(), "");
        }
        AmountExtractorBase extractor = amountPatterns.get(pattern);
        // The extractor also gets the matcher so it can read capture groups. A null array means
        // nothing usable was found.
        Float[] amounts = extractor.convert(matchedValue, matcher);
        if (amounts != null) {
          for (Float amount : amounts) {
            VisionSelectableAmountValue value = new VisionSelectableAmountValue(caller, amount);
            // Null entries in the array are dropped here, after their value object has already
            // been built.
            if (amount != null) {
              if (super.isUniqueValue(value))
                tempResults.add(value);
            }
          }
        }
      }
    }
    return tempResults;
  }

  @Override
  protected void initPatterns() {
    // The symbols go inside a regex character class, where '[' must be escaped; none of the others
    // need it there.
    StringBuilder currencySymbolsBuilder = new StringBuilder();
    for (Character ch : currencySymbols) {
      if (ch.equals('[')) {
        currencySymbolsBuilder.append('\\');
      }
      currencySymbolsBuilder.append(ch);
    }

    amountPatterns = new HashMap<>();
    // Pattern 1: comma thousands and dot decimal, e.g. 1,234.56 or "12. 50" (one space allowed
    // after the dot). Every pattern needs a decimal part, so a bare "12" never matches. The
    // lookarounds stop a match inside a longer run of digits, letters or listed punctuation; an
    // adjacent currency code is allowed.
    amountPatterns.put(Pattern.compile(
            "(?<=[^0-9\\.\\,\\:\\#\\(\\/a-zA-Z]" +
                    "|GBP|EUR|USD|CAD|NZD|AUD|^)" +             //start of text or some previous character the number does not lie on the char
                    "(-[" + currencySymbolsBuilder.toString() + "]?)?" +
                    "([0-9]{1,3})(\\,[0-9][0-9][0-9])*(" +
                    "\\.(\\ )?[0-9]+)" +
                    "(?=[^0-9\\.\\,\\:\\#\\%\\)\\/a-zA-Z]" +
                    "|GBP|USD|EUR|CAD|NZD|AUD|$)" +              // end of the line or some character not on the number
                    "(?! %)"                                      // not followed by %
    ), new CommaThousandSeperatorExtractor("1 - amountPatternThousandSeparatorComma"));

    // Pattern 2: dot thousands and comma decimal, e.g. 1.234,56.
    amountPatterns.put(Pattern.compile(
            "(?<=[^0-9\\.\\,\\:\\#\\(\\/a-zA-Z]" +
                    "|GBP|EUR|USD|CAD|NZD|AUD|^)" +             //start of text or some previous character the number does not lie on the char
                    "(-[" + currencySymbolsBuilder.toString() + "]?)?" +
                    "([0-9]{1,3})(\\.[0-9][0-9][0-9])*(" +
                    "\\,[0-9]+)" +
                    "(?=[^0-9\\.\\,\\:\\#\\%\\)\\/a-zA-Z]" +
                    "|GBP|USD|EUR|CAD|NZD|AUD|$)" +              // end of the line or some character not on the number
                    "(?! %)"                                      // not followed by %
    ), new DotThousandSeperatorExtractor ("2 - amountPatternThousandSeparatorFullStop"));

    // Pattern 3: at least one space-separated thousands group and a comma decimal, e.g. 1 234,56.
    amountPatterns.put(Pattern.compile(
            "(?<=[^0-9\\.\\,\\:\\#\\(\\/a-zA-Z]" +
                    "|GBP|EUR|USD|CAD|NZD|AUD|^)" +             //start of text or some previous character the number does not lie on the char
                    "(-[" + currencySymbolsBuilder.toString() + "]?)?" +
                    "([0-9]{1,3})(\\ [0-9][0-9][0-9])+(" +
                    "\\,[0-9]+)" +
                    "(?=[^0-9\\.\\,\\:\\#\\%\\)\\/a-zA-Z]" +
                    "|GBP|USD|EUR|CAD|NZD|AUD|$)" +              // end of the line or some character not on the number
                    "(?! %)"                                      // not followed by %
    ), new EmptyThousandDecimalCommaExtractor("3 - amountPatternThousandSeparatorSpace"));

    // Pattern 4: four or more digits, no separator, dot decimal, e.g. 1234.56. Shorter integer
    // parts such as 12.50 are left to pattern 1.
    amountPatterns.put(Pattern.compile(
            "(?<=[^0-9\\.\\,\\:\\#\\(\\/a-zA-Z]" +
                    "|GBP|EUR|USD|CAD|NZD|AUD|^)" +             //start of text or some previous character the number does not lie on the char
                    "(-[" + currencySymbolsBuilder.toString() + "]?)?" +
                    "([0-9]{4,})(\\.[0-9]+)" +
                    "(?=[^0-9\\.\\,\\:\\#\\%\\)\\/a-zA-Z]" +
                    "|GBP|USD|EUR|CAD|NZD|AUD|$)" +              // end of the line or some character not on the number
                    "(?! %)"                                      // not followed by %
    ), new EmptyThousandDecimalDotExtractor("4 - amountPatternThousandSeparatorEmptyDecimalIsFullStop"));

    // Pattern 5: like pattern 4 with a comma decimal, e.g. 1234,56.
    amountPatterns.put(Pattern.compile(
            "(?<=[^0-9\\.\\,\\:\\#\\(\\/a-zA-Z]" +
                    "|GBP|EUR|USD|CAD|NZD|AUD|^)" +             //start of text or some previous character the number does not lie on the char
                    "(-[" + currencySymbolsBuilder.toString() + "]?)?" +
                    "([0-9]{4,})(\\,[0-9]+)" +
                    "(?=[^0-9\\.\\,\\:\\#\\%\\)\\/a-zA-Z]" +
                    "|GBP|USD|EUR|CAD|NZD|AUD|$)" +              // end of the line or some character not on the number
                    "(?! %)"                                      // not followed by %
    ), new EmptyThousandDecimalCommaExtractor("5 - amountPatternThousandSeparatorEmptyDecimalIsComma"));
  }

  @Override
  public String parsedResultsToString(VisionSelectableValueBase<Float> visionSelectableValueBase) {
    // Returns null for a missing value. Locale.UK fixes the decimal mark as a dot, e.g. 12.5f
    // gives "12.50".
    String output = null;
    if (visionSelectableValueBase != null && visionSelectableValueBase.getValue() != null)
      output = String.format(Locale.UK,"%.2f", visionSelectableValueBase.getValue());
    return output;
  }

  @Override
  public VisionSelectableAmountValue stringToParsedResult(String text) {
    // Empty, blank or unparsable text yields an amount of 0, never null. Float.parseFloat needs a
    // dot decimal, so "12,50" gives 0.
    VisionSelectableAmountValue amount = new VisionSelectableAmountValue((float) 0);

    if (text != null && !text.trim().isEmpty()) {
      try {
        amount = new VisionSelectableAmountValue(Float.parseFloat(text));
      } catch (NumberFormatException e) {
        Log.e("VisionAmountParser", "stringToParsedResultType " + e.getMessage());
      }
    }
    return amount;
  }
}
