package com.tellatec.WebexpensesUI3.vision.parsers;

import android.util.Log;

import com.tellatec.WebexpensesUI3.vision.VisionParagraphBox;
import com.tellatec.WebexpensesUI3.vision.parsers.dates.DateExtractorBase;
import com.tellatec.WebexpensesUI3.vision.parsers.dates.SimpleDateFormatExtractor;
import com.tellatec.WebexpensesUI3.vision.parsers.dates.ddmmmyyExtractor;
import com.tellatec.WebexpensesUI3.vision.parsers.dates.ddmmmyyyyExtractor;
import com.tellatec.WebexpensesUI3.vision.parsers.dates.mmmddyyExtractor;
import com.tellatec.WebexpensesUI3.vision.parsers.dates.mmmddyyyyExtractor;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableDateValue;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableValueBase;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisionDateParser extends VisionParserBase<Date, VisionSelectableDateValue> {

  /**
   * One default-locale MEDIUM formatter is used for both display and parsing, so a string
   * round-trips only under the same locale.
   */
  private static DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
  private static Map<Pattern, DateExtractorBase> datePatterns;
  /**
   * Filled on first use by getIsSystemUsFormat; null means not yet computed.
   */
  private static Boolean isSystemUsFormat = null;

  protected List<VisionSelectableDateValue> parseImpl(String text, VisionParagraphBox caller, float scaleWidth, float scaleHeight) {
    final List<VisionSelectableDateValue> tempResults = new ArrayList<>();
    final Calendar calTodaysDate = Calendar.getInstance();

    for (Pattern pattern : datePatterns.keySet()) {
      // Newlines become spaces so month-name dates can cross a line break, e.g. "13 jan\n2018".
      // Only the first pass changes the text.
      text = text.replace("\n", " ");
      Matcher matcher = pattern.matcher(text);
      while (matcher.find()) {
        String matchedValue = matcher.group();
        DateExtractorBase extractor = datePatterns.get(pattern);

        Date[] dates = extractor.convert(matchedValue, matcher);
        if (dates != null && dates.length > 0) {
          for (Date documentDate : dates) {
            if (documentDate == null) continue;
            Calendar calDocument = Calendar.getInstance();
            calDocument.setTime(documentDate);
            // Whole days from now, truncated toward zero. The current time of day counts, so a
            // date that is earlier today gives 0 and is not marked past; yesterday at midnight is
            // -39 hours, which gives -1.
            long dateDiff = (calDocument.getTimeInMillis()  - calTodaysDate.getTimeInMillis()) / (1000 * 60 * 60 * 24);
            // Ambiguous numeric dates are kept only if the day cannot be a month or the
            // extractor's order matches the device. E.g. 05/03/2018 is kept from the day-first
            // extractor on a day-first device and from the month-first one on a month-first
            // device.
            if (!extractor.isAmbiguousFormat()
                    || documentDate.getDate() >= 13        //a day above 12 cannot be a month, so the format does not matter
                    || getIsSystemUsFormat() == extractor.isUSFormat()) {
              VisionSelectableDateValue date = new VisionSelectableDateValue(caller, documentDate);
              date.setPast(dateDiff < 0);
              date.setDateDiff(Math.abs(dateDiff));
              // The bounds are exclusive, so dateDiff runs from -1824 to 364. Dates outside are
              // never passed to isUniqueValue.
              if (dateDiff < 365 && dateDiff > -5 * 365) {  //limit the matched date to be within the the last five years and within the next year
                if (super.isUniqueValue(date))
                  tempResults.add(date);
              }
            }
          }
        }
      }
    }
    return tempResults;
  }

  @Override
  protected void initPatterns() {
    datePatterns = new HashMap<>();
    // Each numeric form is added in a day-first and a month-first version that match the same
    // digits. parseImpl picks between them using isAmbiguousFormat and isUSFormat.
    datePatterns.put(Pattern.compile("(?<=[^0-9]|^)" +            //start of the text or another character
                    "(0[1-9]|[12][0-9]|3[01])[-/.]" +             // dd/mm
                    "(0[1-9]|1[012])[-/.]" +
                    "((19|20)\\d\\d)" +                           // yyyy where yy = 19 or 20 in the range '00' to '99'
                    "(?=[^0-9]|$)",                               // end of line or another character
            Pattern.MULTILINE), new SimpleDateFormatExtractor("1: dd/mm/yyyy 13/01/2018 13.01.2018 13-01-2018", "dd/MM/yyyy", false, true));

    datePatterns.put(Pattern.compile("(?<=[^0-9]|^)" +            //start of the text or another character
                    "(0[1-9]|1[012])[-/.]" +                      //for mm/dd/yyyy
                    "(0[1-9]|[12][0-9]|3[01])[-/.]" +
                    "((19|20)\\d\\d)" +                           // yyyy where yy = 19 or 20 in the range '00' to '99'
                    "(?=[^0-9]|$)",                               // end of line or another character
            Pattern.MULTILINE), new SimpleDateFormatExtractor("2: mm/dd/yyyy 01/13/2018 01.13.2018 01-13-2018", "MM/dd/yyyy", true, true));

    // Two-digit year; one space is allowed before it, e.g. "13/01/ 18".
    datePatterns.put(Pattern.compile("(?<=[^0-9]|^)" +            //start of the text or another character
                    "(0[1-9]|[12][0-9]|3[01])[-/.]" +             // dd/mm/yy
                    "(0[1-9]|1[012])[-/.]" +
                    "[ ]?(\\d\\d)" +                              // yy where yy = in the range '00' to '99'
                    "(?=[^0-9]|$)",                               // end of line or another character
            Pattern.MULTILINE), new SimpleDateFormatExtractor("3: dd/mm/yy 13/01/18 13.01.18 13-01-18", "dd/MM/yy", false, true));

    datePatterns.put(Pattern.compile("(?<=[^0-9]|^)" +            //start of the text or another character
                    "(0[1-9]|1[012])[-/.]" +                      // mm/dd/yy
                    "(0[1-9]|[12][0-9]|3[01])[-/.]" +
                    "[ ]?(\\d\\d)" +                              // yy where yy = in the range '00' to '99'
                    "(?=[^0-9]|$)",                               // end of line or another character
            Pattern.MULTILINE), new SimpleDateFormatExtractor("4: mm/dd/yy 01/13/18 01.13.18 01-13-18", "MM/dd/yy", true, true));

    // Patterns 5-8 accept one-digit day and month, so a date such as 12/11/2018 matches both
    // pattern 2 and pattern 5. isUniqueValue decides whether the second match is kept.
    datePatterns.put(Pattern.compile("((?<=[^0-9])|^)" +          //precededed by a char that's not a digit or the start of a line
                    "([1-9]|1[012])[-/.]" +                       //2 or 1 digit date
                    "([1-9]|[12][0-9]|3[01])[-/.]" +
                    "((19|20)\\d\\d)" +                           // 19 or 20 for yy
                    "((?=[^0-9])|$)",                             // end of line or another character
            Pattern.MULTILINE), new SimpleDateFormatExtractor("5: M/D/YYYY 1/13/2018 1.13.2018 1-13-2018", "MM/dd/yyyy", true, true));

    datePatterns.put(Pattern.compile("((?<=[^0-9])|^)" +          //precededed by a char that's not a digit or the start of a line
                    "([1-9]|[12][0-9]|3[01])[-/.]" +
                    "([1-9]|1[012])[-/.]" +
                    "((19|20)\\d\\d)" +                           // 19 or 20 for yy
                    "((?=[^0-9])|$)",                             // end of line or another character
            Pattern.MULTILINE), new SimpleDateFormatExtractor("6: D/M/YYYY 13/1/2018 13.01.2018 13-1-2018", "dd/MM/yyyy", false, true));

    datePatterns.put(Pattern.compile("((?<=[^0-9])|^)" +          //precededed by a char that's not a digit or the start of a line
                    "([1-9]|[12][0-9]|3[01])[-/.]" +
                    "([1-9]|1[012])[-/.]" +
                    "(\\d\\d)" +                                  // yy where yy = in the range '00' to '99'
                    "((?=[^0-9])|$)",                             // end of line or another character
            Pattern.MULTILINE), new SimpleDateFormatExtractor("7: 13/1/18 13.01.18 13-1-18", "d/M/yy", false, true));

    datePatterns.put(Pattern.compile("((?<=[^0-9])|^)" +          //precededed by a char that's not a digit or the start of a line
                    "([1-9]|1[012])[-/.]" +
                    "([1-9]|[12][0-9]|3[01])[-/.]" +
                    "(\\d\\d)" +                                  // yy where yy = in the range '00' to '99'
                    "((?=[^0-9])|$)",                             // end of line or another character
            Pattern.MULTILINE), new SimpleDateFormatExtractor("8: 1/13/18 1.13.18 1-13-18", "M/d/yy", true, true));

    // Alternation tries "jan" before "january"; when "uary" would be left before the year,
    // backtracking takes the longer name. Month-name patterns are not flagged ambiguous, so the
    // device locale never filters them.
    datePatterns.put(Pattern.compile("(?<=[^0-9]|^)" +            //start of the text
                    "(0?[1-9]|[12][0-9]|3[01])" +                  //day
                    "(?:st|nd|rd|th)?" +
                    "[-/. ]{0,1}" +
                    "(jan|january|3an|3anuary|feb|february|mar|march|apr|april|may|jun|june|3un|3une|jul|july|3ul|3uly|aug|august|sep|september|oct|october|nov|november|dec|december|jnr|fby|fey|mch|jly|dmr)" +     // month
                    "(?:[-/.' ]|' ){0,1}" +
                    "((19|20)\\d\\d)" +                         //yyyy
                    "(?=[^0-9]|$)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE), new ddmmmyyyyExtractor("9: dd/mmm/yyyy or ddmmmyyyy 13 jan 2018 13.jan.2018 13/jan/2018 13th jan 2018", false, false));

    datePatterns.put(Pattern.compile("(?<=[^0-9]|^)" +           //start of the text
                  "([1-9]|0[1-9]|[12][0-9]|3[01])" +                 //day with or without 0 as the digit
                  "(?:st|nd|rd|th)?" +
                  "[-/. ]{0,1}" +
                  "(jan|january|3an|3anuary|feb|february|mar|march|apr|april|may|jun|june|3un|3une|jul|july|3ul|3uly|aug|august|sep|september|oct|october|nov|november|dec|december|jnr|fby|fey|mch|jly|dmr)" +     // month
                  "(?:[-/. ]|' ){0,1}" +
                  "(\\d\\d)" +                                        //yy
                  "(?=[^0-9]|$)",
          Pattern.CASE_INSENSITIVE | Pattern.MULTILINE), new ddmmmyyExtractor("10: dd/mmmm/yy or ddmmmyy 13 jan 18 13.jan.18 13/jan/18 13th jan 18", false, false));

    // Year-first order cannot swap day and month, so it is not flagged ambiguous.
    datePatterns.put(Pattern.compile("((?<=[^0-9])|^)" +  //start of the text
                "((19|20)\\d\\d)" +                         //yyyy
                "[-/. ]" +
                "(0[1-9]|1[012])" +                         //mm
                "[-/. ]" +
                "(0[1-9]|[12][0-9]|3[01])" +                //dd
                "((?=[^0-9])|$)",
        Pattern.MULTILINE), new SimpleDateFormatExtractor("11: YYYYMMDD 2018/01/13 2018-01-13 2018.01.13", "yyyy/MM/dd", false, false));

    datePatterns.put(Pattern.compile("(?<=[^0-9]|^)" +            //start of the text
                    "(jan|january|3an|3anuary|feb|february|mar|march|apr|april|may|jun|june|3un|3une|jul|july|3ul|3uly|aug|august|sep|september|oct|october|nov|november|dec|december|jnr|fby|fey|mch|jly|dmr)" + // mmmm
                    "[-/. ]{0,1}" +
                    "(0[1-9]|[12][0-9]|3[01])" +                     // dd
                    "(?:[-/., ]|, ){0,1}" +
                    "((19|20)\\d\\d)" +                              //yyyy
                    "(?=[^0-9]|$)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE), new mmmddyyyyExtractor("12: mmm/dd/yyyy jan 01 2013 jan.01.2013 jan/01/2013", false, false));

    datePatterns.put(Pattern.compile("(?<=[^0-9]|^)" +            //start of the text
                    "(jan|january|3an|3anuary|feb|february|mar|march|apr|april|may|jun|june|3un|3une|jul|july|3ul|3uly|aug|august|sep|september|oct|october|nov|november|dec|december|jnr|fby|fey|mch|jly|dmr)" + // mmmm
                    "[-/. ]{0,1}" +
                    "([1-9]|[12][0-9]|3[01])" +                     // d
                    "(?:[-/., ]|, ){0,1}" +
                    "((19|20)\\d\\d)" +                             //yyyy
                    "((?=[^0-9])|$)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE), new mmmddyyyyExtractor("13: MMM D YYYY jan 1 2013 jan.1.2013 jan/1/2013", false, false));

    // Unlike patterns 12 and 13, the separator before the two-digit year is required, so "jan
    // 0113" does not match.
    datePatterns.put(Pattern.compile("(?<=[^0-9]|^)" +  //start of the text
                    "(jan|january|3an|3anuary|feb|february|mar|march|apr|april|may|jun|june|3un|3une|jul|july|3ul|3uly|aug|august|sep|september|oct|october|nov|november|dec|december|jnr|fby|fey|mch|jly|dmr)" +
                    "[-/. ]{0,1}" +
                    "(0[1-9]|[12][0-9]|3[01])" +          // dd
                    "(?:[-/., ]|, )" +
                    "(\\d\\d)" +                               //yy
                    "((?=[^0-9])|$)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE), new mmmddyyExtractor("14: MMM_DD_YY jan 01 13 jan.01.13 jan/01/13", false, false));

    // Matches only right after a full weekday name and a comma, e.g. "friday, december 17, 2013".
    // CASE_INSENSITIVE also covers the lookbehind. Java requires its alternatives to have bounded
    // length.
    datePatterns.put(Pattern.compile("(?<=monday[,][ ]{0,1}|tuesday[,][ ]{0,1}|wednesday[,][ ]{0,1}|thursday[,][ ]{0,1}|friday[,][ ]{0,1}|saturday[,][ ]{0,1}|sunday[,][ ]{0,1})" + //preceded by a weekday name
                    "(jan|january|3an|3anuary|feb|february|mar|march|apr|april|may|jun|june|3un|3une|jul|july|3ul|3uly|aug|august|sep|september|oct|october|nov|november|dec|december|jnr|fby|fey|mch|jly|dmr)" + // month
                    "[-\\/. ]" +
                    "(0[1-9]|[12][0-9]|3[01])" +
                    "[,][ ]{0,1}" +
                    "((19|20)\\d\\d)" +
                    "((?=[^0-9])|$)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE), new mmmddyyyyExtractor("friday, december 17, 2013", false, false));
  }

  @Override
  public String parsedResultsToString(VisionSelectableValueBase<Date> visionSelectableValueBase) {
    // Returns "" for a missing value, where the amount parser returns null.
    String output = "";
    if (visionSelectableValueBase != null && visionSelectableValueBase.getValue() != null)
      output = df.format(visionSelectableValueBase.getValue());
    return output;
  }

  @Override
  public VisionSelectableDateValue stringToParsedResult(String text) {
    // Returns null for empty or unparsable text. Input must be in the MEDIUM format that
    // parsedResultsToString produces.
    VisionSelectableDateValue sd = null;
    if (text != null && !text.trim().isEmpty()) {
      try {
        Date d = df.parse(text);
        sd = new VisionSelectableDateValue(d);
      } catch (ParseException e) {
        Log.e("VisionDateParser", "stringToParsedResultType: " + e.getMessage());
      }
    }
    return sd;
  }

  public static String dateToString(Date date) {
    if (date != null)
      return df.format(date);
    return "";
  }

  /**
   * Formats 1 February of the current year in SHORT style. The result is true when that text
   * starts with "2" or "02" followed by a non-digit, e.g. "2/1/18". It is computed once and cached for the process.
   */
  public Boolean getIsSystemUsFormat() {
    if (isSystemUsFormat == null) {
      Calendar calFebruary = Calendar.getInstance();
      calFebruary.set(Calendar.MONTH, 1);
      calFebruary.set(Calendar.DAY_OF_MONTH, 1);

      String February = DateFormat.getDateInstance(DateFormat.SHORT).format(calFebruary.getTime());
      isSystemUsFormat = February.matches("0?2\\D.*");
    }

    return isSystemUsFormat;
  }
}
