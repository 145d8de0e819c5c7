/*
 * Checks the CO2 figures the item form works out for travel categories, driven through the real
 * form with ClaimItemSteps. Typing letters into From and To picks a suggestion by its full text,
 * and the form fills a distance in miles and a weight in kg from the service. The first test saves
 * a flight and compares the stored figures with the server's copy of the item. The second shows
 * that the category decides whether stations or airports are offered, that a save waits for the
 * figure, and that the return box doubles it.
 */
package com.tellatec.WebexpensesUI3;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItem;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static com.tellatec.WebexpensesUI3.ClaimItemSteps.choose;
import static com.tellatec.WebexpensesUI3.ClaimItemSteps.tapConfirm;
import static com.tellatec.WebexpensesUI3.ClaimItemTest.alertText;
import static com.tellatec.WebexpensesUI3.ClaimItemTest.text;
import static org.junit.Assert.assertEquals;

/** CO2 of travel items: airports and rail stations picked on the item form, figures from the web service. */
@RunWith(AppTestRunner.class)
public class Co2Test {

    @Test
    public void aFlightsCo2ComesFromTheAirportsPickedAndIsSavedAndSentWithTheItem() {
        // Pairs with the pairing code and returns the steps object that later calls use for the
        // same host.
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        String claim = s.claimRow("March client visits");
        ExpClaimItemsAddEditActivity item = s.addItem(claim);
        choose(item, R.id.spinner_category, "Flights");
        s.type(item, R.id.ci_travel_from, "heathrow", "London Heathrow Airport (LHR), United Kingdom");
        s.type(item, R.id.ci_travel_to, "edinb", "Edinburgh Airport (EDI), United Kingdom");
        s.type(item, R.id.ci_description, "Flight to Edinburgh", null);
        // LHR to EDI: 329.26 miles (the company's unit); 529.9 km at the air factor of 0.156 kg/km.
        assertEquals("329.26 miles, 82.66 kg", co2(item));

        text(item, R.id.ci_amount, "120.00");
        choose(item, R.id.spinner_client, "Globex");
        choose(item, R.id.spinner_vendor, "Rail Europe");
        tapConfirm(item);
        // sentItem reads back the saved item by its description; the figures are stored as strings
        // while the server returns a double.
        ClaimItemDbm saved = s.sentItem("Flight to Edinburgh");
        assertEquals("82.66", saved.getCarbonEmission());
        assertEquals("329.26", saved.getAirDistance());
        // The stored From is the airport's name without the code and country that the suggestion
        // text carried.
        assertEquals("London Heathrow Airport", saved.getTravelFrom());
        // Passing true fetches the claim with its items; the loop matches the saved item by its
        // server id and fails if it is absent.
        for (ClaimItem sent : new WSFetchAndUploadHelper().fetchAndParseClaimEdit(new ClaimDbDao().getAClaim(claim), true).getClaimItems()) {
            if (sent.getId().equals(saved.getClaimItemId())) {
                assertEquals(82.66, sent.getCarbonEmission(), 0.001);
                return;
            }
        }
        throw new AssertionError("item not on the server");
    }

    @Test
    public void railOffersStationsAirAirportsASaveWaitsForTheFigureAndAReturnTripDoublesIt() {
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        ExpClaimItemsAddEditActivity item = s.addItem(s.claimRow("March client visits"));
        choose(item, R.id.spinner_category, "Train");
        s.type(item, R.id.ci_travel_from, "euston", "London Euston, Greater London");
        s.type(item, R.id.ci_travel_to, "manch", "Manchester Piccadilly, Greater Manchester");
        // Still in the To field: its journey isn't looked up yet, so the save stops and says so.
        tapConfirm(item);
        assertEquals("The CO2 emission of this journey is not worked out yet. Please check From and To.", alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moving to the description field completes the To entry, which looks up the journey and
        // fills both figures.
        s.type(item, R.id.ci_description, "Train to Manchester", null);
        // 262 km at the rail factor of 0.035 kg/km.
        assertEquals("162.79 miles, 9.17 kg", co2(item));
        item.findViewById(R.id.ci_travel_rtn).findViewById(R.id.checkbox).performClick();
        // Ticking return doubles both figures: 162.79 miles and 9.17 kg become 325.58 miles and
        // 18.34 kg.
        assertEquals("325.58 miles, 18.34 kg", co2(item));

        // Flights: the journey is cleared and the same letters now find the airport.
        choose(item, R.id.spinner_category, "Flights");
        // Changing the category empties the From field, so a station picked for rail cannot stay
        // on a flight.
        assertEquals("", ((FormListRowEditText) item.findViewById(R.id.ci_travel_from)).getText());
        s.type(item, R.id.ci_travel_from, "manch", "Manchester Airport (MAN), United Kingdom");
        s.type(item, R.id.ci_travel_to, "heathrow", "London Heathrow Airport (LHR), United Kingdom");
        s.type(item, R.id.ci_description, "Flight to London", null);
        assertEquals("316.0 miles, 79.34 kg", co2(item));
    }

    private static String co2(ExpClaimItemsAddEditActivity item) {
        // Joins the distance and weight fields into one string so each check is a single
        // comparison.
        return ((FormListRowEditText) item.findViewById(R.id.edit_co2distance)).getText() + " miles, "
                + ((FormListRowEditText) item.findViewById(R.id.edit_co2kg)).getText() + " kg";
    }
}
