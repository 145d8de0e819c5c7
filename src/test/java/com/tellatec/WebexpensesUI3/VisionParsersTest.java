/*
 * Each test feeds receipt-like text straight to one parser or to PossibleCurrencyAnalyser and
 * compares what comes back. Parser results become a sorted set of strings, so their order and
 * duplicates don't matter, while currency guesses are compared as ordered lists. The default
 * locale is switched to UK once for the class and put back afterwards. Expected dates are built
 * with the default Calendar, so they print in the JVM's default time zone, as the parsed ones do.
 */
package com.tellatec.WebexpensesUI3;

import com.tellatec.WebexpensesUI3.vision.PossibleCurrency;
import com.tellatec.WebexpensesUI3.vision.PossibleCurrencyAnalyser;
import com.tellatec.WebexpensesUI3.vision.parsers.VisionAmountParser;
import com.tellatec.WebexpensesUI3.vision.parsers.VisionDateParser;
import com.tellatec.WebexpensesUI3.vision.parsers.VisionDescriptionParser;
import com.tellatec.WebexpensesUI3.vision.parsers.VisionParserBase;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableValueBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/** The rules of the receipt text recognition's parsers, on the plain JVM (no Android needed). */
public class VisionParsersTest {

    /**
     * Holds the locale found before the class runs, so restore() can put it back and later tests
     * in the same JVM don't run as UK.
     */
    private static Locale before;

    /** A day-first device (the parsers read the device's date order once). */
    @BeforeClass
    public static void ukDevice() {
        before = Locale.getDefault();
        Locale.setDefault(Locale.UK);
    }

    @AfterClass
    public static void restore() {
        Locale.setDefault(before);
    }

    /**
     * parse gets null, 800 and 600 as its last three arguments. Each value goes through
     * String.valueOf into a TreeSet, so a number prints without trailing zeros: £12.50 is expected
     * as "12.5" and $4.00 as "4.0".
     */
    private static <E> Set<String> values(VisionParserBase<E, ?> parser, String text) {
        Set<String> out = new TreeSet<>();
        for (VisionSelectableValueBase<?> v : parser.parse(text, null, 800, 600)) out.add(String.valueOf(v.getValue()));
        return out;
    }

    private static Set<String> set(String... values) {
        return new TreeSet<>(Arrays.asList(values));
    }

    @Test
    public void amountsAreReadWithCommaOrDotSeparatorsAndCurrencySymbols() {
        VisionAmountParser amounts = new VisionAmountParser();
        assertEquals(set("1234.56"), values(amounts, "TOTAL 1,234.56"));
        assertEquals(set("1234.56"), values(amounts, "Summe 1.234,56 EUR"));
        // Space thousands: the tail after the space reads as an amount too; the engine takes the largest.
        assertEquals(set("1234.56", "234.56"), values(amounts, "Total 1 234,56"));
        assertEquals(set("1234.56"), values(amounts, "1234.56"));
        assertEquals(set("1234.56"), values(amounts, "1234,56"));
        assertEquals(set("12.5"), values(amounts, "Flat white £12.50"));
        assertEquals(set("23.45", "4.0"), values(amounts, "Cash 23.45\nChange $4.00"));
        // The minus sign ahead of the currency symbol stays with the amount.
        assertEquals(set("-5.0"), values(amounts, "Discount -£5.00"));
        assertEquals(set("12.5"), values(amounts, "12.50GBP"));
        // Not amounts: whole numbers, times, dates, percentages, numbers inside words or codes.
        assertEquals(set(), values(amounts, "Table 12 at 12:30 on 13.01.2018"));
        assertEquals(set(), values(amounts, "VAT 20.00 %"));
        assertEquals(set(), values(amounts, "Ref AB12.50 #3.5"));
    }

    @Test
    public void datesAreReadInTheirFormatsWithinFiveYearsBackAndOneAhead() {
        VisionDateParser dates = new VisionDateParser();
        // Last year keeps the test dates clear of today whatever the date. With current year Y,
        // year is Y−1, so year − 5 below is Y−6 and year + 3 is Y+2, both outside the window.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        String march5 = day(year, Calendar.MARCH, 5), march15 = day(year, Calendar.MARCH, 15);
        assertEquals(set(march15), values(dates, "Date: 15/03/" + year));
        assertEquals(set(march15), values(dates, "15.03." + year + " 10:42"));
        // Ambiguous day and month follow the device's order: day first here.
        assertEquals(set(march5), values(dates, "05-03-" + year));
        assertEquals(set(march5), values(dates, year + "-03-05"));
        // Only the last two digits of the year are written, and they still give the full year.
        assertEquals(set(march15), values(dates, "15/03/" + (year % 100)));
        assertEquals(set(march5), values(dates, "5th March " + year));
        assertEquals(set(march5), values(dates, "05 mar\n" + year));
        assertEquals(set(march15), values(dates, "Mar 15, " + year));
        // The "3" in "3an" is still read as the J of January.
        assertEquals(set(day(year, Calendar.JANUARY, 5)), values(dates, "05 3an " + year));
        // Out of range: six years back, two years ahead, and impossible dates.
        assertEquals(set(), values(dates, "15/03/" + (year - 5)));
        assertEquals(set(), values(dates, "15/03/" + (year + 3)));
        // Neither 31 February nor 32 January gives a value.
        assertEquals(set(), values(dates, "31/02/" + year + " 32/01/" + year));
    }

    @Test
    public void descriptionsAreLongMostlyLetteredLinesWithoutReceiptTerms() {
        VisionDescriptionParser descriptions = new VisionDescriptionParser();
        // The leading space and trailing newline are trimmed from the line given back.
        assertEquals(set("Corner Cafe Leeds"), values(descriptions, " Corner Cafe Leeds\n"));
        assertEquals(set(), values(descriptions, "Cafe Leeds"));
        assertEquals(set(), values(descriptions, "Total to pay"));
        assertEquals(set(), values(descriptions, "Thank you for visiting"));
        assertEquals(set(), values(descriptions, "Ref 1234567 89/10 x"));
    }

    @Test
    public void currenciesAreGuessedFromCodesAndSymbols() {
        assertEquals(List.of(PossibleCurrency.GBP), PossibleCurrencyAnalyser.getPossibleCurrencies("Total £12.50"));
        assertEquals(List.of(PossibleCurrency.EUR), PossibleCurrencyAnalyser.getPossibleCurrencies("Summe 12,50 EUR"));
        // A dollar sign yields four currencies, and List equality also checks their order.
        assertEquals(List.of(PossibleCurrency.USD, PossibleCurrency.CAD, PossibleCurrency.NZD, PossibleCurrency.AUD),
                PossibleCurrencyAnalyser.getPossibleCurrencies("Total $9.99"));
        assertEquals(List.of(PossibleCurrency.ZAR), PossibleCurrencyAnalyser.getPossibleCurrencies("Total R 25.00"));
        assertEquals(List.of(), PossibleCurrencyAnalyser.getPossibleCurrencies("Total 12.50"));
    }

    /**
     * month is a zero-based Calendar constant. clear() first zeroes the time fields, so the result
     * is midnight, and String.valueOf of the Date gives the same toString form that values() makes
     * of parsed dates.
     */
    private static String day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return String.valueOf(c.getTime());
    }
}
