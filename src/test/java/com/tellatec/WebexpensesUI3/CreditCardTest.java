/*
 * Exercises the company credit card list of the paired user: editing a transaction, deleting one,
 * and importing selected ones into a new or an existing claim. openCards pairs, opens the list
 * from Home and waits until a named transaction is in the list's data, since the data loads in the
 * background. Each test then acts and waits with PairedHome.until for the screen or row that
 * proves the result, rather than running for a fixed time. Rows are found by description in the
 * activity's creditCardList, and their views through the recycler.
 */
package com.tellatec.WebexpensesUI3;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;


/** Alice's card transactions (seeded 7001-7006). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CreditCardTest {

    /**
     * Set by openCards and read by each test's waiting lambdas, so openCards must run first in a
     * test.
     */
    private AppHost host;

    private CreditCardItemsListActivity openCards(String waiting) {
        host = PairedHome.pair("10000640");
        CreditCardItemsListActivity list = PairedHome.openPanel(host, "Company Credit Cards", CreditCardItemsListActivity.class);
        PairedHome.until(host, () -> row(list, waiting) >= 0);
        return list;
    }

    /**
     * Returns -1 while the list's data is still null or lacks the description, which lets it serve
     * as the wait condition in openCards.
     */
    private static int row(CreditCardItemsListActivity list, String description) {
        for (int i = 0; list.creditCardList != null && i < list.creditCardList.size(); i++) {
            if (description.equals(list.creditCardList.get(i).getDescription())) return i;
        }
        return -1;
    }

    private static View rowView(CreditCardItemsListActivity list, String description) {
        RecyclerView recycler = list.findViewById(R.id.credit_card_items_recycler);
        // The view holder is null if the row is not laid out, so this only suits rows visible on
        // the tall screen the class config sets.
        return recycler.findViewHolderForAdapterPosition(row(list, description)).itemView;
    }

    @Test
    public void anOpenedItemIsEditedAndSaved() {
        CreditCardItemsListActivity list = openCards("ADDISON LEE");
        rowView(list, "ADDISON LEE").performClick();
        // The item form opens asynchronously, so the test waits for it before looking it up.
        PairedHome.until(host, () -> host.find(ExpClaimItemsAddEditActivity.class) != null);
        ExpClaimItemsAddEditActivity item = host.find(ExpClaimItemsAddEditActivity.class);
        ((FormListRowEditText) item.findViewById(R.id.ci_description)).setText("Taxi to Acme");
        PairedHome.tapNavBar(item, "actionButtonClickable");

        // The wait needs a list activity other than the first one, whose data shows the edited
        // description, so a stale list cannot pass.
        PairedHome.until(host, () -> host.find(CreditCardItemsListActivity.class) != list
                && host.find(CreditCardItemsListActivity.class) != null && row(host.find(CreditCardItemsListActivity.class), "Taxi to Acme") >= 0);
    }

    @Test
    public void aSwipeDeletesAnItem() {
        CreditCardItemsListActivity list = openCards("RYMAN STATIONERY");
        // The delete button under a swiped row calls this with the row's position.
        ReflectionHelpers.callInstanceMethod(list, "deleteCreditCard", ReflectionHelpers.ClassParameter.from(int.class, row(list, "RYMAN STATIONERY")));
        PairedHome.press(host, DialogInterface.BUTTON_POSITIVE);
        // The check runs on the same activity's data, so the row must be removed from the open
        // list, not only from storage.
        PairedHome.until(host, () -> row(list, "RYMAN STATIONERY") < 0);
    }

    @Test
    public void selectedItemsAreImportedIntoANewClaim() {
        CreditCardItemsListActivity list = openCards("NCP CAR PARK");
        rowView(list, "NCP CAR PARK").findViewById(R.id.credit_card_checkbox).performClick();
        // With a transaction ticked, the floating button starts an import, here into a new claim
        // header form.
        PairedHome.tapNavBar(list, "floatingButtonClickable");
        PairedHome.until(host, () -> host.find(ExpClaimAddEditActivity.class) != null);
        ExpClaimAddEditActivity claim = host.find(ExpClaimAddEditActivity.class);
        // Alice's default accounts person (Carol) is also her approver, which the form refuses.
        FormListRowSpinner accounts = claim.findViewById(R.id.list_accounts_spinner);
        for (int i = 0; i < accounts.getCount(); i++) {
            // Every index whose clerk id is "4" is selected, so if several match the last one
            // stays selected.
            if ("4".equals(MasterDataSecondaryCache.getAccountsClerkNameId(i))) accounts.setSelection(i);
        }
        PairedHome.tapNavBar(claim, "actionButtonClickable");
        // The new claim opens with the transaction as its item.
        PairedHome.until(host, () -> host.find(ExpClaimClaimItemsListActivity.class) != null
                && AppHost.visibleTexts(host.find(ExpClaimClaimItemsListActivity.class)).contains("NCP CAR PARK"));
    }

    @Test
    public void selectedItemsAreImportedIntoAnExistingClaim() {
        CreditCardItemsListActivity list = openCards("SHELL FUEL");
        // Turning the company setting off before the import makes the floating button lead to the
        // claims list to pick a claim, as the next wait shows.
        MasterData.getCompany().setImportCcEnabled(false);
        rowView(list, "SHELL FUEL").findViewById(R.id.credit_card_checkbox).performClick();
        PairedHome.tapNavBar(list, "floatingButtonClickable");
        PairedHome.until(host, () -> host.find(ExpClaimsListActivity.class) != null);
        ExpClaimsListActivity claims = host.find(ExpClaimsListActivity.class);
        PairedHome.until(host, () -> AppHost.visibleTexts(claims).contains("March client visits"));
        // onClaimClick is called with index 0, the first listed claim, instead of tapping a row.
        claims.onClaimClick(0);
        PairedHome.until(host, () -> host.find(ExpClaimClaimItemsListActivity.class) != null
                && AppHost.visibleTexts(host.find(ExpClaimClaimItemsListActivity.class)).contains("SHELL FUEL"));
    }
}
