package com.tellatec.WebexpensesUI3;

import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tellatec.WebexpensesUI3.ClaimItemSteps.choose;
import static com.tellatec.WebexpensesUI3.ClaimItemSteps.tapConfirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(AppTestRunner.class)
public class ClaimItemTest {

    @Test
    public void anItemInAForeignCurrencyIsCheckedSavedAndSent() {
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        String claim = s.claimRow("March client visits");
        ExpClaimItemsAddEditActivity item = s.addItem(claim);
        choose(item, R.id.spinner_category, "Meals");
        text(item, R.id.ci_amount, "70.00");
        choose(item, R.id.spinner_currency, "Euro");
        s.await(() -> "0.86".equals(((FormListRowEditText) item.findViewById(R.id.edit_fxrate)).getText()));
        text(item, R.id.ci_description, "Dinner in Lyon");

        // No client yet: the row shows its error, whose icon tells the code's message.
        tapConfirm(item);
        item.findViewById(R.id.spinner_client).findViewById(com.google.android.material.R.id.text_input_error_icon).performClick();
        assertEquals("The client is mandatory", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        choose(item, R.id.spinner_client, "Acme");
        choose(item, R.id.spinner_subclient, "North");
        choose(item, R.id.spinner_vendor, "City Cabs");
        choose(item, R.id.spinner_subvendor, "Airport");
        // 70 EUR at 0.86 is over the category's 50.00 limit.
        tapConfirm(item);
        assertEquals("The amount is over the spend limit. Please give the reason in the description.", alertText());

        text(item, R.id.ci_amount, "30.00");
        tapConfirm(item);
        s.await(() -> s.host.find(ExpClaimItemsAddEditActivity.class) == null);
        ClaimItemDbm saved = s.item(claim, "Dinner in Lyon");
        assertNotNull("sent and given the server's id", saved.getClaimItemId());
        assertEquals("0.86", saved.getFxRate());
        assertEquals("11", saved.getSubclientId());
        assertEquals("21", saved.getSubVendorId());
    }

    static void text(ExpClaimItemsAddEditActivity item, int id, String value) {
        ((FormListRowEditText) item.findViewById(id)).setText(value);
    }

    static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
