/*
 * Robolectric tests that drive the approvals screens as an approver. Each test pairs a fresh host,
 * opens the Approvals panel and waits until a named claim shows in the list. It then approves or
 * rejects through buttons, dialogs or handlers called by reflection. Results are checked through
 * the dialog message shown, the adapter rows and the local claim tables read with ClaimDbDao and
 * ClaimItemDbDao. One test takes the active network away and puts the saved one back before the
 * list is reopened.
 */
package com.tellatec.WebexpensesUI3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customListAdapter.ApprovalClaimListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Carol (approver only) decides on the claims of Erin that wait for her (seeded 5011-5016). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ApprovalsTest {

    /**
     * Set by openApprovals and null until then, so answerNotes, openClaim and the press calls need
     * openApprovals to have run first in the same test.
     */
    private AppHost host;

    /**
     * Polls until the row named by waiting is present, so a test never acts on a list that still
     * gives -1 for its claim.
     */
    private ApprovalsClaimsListActivity openApprovals(String waiting) {
        host = PairedHome.pair("20060640");
        ApprovalsClaimsListActivity list = PairedHome.openPanel(host, "Approvals", ApprovalsClaimsListActivity.class);
        PairedHome.until(host, () -> row(list, waiting) >= 0);
        return list;
    }

    /**
     * Reads the adapter from the recycler on each call, so callers see the current rows after a
     * decision removes one.
     */
    private static ApprovalClaimListAdapter adapter(ApprovalsClaimsListActivity list) {
        return (ApprovalClaimListAdapter) ((RecyclerView) list.findViewById(R.id.approvals_recycler_view)).getAdapter();
    }

    /**
     * Linear search by claim name; the first match wins, and -1 means absent, which the tests use
     * to prove a claim has left the list.
     */
    private static int row(ApprovalsClaimsListActivity list, String name) {
        for (int i = 0; i < adapter(list).getItemCount(); i++) {
            if (name.equals(adapter(list).get(i).getName())) return i;
        }
        return -1;
    }

    private static View rowView(ApprovalsClaimsListActivity list, String name) {
        RecyclerView recycler = list.findViewById(R.id.approvals_recycler_view);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out or for index
        // -1, so this works only for rows present on screen.
        return recycler.findViewHolderForAdapterPosition(row(list, name)).itemView;
    }

    /**
     * Fills the notes box of the latest dialog and confirms it; blank strings are passed in to
     * reach the notes-required message.
     */
    private void answerNotes(String notes) {
        EditText box = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.approver_edittext_dialog);
        box.setText(notes);
        PairedHome.press(host, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Two rows are ticked and approved from the list; a single message counting 2 and both rows
     * gone show one decision covering both.
     */
    @Test
    public void approvingTwoSelectedClaimsSendsThemTogether() {
        ApprovalsClaimsListActivity list = openApprovals("Erin stationery");
        rowView(list, "Erin taxis").findViewById(R.id.approvals_claimitems_check).performClick();
        rowView(list, "Erin stationery").findViewById(R.id.approvals_claimitems_check).performClick();
        list.findViewById(R.id.approve_button).performClick();
        PairedHome.press(host, DialogInterface.BUTTON_POSITIVE);

        // Waiting for both the row to go and the message avoids asserting before the reply lands;
        // stationery is then expected gone at the same point.
        PairedHome.until(host, () -> row(list, "Erin taxis") < 0 && "2 claims approved".equals(PairedHome.dialogMessage()));
        assertEquals(-1, row(list, "Erin stationery"));
    }

    private ApprovalsClaimItemsActivity openClaim(ApprovalsClaimsListActivity list, String name) {
        // onClaimClick is called directly with the row index instead of a tap, and the items
        // screen is returned once it has started.
        list.onClaimClick(row(list, name));
        PairedHome.until(host, () -> host.find(ApprovalsClaimItemsActivity.class) != null);
        return host.find(ApprovalsClaimItemsActivity.class);
    }

    @Test
    public void aClaimShowsItsHeaderItemAndSplitReadOnlyWithTheClaimantsCompanySettings() {
        ApprovalsClaimItemsActivity claim = openClaim(openApprovals("Erin client dinner"), "Erin client dinner");
        // The middle view opens the read-only header, whose visible texts must include the claim
        // name.
        claim.findViewById(R.id.middle).performClick();
        PairedHome.until(host, () -> host.find(ReadOnlyClaimHeaderActivity.class) != null);
        assertTrue(AppHost.visibleTexts(host.find(ReadOnlyClaimHeaderActivity.class)).contains("Erin client dinner"));

        ListView items = claim.findViewById(R.id.activity_exp_claimitems_listview);
        // performItemClick needs the child view; child 0 is the first item shown.
        items.performItemClick(items.getChildAt(0), 0, 0);
        PairedHome.until(host, () -> host.find(ReadOnlyClaimItemActivity.class) != null);
        ReadOnlyClaimItemActivity item = host.find(ReadOnlyClaimItemActivity.class);
        // The claim belongs to a sister company: the item shows once its settings have come.
        PairedHome.until(host, () -> AppHost.visibleTexts(item).contains("Dinner at the Ivy"));
        // The splits row answers a touch, not a click.
        item.findViewById(R.id.splits_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        PairedHome.until(host, () -> host.find(SplitActivity.class) != null);
        SplitActivity splits = host.find(SplitActivity.class);
        // Index 1 selects the second split, whose description is then checked.
        splits.onSplitClick(1);
        PairedHome.until(host, () -> host.find(ReadOnlySplitItemActivity.class) != null);
        assertTrue(AppHost.visibleTexts(host.find(ReadOnlySplitItemActivity.class)).contains("Dinner drinks"));
    }

    @Test
    public void rejectingSelectedItemsNeedsNotesAndSendsOnlyThoseItems() {
        ApprovalsClaimItemsActivity claim = openClaim(openApprovals("Erin client dinner"), "Erin client dinner");
        ListView items = claim.findViewById(R.id.activity_exp_claimitems_listview);
        // Only the second-to-last item is ticked, so the rejection covers that item and leaves the
        // rest.
        items.getChildAt(items.getAdapter().getCount() - 2).findViewById(R.id.claimitem_checkbox).performClick();
        claim.findViewById(R.id.reject_button).performClick();
        // Whitespace-only notes count as none: the reject is not sent and the notes-required
        // message shows.
        answerNotes("  ");
        assertEquals("Please add notes to say why.", PairedHome.dialogMessage());
        // The notes dialog is opened again for the second, valid attempt.
        claim.findViewById(R.id.reject_button).performClick();
        answerNotes("The car park is not claimable");
        PairedHome.until(host, () -> "1 claim rejected".equals(PairedHome.dialogMessage()));

        // The claim still waits, with the item that was not rejected.
        ApprovalsClaimsListActivity again = (ApprovalsClaimsListActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), ApprovalsClaimsListActivity.class));
        // A newly started list reloads the claims, and the rejected claim must still be there as
        // waiting.
        PairedHome.until(host, () -> row(again, "Erin client dinner") >= 0);
        // Exactly one item must remain stored for the claim after the other was rejected.
        assertEquals(1, new ClaimItemDbDao().getClaimItems(adapter(again).get(row(again, "Erin client dinner")).getRowId(), "2").size());
    }

    @Test
    public void approvingOneClaimSendsItsNotes() {
        ApprovalsClaimItemsActivity claim = openClaim(openApprovals("Erin parking"), "Erin parking");
        // With line-item approval on, approve works once every item is ticked.
        ((ListView) claim.findViewById(R.id.activity_exp_claimitems_listview)).getChildAt(0).findViewById(R.id.claimitem_checkbox).performClick();
        claim.findViewById(R.id.approve_button).performClick();
        answerNotes("Fine");
        PairedHome.until(host, () -> "1 claim approved".equals(PairedHome.dialogMessage()));
        // Dismissing the result message must close the items screen, checked through isFinishing.
        PairedHome.press(host, DialogInterface.BUTTON_POSITIVE);
        assertTrue(claim.isFinishing());
    }

    @Test
    public void rejectingOneClaimBySwipeAsksForNotesFirst() {
        ApprovalsClaimsListActivity list = openApprovals("Erin train");
        // rejectClaimClick is reached by reflection with the row index instead of by swiping the
        // row and tapping its button.
        ReflectionHelpers.callInstanceMethod(list, "rejectClaimClick", ReflectionHelpers.ClassParameter.from(int.class, row(list, "Erin train")));
        // Empty notes are refused the same way as whitespace-only ones.
        answerNotes("");
        assertEquals("Please add notes to say why.", PairedHome.dialogMessage());
        ReflectionHelpers.callInstanceMethod(list, "rejectClaimClick", ReflectionHelpers.ClassParameter.from(int.class, row(list, "Erin train")));
        answerNotes("Wrong cost centre");
        PairedHome.until(host, () -> "1 claim rejected".equals(PairedHome.dialogMessage()));
        // Once the rejection succeeds the claim is no longer a row of the list.
        assertEquals(-1, row(list, "Erin train"));
    }

    @Test
    public void offlineNothingIsSentAndAStoredDecisionIsOfferedWhenTheListOpensOnline() {
        ApprovalsClaimsListActivity list = openApprovals("Erin lunch");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved NetworkInfo is put back
        // before the list reopens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReflectionHelpers.callInstanceMethod(list, "rejectClaimClick", ReflectionHelpers.ClassParameter.from(int.class, row(list, "Erin lunch")));
        answerNotes("Not a business lunch");
        // Offline the rejection ends on an alert screen and the claim's report status stays null,
        // so nothing was stored as decided.
        PairedHome.until(host, () -> host.find(AlertDialogBoxActivity.class) != null);
        ClaimDbm lunch = adapter(list).get(row(list, "Erin lunch"));
        assertNull(new ClaimDbDao().getAClaim(lunch.getRowId()).getReportStatus());

        // A decision whose sending did not get through stays stored as "R" with the draft flag.
        lunch.setNotes("Not a business lunch");
        // Stores the decision by hand as a send that did not get through would, giving the
        // reopened list one draft to offer.
        new ClaimDbDao().updateClaimReportStatus("R", "Not a business lunch", lunch);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ApprovalsClaimsListActivity again = (ApprovalsClaimsListActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), ApprovalsClaimsListActivity.class));
        // Opening the list online finds the stored decision and asks to synchronise it before
        // anything else.
        assertEquals("1 draft claims must be synchronised first. Synchronise now?", PairedHome.dialogMessage());
        PairedHome.press(host, DialogInterface.BUTTON_POSITIVE);
        // Confirming synchronises the draft, after which the claim leaves the list.
        PairedHome.until(host, () -> row(again, "Erin lunch") < 0);
    }
}
