package com.tellatec.WebexpensesUI3.vision.parsers;

import com.tellatec.WebexpensesUI3.vision.VisionParagraphBox;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableDescriptionValue;

import java.util.ArrayList;
import java.util.List;

public class VisionDescriptionParser extends VisionParserBase<String, VisionSelectableDescriptionValue> {

  /**
   * Set by initPatterns; parseImpl reads it without a null check.
   */
  private static String[] exclusionTerms;

  @Override
  protected List<VisionSelectableDescriptionValue> parseImpl(String text, VisionParagraphBox caller, float scaleWidth, float scaleHeight) {

    final List<VisionSelectableDescriptionValue> tempResults = new ArrayList<>();

    // very short paragraphs are usually a few random characters rather than a meaningful description, so ignore them
    if (text.length() > (10)) {
      // Lowercased first because the month names in stopWords are lowercase.
      String textLower = text.toLowerCase();
      String stopWords = "[0-9\\*\\?\\.\\,\\!\\£\\$\\%\\^\\&\\(\\)\\[\\]\\;\\:\\<\\>#]" +  //digits and punctuation
              "|january|jan|3anuary|3an|february|feb|march|mar" +
              "|april|apr|may|june|jun|3une|3un|july|jul|3uly|3ul|august|aug" +
              "|september|sep|october|oct|november|nov|december|dec" +
              "|jnr|fby|fey|mch|jly|dmr";
      // Month names are removed wherever they appear, even inside words, e.g. "marketing" loses
      // "mar".
      String textTrimmed = textLower.replaceAll(stopWords, "");

      // E.g. 20 characters with 15 left gives 0.75, which passes; 14 left gives exactly 0.7, which
      // fails because the test is strict.
      Integer a = text.length();
      Integer b = textTrimmed.length();

      //descriptions need more than 5 remaining characters, making up over 70% of the original length
      if (b > 5 && (float) b / a > 0.7) {

        //check that there's some length to the alphabetic lines of text
        boolean hasLongLine = false;

        // Split after stripping, so a line of only digits and punctuation counts as short.
        String[] lines = textTrimmed.split("\n");
        for (String line : lines) {
          if (line.trim().length() > 3) {
            hasLongLine = true;
            break;
          }
        }

        if (hasLongLine) {
          //ignore the text if it contains any of the exclusion terms
          for (String exclude : exclusionTerms) {
            // Checked against the lowercased original, so stripped text still counts. Terms match
            // as substrings, e.g. "date" also excludes "update"; " vat " needs a space on each
            // side.
            if (textLower.contains(exclude))
              return tempResults;
          }
          // The kept description is the original text trimmed, not the stripped version.
          VisionSelectableDescriptionValue result = new VisionSelectableDescriptionValue(caller, text.trim());
          tempResults.add(result);
        }
      }
    }
    return tempResults;
  }

  @Override
  protected void initPatterns() {
    exclusionTerms = new String[] {
            "vat number",
            "vat no",
            "vat reg no",
            "vat summary",
            " vat ",
            "credit card",
            "total",
            "cash",
            "change",
            "date",
            "time",
            "thank you",
            "customer copy",
            "please retain",
            "signature verified",
            "pin verified",
            "cardholder's copy",
    };
  }

  @Override
  public VisionSelectableDescriptionValue stringToParsedResult(String text) {
    // No checks: any text, including empty text, is passed on as a value.
    VisionSelectableDescriptionValue tempResult = new VisionSelectableDescriptionValue(text);
    return tempResult;
  }
}
