/*
 * Drives the claim-item editor end to end after pairing with code 10000640. It covers a
 * foreign-currency item with validation errors, a mileage item built from the travel map, an item
 * with attendees, and an item split into parts. Each test pairs through ClaimItemSteps and opens
 * the add-item editor for the named claim. It fills spinners with choose and text fields with
 * text, confirms through the nav bar, and uses sentItem to wait until the saved row carries a
 * server id. The helpers at the end add one split or one attendee through their own screens and
 * return the result to the screen that opened them.
 */
package com.tellatec.WebexpensesUI3;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;

import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;

import org.junit.Test;

import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tellatec.WebexpensesUI3.ClaimItemSteps.choose;
import static com.tellatec.WebexpensesUI3.ClaimItemSteps.tapConfirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClaimItemTest {

    @Test
    public void anItemInAForeignCurrencyIsCheckedSavedAndSent() {
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        String claim = s.claimRow("March client visits");
        ExpClaimItemsAddEditActivity opened = s.addItem(claim);
        // Turned while its date dialog is open, the editor comes back without the dialog.
        ClaimItemSteps.touch(opened.findViewById(R.id.ci_date));
        s.host.run(300);
        // Touching the date row must open a DatePickerDialog before the rotation.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        ExpClaimItemsAddEditActivity item = s.host.rotate(opened);
        s.host.run(500);
        // After the rotation, the old dialog is closed and no "datePicker" fragment is restored.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && item.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
        choose(item, R.id.spinner_category, "Meals");
        text(item, R.id.ci_amount, "70.00");
        choose(item, R.id.spinner_currency, "Euro");
        // The exchange rate is filled in asynchronously once the currency is chosen, so the test
        // polls until it reads 1.16.
        s.await(() -> "1.16".equals(((FormListRowEditText) item.findViewById(R.id.edit_fxrate)).getText()));
        text(item, R.id.ci_description, "Dinner in Lyon");

        // No client yet: the row shows its error, whose icon tells the code's message.
        tapConfirm(item);
        // Clicking the row's error icon shows the validation message as a toast.
        item.findViewById(R.id.spinner_client).findViewById(com.google.android.material.R.id.text_input_error_icon).performClick();
        assertEquals("The client is mandatory", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        choose(item, R.id.spinner_client, "Acme");
        choose(item, R.id.spinner_subclient, "North");
        choose(item, R.id.spinner_vendor, "City Cabs");
        choose(item, R.id.spinner_subvendor, "Airport");
        // 70 EUR at 1.16 (euros to the pound) is over the category's 50.00 limit.
        tapConfirm(item);
        // 70.00 / 1.16 ≈ 60.34 in the claim's currency, which is over the 50.00 limit.
        assertEquals("The amount is over the spend limit. Please give the reason in the description.", alertText());

        // 30.00 / 1.16 ≈ 25.86, which is under the limit, so the next confirm saves.
        text(item, R.id.ci_amount, "30.00");
        tapConfirm(item);
        ClaimItemDbm saved = s.sentItem("Dinner in Lyon");
        assertEquals("1.16", saved.getFxRate());
        // The claims list, fetched again, shows the server's total, which counts the item as the app does: 41.40 + 30.00 / 1.16.
        PairingSteps.trackBackgroundWork();
        s.host.start(new Intent(RuntimeEnvironment.getApplication(), ExpClaimsListActivity.class));
        // 30.00 / 1.16 rounds to 25.86, and 41.40 + 25.86 = 67.26, shown with GBP under the
        // claim's name.
        assertTrue(AppHost.visibleTexts(PairingSteps.settle(s.host, 500)).contains("March client visits\nGBP\n67.26\n"));
        assertEquals("11", saved.getSubclientId());
        assertEquals("21", saved.getSubVendorId());
    }

    @Test
    public void aMileageItemTakesItsRouteFromTheTravelMapAndItsAmountFromTheRate() {
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        String claim = s.claimRow("March client visits");
        ExpClaimItemsAddEditActivity item = s.addItem(claim);
        choose(item, R.id.spinner_category, "Mileage");
        // The rate spinner gets its entries asynchronously after the category changes, so the test
        // waits for more than one entry.
        s.await(() -> ((FormListRowSpinner) item.findViewById(R.id.spinner_mileage_rate)).getCount() > 1);
        choose(item, R.id.spinner_mileage_rate, "Car");

        // The from field opens the map; the page reads the route through the bridge and hands back its stops.
        assertTrue(item.findViewById(R.id.ci_travel_from).isShown());
        item.findViewById(R.id.ci_travel_from).performClick();
        TravelMapActivity map = (TravelMapActivity) s.host.run(500);
        // The map starts with no stops and measures distance in miles.
        assertEquals("[]", map.getTravelDetails());
        assertEquals("miles", map.getDistanceUnit());
        map.onChangeRoute();
        tapConfirm(map);
        WebView page = map.findViewById(R.id.map);
        // Confirming makes the map ask the page for its route; the test then feeds the callback by
        // hand.
        assertEquals("javascript:getRouteDetails()", shadowOf(page).getLastEvaluatedJavascript());
        String route = "{\"travelDetails\":[{\"title\":\"London\",\"destination\":true},{\"title\":\"Reading\",\"destination\":true},"
                + "{\"title\":\"Oxford\",\"destination\":true}],\"distance\":\"60.00\"}";
        // evaluateJavascript hands results back JSON-encoded, so the route object is encoded once
        // more into a JSON string.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(route));
        s.returnResult(map, item);

        // The first stop becomes from and the last becomes to; the stop in between is saved as the
        // via list "Reading;".
        assertEquals("London", ((FormListRowAutoComplete) item.findViewById(R.id.ci_travel_from)).getText());
        assertEquals("Oxford", ((FormListRowAutoComplete) item.findViewById(R.id.ci_travel_to)).getText());
        assertEquals("60.00", ((FormListRowEditText) item.findViewById(R.id.ci_mileage_units)).getText());
        // 60.00 miles giving 27.00 works out to a rate of 0.45 per mile.
        assertEquals("27.00", ((FormListRowEditText) item.findViewById(R.id.ci_amount)).getText());

        choose(item, R.id.spinner_co2vehicle, "Medium");
        choose(item, R.id.spinner_client, "Globex");
        choose(item, R.id.spinner_vendor, "Rail Europe");
        text(item, R.id.ci_description, "Drive to Oxford");
        tapConfirm(item);
        ClaimItemDbm saved = s.sentItem("Drive to Oxford");
        assertEquals("Reading;", saved.getTravelVia());
        assertEquals("27.00", saved.getAmount());
    }

    @Test
    public void attendeesAddedAndEditedOnTheirScreensAreSavedWithTheItem() {
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        ExpClaimItemsAddEditActivity item = s.addItem(s.claimRow("March client visits"));
        choose(item, R.id.spinner_category, "Client Entertainment");
        text(item, R.id.ci_amount, "40.00");
        choose(item, R.id.spinner_client, "Globex");
        choose(item, R.id.spinner_vendor, "Rail Europe");
        text(item, R.id.ci_description, "Lunch with buyers");

        ClaimItemSteps.touch(item.findViewById(R.id.button_add_attendee));
        AttendeeListActivity list = (AttendeeListActivity) s.host.run(300);
        addAttendee(s, list, "Jane Roe", "Buyer");
        addAttendee(s, list, "Jon Doe", "Clerk");
        // Index 1 is the second attendee added; its job title is edited and checked below as
        // saved.get(1).
        list.onAttendeeClick(1);
        AttendeeAddEditActivity edit = (AttendeeAddEditActivity) s.host.run(300);
        ((FormListRowEditText) edit.findViewById(R.id.et_job_title)).setText("Head buyer");
        tapConfirm(edit);
        s.returnResult(edit, list);
        tapConfirm(list);
        s.returnResult(list, item);

        // The attendee count is entered to match the two attendees added.
        text(item, R.id.edit_number_attendee, "2");
        tapConfirm(item);
        s.sentItem("Lunch with buyers");
        List<AttendeeDbm> saved = new AttendeeDbDao().getArrListOfAttendee(ClaimItemSteps.item("Lunch with buyers").getRowId(), "1");
        assertEquals(2, saved.size());
        assertEquals("Head buyer", saved.get(1).getJobTitle());
    }

    @Test
    public void splitsMustAddUpToTheItemAndAreSavedWithIt() {
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        ExpClaimItemsAddEditActivity item = s.addItem(s.claimRow("March client visits"));
        choose(item, R.id.spinner_category, "Taxi");
        text(item, R.id.ci_amount, "100.00");
        choose(item, R.id.spinner_client, "Globex");
        choose(item, R.id.spinner_vendor, "Rail Europe");
        text(item, R.id.ci_description, "Taxis for the week");

        ClaimItemSteps.touch(item.findViewById(R.id.button_add_split));
        SplitActivity splits = (SplitActivity) s.host.run(300);
        addSplit(s, splits, "Taxi", "60.00", "Monday");
        addSplit(s, splits, "Parking", "30.00", "Tuesday");
        // 60 + 30 is short of 100: the code names the difference and can add it to the last part.
        tapConfirm(splits);
        // 100 − (60 + 30) = 10.0; accepting adds it to the last part, so 30.00 becomes the 40.00
        // checked below.
        assertEquals("The split items do not add up to the amount. The difference of 10.0 will be added to the last split item.", alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        s.returnResult(splits, item);

        tapConfirm(item);
        ClaimItemDbm saved = s.sentItem("Taxis for the week");
        List<ClaimItemDbm> parts = new ClaimItemDbDao().getSplitClaimItems(saved.getRowId(), "1");
        assertEquals(2, parts.size());
        assertEquals("40.00", parts.get(1).getAmount());
    }

    private static void addSplit(ClaimItemSteps s, SplitActivity splits, String category, String amount, String description) {
        // The floating nav bar button opens the editor for a new split part.
        ClaimItemSteps.tapBar(splits, "floatingButtonClickable");
        SplitAddEditActivity add = (SplitAddEditActivity) s.host.run(300);
        choose(add, R.id.spinner_si_category, category);
        ((FormListRowEditText) add.findViewById(R.id.si_amount)).setText(amount);
        ((FormListRowEditText) add.findViewById(R.id.si_description)).setText(description);
        tapConfirm(add);
        // Waits until the add screen has finished and its result has reached the split list.
        s.returnResult(add, splits);
    }

    private static void addAttendee(ClaimItemSteps s, AttendeeListActivity list, String name, String job) {
        ClaimItemSteps.tapBar(list, "floatingButtonClickable");
        AttendeeAddEditActivity add = (AttendeeAddEditActivity) s.host.run(300);
        ((FormListRowEditText) add.findViewById(R.id.et_attendee)).setText(name);
        ((FormListRowEditText) add.findViewById(R.id.et_job_title)).setText(job);
        tapConfirm(add);
        s.returnResult(add, list);
    }

    /**
     * Sets the field's text directly, without the keyboard steps that ClaimItemSteps.type goes
     * through.
     */
    static void text(ExpClaimItemsAddEditActivity item, int id, String value) {
        ((FormListRowEditText) item.findViewById(id)).setText(value);
    }

    static String alertText() {
        // Reads the message text of the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
