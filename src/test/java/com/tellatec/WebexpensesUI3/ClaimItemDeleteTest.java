/*
 * Deletes claim items by swiping their rows: once for an item the server already holds, and once
 * for an item kept only on the device while offline. The private steps chain together. claim opens
 * the claims list and finds the local row by name, openClaim taps that claim's row and returns its
 * items screen, and swipeDelete finds the item's adapter position, swipes it, taps the revealed
 * button and confirms. The first test checks the local database and a fresh server fetch. The
 * second checks that neither the claim nor its item has a server id.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customListAdapter.ClaimItemListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h800dp") // room for the swipe's button beside the row
public class ClaimItemDeleteTest {

    @Test
    public void aServerItemSwipedAwayIsDeletedLocallyAndOnTheServer() {
        AppHost host = ClaimsSteps.pairAlice();
        ClaimDbm claim = claim(host, "March client visits");
        Activity items = openClaim(host, claim);
        // The row id is taken before deleting, because afterwards the item can no longer be found
        // by its description.
        String taxi = ClaimItemSteps.item("Taxi to client site").getRowId();

        swipeDelete(host, items, "Taxi to client site");
        // Deleting on the server ends with this message, whereas the local-only case below shows
        // "Items deleted".
        assertEquals("The claim item has been deleted", ClaimsSteps.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Activity after = ClaimsSteps.settle(host, 500);

        assertTrue(AppHost.visibleTexts(after).contains("Lunch with Acme team"));
        assertFalse(AppHost.visibleTexts(after).contains("Taxi to client site"));
        // The local row is gone, and a fresh fetch of the claim from the server returns only the
        // remaining item.
        assertNull(new ClaimItemDbDao().getAClaimItem(taxi));
        Claim onServer = new WSFetchAndUploadHelper().fetchAndParseClaimEdit(claim, false);
        assertEquals(1, onServer.getClaimItems().size());
        assertEquals("Lunch with Acme team", onServer.getClaimItems().iterator().next().getDescription());
    }

    @Test
    public void anUnsentItemOfAClaimKeptOnTheDeviceIsDeletedThereAlone() throws Exception {
        AppHost host = ClaimsSteps.pairAlice();
        // Its shadow is used below to take the device offline.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The claims list's action button opens the header screen for a new claim.
        ClaimsSteps.tapAction(host.start(new Intent(RuntimeEnvironment.getApplication(), ExpClaimsListActivity.class)));
        Activity header = ClaimsSteps.settle(host, 500);
        // With no connection a new claim and its item are kept on the device only.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((FormListRowEditText) header.findViewById(R.id.claim_addedit_title)).setText("Offline trip");
        ClaimsSteps.tapAction(header);
        ClaimDbm claim = claim(host, "Offline trip");
        Activity items = openClaim(host, claim);
        ClaimsSteps.tapAction(items);
        ReceiptSteps.tapNavBar(items, "claim item");
        ExpClaimItemsAddEditActivity item = (ExpClaimItemsAddEditActivity) ClaimsSteps.settle(host, 500);
        ClaimItemSteps.choose(item, R.id.spinner_category, "Taxi");
        ClaimItemTest.text(item, R.id.ci_amount, "12.00");
        ClaimItemSteps.choose(item, R.id.spinner_client, "Globex");
        ClaimItemSteps.choose(item, R.id.spinner_vendor, "Rail Europe");
        ClaimItemTest.text(item, R.id.ci_description, "Cab to the hotel");
        ClaimItemSteps.tapConfirm(item);
        ClaimsSteps.settle(host, 500);
        ClaimItemDbm cab = ClaimItemSteps.item("Cab to the hotel");
        // A null claim item id means the server never gave the item an id.
        assertNull(cab.getClaimItemId());
        // Opened anew from the claims list (the host doesn't resume the screen left below the editor).
        items = openClaim(host, claim(host, "Offline trip"));
        assertTrue(AppHost.visibleTexts(items).contains("Cab to the hotel"));

        swipeDelete(host, items, "Cab to the hotel");
        assertEquals("Items deleted", ClaimsSteps.dialogMessage());
        assertFalse(AppHost.visibleTexts(items).contains("Cab to the hotel"));
        assertNull(new ClaimItemDbDao().getAClaimItem(cab.getRowId()));
        // The claim is also left without a server id, so the deletion touched only the device.
        assertNull(new ClaimDbDao().getAClaim(claim.getRowId()).getClaimId());
    }

    // ---- steps --------------------------------------------------------------------------------

    /** Opens the claims list and returns the local row of the named claim. */
    private static ClaimDbm claim(AppHost host, String name) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ExpClaimsListActivity.class));
        ClaimsSteps.settle(host, 500);
        // Returns the first local claim whose name matches exactly, or fails the test if there is
        // none.
        for (ClaimDbm c : new ClaimDbDao().getSortedClaimsList("1")) if (name.equals(c.getName())) return c;
        throw new AssertionError("no claim " + name);
    }

    /** Taps the claim's row in the list, which fetches it and opens its items. */
    private static Activity openClaim(AppHost host, ClaimDbm claim) {
        ExpClaimsListActivity list = host.find(ExpClaimsListActivity.class);
        RecyclerView rows = list.findViewById(R.id.claims_recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (ReceiptAttachTest.texts(rows.getChildAt(i)).contains(claim.getName())) rows.getChildAt(i).performClick();
        Activity items = ClaimsSteps.settle(host, 500);
        assertEquals(ExpClaimClaimItemsListActivity.class, items.getClass());
        return items;
    }

    /** Swipes the item's row, taps its delete button and confirms. */
    private static void swipeDelete(AppHost host, Activity items, String description) {
        RecyclerView rows = items.findViewById(R.id.claim_item_recycler_view);
        ClaimItemListAdapter adapter = (ClaimItemListAdapter) rows.getAdapter();
        int position = -1;
        // Positions are searched in the adapter's data, so rows scrolled off screen count too.
        for (int i = 0; i < adapter.getItemCount(); i++) if (description.equals(adapter.get(i).getDescription())) position = i;
        ClaimsSteps.swipeAndTap(rows, position, true);
        ClaimsSteps.settle(host, 200);
        // The first dialog is the yes/no question; the message about the result appears after
        // confirming.
        assertTrue(ClaimsSteps.dialogMessage().startsWith("Are you sure"));
        press(DialogInterface.BUTTON_POSITIVE);
        ClaimsSteps.settle(host, 500);
    }

    private static void press(int button) {
        // Presses a button on whichever dialog was shown last, which must be an AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
    }
}
