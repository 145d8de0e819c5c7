/*
 * Checks the per-diem part of the claim item form in each version that the company's
 * perdiemRateVersion setting selects. Version 3 is what these tests get unless they set the value:
 * it takes start and end times and meal counts, and has a Calculate button. Versions 1 and 2
 * instead pick a rate and multiply it by a number of units. Each test pairs and opens a new
 * per-diem item with perDiemItem, then fills the per-diem fields. Most then save through save and
 * compare the local ClaimItemDbm with the server's copy of the item, read by serverItem. The last
 * test checks what blocks a version-3 save.
 */
package com.tellatec.WebexpensesUI3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import static com.tellatec.WebexpensesUI3.ClaimItemSteps.choose;
import static com.tellatec.WebexpensesUI3.ClaimItemSteps.tapConfirm;
import static com.tellatec.WebexpensesUI3.ClaimItemTest.alertText;
import static com.tellatec.WebexpensesUI3.ClaimItemTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Per diem on a claim item, in each version the company's per-diem setting selects. */
@RunWith(AppTestRunner.class)
public class PerDiemTest {

    @Test
    public void aV3PerDiemIsCalculatedFromTimesAndMealsThenSavedAndSent() {
        // pair returns the same steps object, so s carries the host and the pairing through the
        // whole test.
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        ExpClaimItemsAddEditActivity item = perDiemItem(s);
        choose(item, R.id.spinner_perdiem_visited, "France");
        time(item, R.id.perdiem3_start, 4, 8);
        time(item, R.id.perdiem3_end, 5, 18);
        text(item, R.id.ci_perdiem3_breakfast, "1");
        // The amount and exchange rate arrive asynchronously after Calculate, so the test waits
        // for them and does not read them at once.
        calculate(item);
        // Two started days at France's 45.00, less a breakfast (a fifth of a day).
        s.await(() -> "81.00".equals(amount(item)));
        s.await(() -> "1.16".equals(fx(item)));

        ClaimItemDbm saved = save(s, item, "Two days in Paris");
        // Currency id 2 is the id the version-2 test sends as EUR, France's currency.
        assertEquals("2", saved.getCurrencyId());
        // Locally the times are stored zero-padded, as in "Mar 04 … 08:00:00". The server copy
        // below uses an unpadded pattern, as in "Mar 4 … 8:00:00".
        assertEquals("Mar 04, 2024 08:00:00 AM", saved.getPerDiemStartTime());
        assertEquals("Mar 05, 2024 06:00:00 PM", saved.getPerDiemEndTime());
        assertEquals(Integer.valueOf(1), saved.getPerDiemBreakfast());
        // On the server the times and meal counts sit in the first entry of perdiemClaimItem,
        // while amount and version sit on the item itself.
        JsonObject sent = serverItem(saved.getClaimItemId());
        assertEquals("81.00", sent.get("amount").getAsString());
        assertEquals(3, sent.get("perdiemVersion").getAsInt());
        JsonObject times = sent.getAsJsonArray("perdiemClaimItem").get(0).getAsJsonObject();
        assertEquals("Mar 4, 2024 8:00:00 AM", times.get("startTime").getAsString());
        assertEquals(1, times.get("breakfastCount").getAsInt());
    }

    @Test
    public void aV1PerDiemIsTheRateTimesTheUnits() {
        // This is set before pair, so the company data received on pairing already says version 1.
        HomeSteps.setServerData("company", "perdiemRateVersion", 1);
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        ExpClaimItemsAddEditActivity item = perDiemItem(s);
        // The rate list fills asynchronously; three entries mean it has loaded.
        s.await(() -> ((FormListRowSpinner) item.findViewById(R.id.spinner_perdiem_rate)).getCount() == 3);
        choose(item, R.id.spinner_perdiem_rate, "UK-DAY");
        text(item, R.id.ci_perdiem_units, "2");
        // In version 1 the amount follows at once, with no Calculate step: UK-DAY's 25.0 times 2
        // units gives 50.00.
        assertEquals("50.00", amount(item));
        // The rate's currency (the base currency) sets the exchange rate.
        s.await(() -> "1.00".equals(fx(item)));

        ClaimItemDbm saved = save(s, item, "Two days in Leeds");
        assertEquals("UK-DAY", saved.getPerDiemCode());
        // The rate is kept as "25.0" but the units as "2.00", so the two fields are formatted
        // differently.
        assertEquals("25.0", saved.getPerDiemRate());
        assertEquals("2.00", saved.getPerDiemUnits());
        assertEquals("1.00", saved.getFxRate());
        JsonObject sent = serverItem(saved.getClaimItemId());
        assertEquals("UK-DAY", sent.get("perdiemCode").getAsString());
        // The server copy holds units and rate as numbers, which are compared with zero tolerance.
        assertEquals(2.0, sent.get("numberofPerdiemUnits").getAsDouble(), 0);
        assertEquals(25.0, sent.get("perdiemRate").getAsDouble(), 0);
    }

    @Test
    public void aV2PerDiemOffersTheRatesOfTheCountryVisited() {
        HomeSteps.setServerData("company", "perdiemRateVersion", 2);
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        ExpClaimItemsAddEditActivity item = perDiemItem(s);
        // The category's own country (United Kingdom) comes first; France narrows the rates to its own.
        s.await(() -> ((FormListRowSpinner) item.findViewById(R.id.spinner_perdiem_rate)).getCount() == 1);
        choose(item, R.id.spinner_perdiem_visited, "France");
        FormListRowSpinner rates = item.findViewById(R.id.spinner_perdiem_rate);
        assertEquals(1, rates.getCount());
        // A rate entry shows its amount to four places in brackets, then its code. Three units at
        // 45.0000 give the 135.00 below.
        assertEquals("(45.0000) FR-DAY", rates.getAdapter().getItem(0).toString());
        choose(item, R.id.spinner_perdiem_rate, "FR-DAY");
        text(item, R.id.ci_perdiem_units, "3");
        assertEquals("135.00", amount(item));

        ClaimItemDbm saved = save(s, item, "Three days in Lyon");
        // France has country id 2 and currency id 2. The server copy gets country id 2 and the
        // currency code EUR.
        assertEquals("2", saved.getCountryId());
        assertEquals("2", saved.getCurrencyId());
        JsonObject sent = serverItem(saved.getClaimItemId());
        assertEquals("FR-DAY", sent.get("perdiemCode").getAsString());
        assertEquals(2, sent.getAsJsonObject("country").get("id").getAsInt());
        assertEquals("EUR", sent.getAsJsonObject("currency").get("currencyCode").getAsString());
    }

    @Test
    public void aV3PerDiemNeedsATimeRangeTheServerAcceptsAndAFreshCalculation() {
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        ExpClaimItemsAddEditActivity item = perDiemItem(s);
        choose(item, R.id.spinner_client, "Globex");
        choose(item, R.id.spinner_vendor, "Rail Europe");
        text(item, R.id.ci_description, "Trip to Paris");
        // With no times set, Calculate is refused with this alert at once, and nothing has to be
        // awaited.
        calculate(item);
        assertEquals("Please enter appropriate time range", alertText());

        // The server refuses an end before the start, and the app shows its message.
        time(item, R.id.perdiem3_start, 5, 18);
        // The start is 5 March 18:00 and the end is 4 March 08:00, so the end comes first. The
        // refusal is the server's message and arrives asynchronously.
        time(item, R.id.perdiem3_end, 4, 8);
        calculate(item);
        s.await(() -> "The end time must be after the start time".equals(alertText()));
        // A failed calculation leaves no per-diem amount, so Confirm is refused.
        tapConfirm(item);
        assertEquals("Please calculate the per diem before saving.", alertText());

        // A field changed after a calculation needs another one.
        time(item, R.id.perdiem3_end, 6, 8);
        // With the end moved to 6 March 08:00, after the 5 March 18:00 start, the calculation
        // succeeds.
        calculate(item);
        s.await(() -> "25.00".equals(amount(item)));
        text(item, R.id.ci_perdiem3_dinner, "1");
        tapConfirm(item);
        // Changing the dinner count after a successful calculation makes it stale, so Confirm is
        // refused again.
        assertEquals("Please calculate the per diem before saving.", alertText());
        s.host.run(500);
        // Even after another half second, no item with this description exists.
        assertNull(ClaimItemSteps.item("Trip to Paris"));
    }

    private static ExpClaimItemsAddEditActivity perDiemItem(ClaimItemSteps s) {
        // New item on the claim row named "March client visits"; the Per Diem category brings in
        // the per-diem fields the tests use.
        ExpClaimItemsAddEditActivity item = s.addItem(s.claimRow("March client visits"));
        choose(item, R.id.spinner_category, "Per Diem");
        return item;
    }

    /**
     * Fills client, vendor and description, confirms, and returns the item that sentItem finds by
     * its description.
     */
    private static ClaimItemDbm save(ClaimItemSteps s, ExpClaimItemsAddEditActivity item, String description) {
        choose(item, R.id.spinner_client, "Globex");
        choose(item, R.id.spinner_vendor, "Rail Europe");
        text(item, R.id.ci_description, description);
        tapConfirm(item);
        return s.sentItem(description);
    }

    private static void calculate(ExpClaimItemsAddEditActivity item) {
        // The calculate control is a compound view; the click must go to its inner the_button.
        item.findViewById(R.id.ci_perdiem3_calculate).findViewById(R.id.the_button).performClick();
    }

    private static String amount(ExpClaimItemsAddEditActivity item) {
        return ((FormListRowEditText) item.findViewById(R.id.ci_amount)).getText();
    }

    private static String fx(ExpClaimItemsAddEditActivity item) {
        return ((FormListRowEditText) item.findViewById(R.id.edit_fxrate)).getText();
    }

    /** Picks a day of March 2024 at the given hour, as the date-time picker hands it back. */
    private static void time(ExpClaimItemsAddEditActivity item, int id, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field first, so seconds and milliseconds are 0 and not carried over
        // from the current time. Calendar.getInstance builds the date in the default time zone.
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, 0);
        ((FormListRowDatePicker) item.findViewById(id)).onDateSet(c.getTime());
    }

    /** The stand-in server's copy of an item (it runs outside Robolectric's class loader, so it is read by reflection). */
    private static JsonObject serverItem(String id) {
        try {
            // get(null) below reads "store", so it must be a static field of the server class.
            Field store = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getDeclaredField("store");
            store.setAccessible(true);
            // Each claim's toString is parsed as JSON and its items array is searched by id; the
            // first match is returned.
            for (Object claim : ((Map<?, ?>) HomeSteps.field(store.get(null), "claims")).values()) {
                for (JsonElement i : JsonParser.parseString(claim.toString()).getAsJsonObject().getAsJsonArray("items")) {
                    if (id.equals(i.getAsJsonObject().get("id").getAsString())) return i.getAsJsonObject();
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails and the helper needs
            // no throws clause.
            throw new AssertionError(e);
        }
        // No claim on the server holds an item with this id.
        throw new AssertionError("no item " + id + " on the server");
    }
}
