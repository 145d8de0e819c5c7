/*
 * Drives the claims screens through the running app and checks each result in up to three places:
 * what the screen shows, the local claims table read through ClaimDbDao, and the web service's
 * copy fetched back with WSFetchAndUploadHelper. Each test pairs a fresh AppHost, then opens
 * screens by Intent or by tapping the navigation bar. It calls ClaimsSteps.settle after every step
 * so background loading and uploads finish before the next assertion. Dialogs are read and
 * answered through the newest shown dialog, so each press has to follow the dialog it is meant to
 * answer. Local claims are found by name with the claim helper, and list rows by the adapter's
 * position of that name.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customListAdapter.ClaimListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHeaderFormWsm;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ClaimsTest {

    /**
     * The application context, used to read string resources so that expected messages follow the
     * resource text instead of copying it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theListShowsTheServersClaimsAndOpensOneWithItsItems() {
        AppHost host = ClaimsSteps.pairAlice();
        Activity list = openList(host);

        assertTrue(AppHost.visibleTexts(list).contains("March client visits"));
        // The claim id asserted here is the server's, which shows that the listed row was loaded
        // from the service and kept its id.
        assertEquals("5001", claim("March client visits").getClaimId());
        row(list, "March client visits").performClick();

        // settle returns whichever activity is in front once work has run, so the row's click is
        // confirmed by the class of that activity.
        Activity items = ClaimsSteps.settle(host, 500);
        assertEquals(ExpClaimClaimItemsListActivity.class, items.getClass());
        String texts = AppHost.visibleTexts(items);
        // texts is passed as the assertion message so that a failure prints everything that was
        // visible.
        assertTrue(texts, texts.contains("Lunch with Acme team") && texts.contains("Taxi to client site"));
    }

    @Test
    public void aNewClaimHeaderIsValidatedSavedAndSentWithTheServersIdsStoredBack() {
        AppHost host = ClaimsSteps.pairAlice();
        ClaimsSteps.tapAction(openList(host));
        Activity edit = ClaimsSteps.settle(host, 500);
        assertEquals(ExpClaimAddEditActivity.class, edit.getClass());
        // Cost centre, both approvers, the clerk and the vehicle's odometer are filled in.
        String texts = AppHost.visibleTexts(edit);
        // These values are prefilled by the new header form before the user types anything, so the
        // save below needs only a title and an end mileage.
        assertTrue(texts, texts.contains("Sales") && texts.contains("Bob Chen") && texts.contains("Carol Davies")
                && texts.contains("Dan Foster") && texts.contains("AB12 CDE") && texts.contains("10230.0"));

        // The count is taken before the first save attempt so that a rejected save can be shown to
        // have added no row.
        int claims = new ClaimDbDao().getSortedClaimsList("1").size();
        // No title: the field shows its error, whose icon shows the message; nothing is saved.
        ClaimsSteps.tapAction(edit);
        ClaimsSteps.settle(host, 200);
        // The expected toast is the title-entry string after the "claim.name" custom label is
        // applied, so a relabelled company still matches.
        edit.findViewById(R.id.claim_addedit_title).findViewById(R.id.text_input_error_icon).performClick();
        assertEquals(new CustomLabelService().applyStringLabel("claim.name", app.getString(R.string.claim_add_edit_title_entry)),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertEquals(claims, new ClaimDbDao().getSortedClaimsList("1").size());

        ((FormListRowEditText) edit.findViewById(R.id.claim_addedit_title)).setText("Leeds trip");
        ((FormListRowEditText) edit.findViewById(R.id.claim_end_mileage)).setText("10300");
        // Back with unsaved changes asks first; Cancel stays on the screen with the changes.
        edit.onBackPressed();
        // BUTTON_NEGATIVE is the Cancel of the unsaved-changes dialog; BUTTON_POSITIVE would leave
        // the screen and lose the typed title.
        press(DialogInterface.BUTTON_NEGATIVE);
        ClaimsSteps.settle(host, 200);
        assertFalse(edit.isFinishing());
        assertEquals("Leeds trip", ((FormListRowEditText) edit.findViewById(R.id.claim_addedit_title)).getText());
        ClaimsSteps.tapAction(edit);
        // The second action tap saves and moves on to the new claim's items list instead of back
        // to the claims list.
        assertEquals(ExpClaimClaimItemsListActivity.class, ClaimsSteps.settle(host, 500).getClass());

        ClaimDbm saved = claim("Leeds trip");
        // A draft flag of "0" means the header reached the server rather than being kept only on
        // the device.
        assertEquals("0", saved.getDraft());
        assertEquals("[2, 3]", String.valueOf(saved.getMultiApproverIds()));
        assertEquals("5", saved.getAccountsClerkId());
        // Passing false fetches the header from the server; its dateModified must equal the local
        // copy's, so the save stored the server's timestamp back.
        Claim onServer = new WSFetchAndUploadHelper().fetchAndParseClaimEdit(saved, false);
        assertEquals("Leeds trip", onServer.getName());
        assertEquals("10300", onServer.getEndMileageUnits());
        assertEquals(onServer.getDateModified(), saved.getDateModified());
        // The claim number is expected to be "CL" followed by the server-assigned claim id.
        assertEquals("CL" + saved.getClaimId(), saved.getClaimNumber());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // room for the swipe's button beside the row
    public void swipingAClaimAwayDeletesItLocallyAndOnTheServer() {
        AppHost host = ClaimsSteps.pairAlice();
        newClaim(host, "Short trip");
        Activity list = openList(host);
        // The row is read before deleting so its row id and server id are still at hand for the
        // checks after it is gone.
        ClaimDbm doomed = claim("Short trip");

        // true swipes the row to the left, which reveals the delete button that swipeAndTap then
        // taps.
        ClaimsSteps.swipeAndTap(list.findViewById(R.id.claims_recycler_view), position(list, "Short trip"), true);
        ClaimsSteps.settle(host, 200);
        assertEquals(new CustomLabelService().applyStringLabel("claim.title", app.getString(R.string.mil_list_ok_to_delete)),
                ClaimsSteps.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        ClaimsSteps.settle(host, 500);

        assertEquals(new CustomLabelService().applyStringLabel("claim.title", app.getString(R.string.deleted_claims_successfully)),
                ClaimsSteps.dialogMessage());
        // getAClaim returns null once the local row has been removed.
        assertNull(new ClaimDbDao().getAClaim(doomed.getRowId()));
        assertFalse(AppHost.visibleTexts(list).contains("Short trip"));
        // Fetching a deleted claim from the server gives a result of "ERROR" instead of a header.
        assertEquals("ERROR", new WSFetchAndUploadHelper().fetchAndParseClaimEdit(doomed, false).getResult());
    }

    @Test
    public void submittingAsksTheDutyOfCareQuestionAndShowsTheServersErrorForAStaleClaim() throws Exception {
        AppHost host = ClaimsSteps.pairAlice();
        Activity list = openList(host);
        // The claim is changed on the server (as from the web app) after this device loaded it.
        ClaimHeaderFormWsm change = new ClaimHeaderFormWsm();
        // Saving this header through the service with only its id and name makes the copy already
        // loaded by the open list out of date on the server.
        change.setId(5005L);
        change.setName("Training course");
        assertEquals("OK", new WSFetchAndUploadHelper().saveAndGetClaimId(change).getResult());
        Activity submit = openSubmit(host, list);
        ClaimsSteps.tapAction(submit);
        ClaimsSteps.settle(host, 200);
        // The first submit has no answer to the mileage duty-of-care question, so it stops with
        // this prompt before anything is sent.
        assertEquals("Please answer 'Did you claim mileage?'", ClaimsSteps.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Answering "No" satisfies the question; the next submit is then sent and rejected by the
        // server for the stale claim.
        submit.findViewById(R.id.submit_no).performClick();
        ClaimsSteps.tapAction(submit);
        ClaimsSteps.settle(host, 500);
        String error = ClaimsSteps.dialogMessage();
        // The null check keeps the assertion from throwing if no dialog is showing, and error is
        // printed on failure.
        assertTrue(error, error != null && error.contains("changed since"));
        press(DialogInterface.BUTTON_POSITIVE);

        // OK opens the list again, which loads the claim anew; now it goes through and leaves the list.
        list = ClaimsSteps.settle(host, 500);
        assertEquals(ExpClaimsListActivity.class, list.getClass());
        // The reopened list is a new activity, so the claim must be ticked again before Submit.
        submit = openSubmit(host, list);
        submit.findViewById(R.id.submit_no).performClick();
        ClaimsSteps.tapAction(submit);
        ClaimsSteps.settle(host, 500);
        assertEquals("Claim CL5005 has been submitted", ClaimsSteps.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Activity after = ClaimsSteps.settle(host, 500);
        assertEquals(ExpClaimsListActivity.class, after.getClass());
        // After a successful submit the claim leaves both the list and the local table.
        assertFalse(AppHost.visibleTexts(after).contains("Training course"));
        assertNull(claim("Training course"));
        // A ClaimDbm holding only the server claim id is enough to fetch the header; status key
        // "2" is what the server holds after submission.
        ClaimDbm submitted = new ClaimDbm();
        submitted.setClaimId("5005");
        assertEquals("2", new WSFetchAndUploadHelper().fetchAndParseClaimEdit(submitted, false).getClaimStatusKey());
    }

    @Test
    public void aClaimSubmittedFromItsItemsClosesTheItemsList() {
        AppHost host = ClaimsSteps.pairAlice();
        row(openList(host), "Training course").performClick();
        Activity items = ClaimsSteps.settle(host, 500);
        // The floating button of the items list submits the claim it shows, so no row needs
        // ticking here.
        ClaimsSteps.tapFloating(items);
        Activity submit = ClaimsSteps.settle(host, 200);
        assertEquals(ClaimSubmitActivity.class, submit.getClass());
        submit.findViewById(R.id.submit_no).performClick();
        ClaimsSteps.tapAction(submit);
        ClaimsSteps.settle(host, 500);
        assertEquals("Claim CL5005 has been submitted", ClaimsSteps.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ExpClaimsListActivity.class, ClaimsSteps.settle(host, 500).getClass());
        // Returning to the claims list after OK must also close the items screen that started the
        // submit.
        assertTrue(items.isFinishing());
    }

    @Test
    public void claimsSavedOfflineAreDraftsThatAreSentWhenTheConnectionIsBack() throws Exception {
        AppHost host = ClaimsSteps.pairAlice();
        newClaim(host, "Web claim");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after each offline save.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // A new claim and an edit of the web claim, both saved with no connection.
        ClaimsSteps.tapAction(openList(host));
        Activity edit = ClaimsSteps.settle(host, 500);
        // The connection is cut only after the form has opened, so the form loads online and only
        // the save happens offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((FormListRowEditText) edit.findViewById(R.id.claim_addedit_title)).setText("Hotel draft");
        ClaimsSteps.tapAction(edit);
        ClaimsSteps.settle(host, 500);
        assertTrue(edit.isFinishing());
        ClaimDbm draft = claim("Hotel draft");
        assertEquals("1", draft.getDraft());
        // An offline header is stored with draft "1" and no server claim id, since none has been
        // assigned yet.
        assertNull(draft.getClaimId());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ClaimDbm web = claim("Web claim");
        // The edit form is opened for an existing claim by passing its local row id under
        // "strSelectedClaimPk".
        edit = host.start(new Intent(app, ExpClaimAddEditActivity.class).putExtra("strSelectedClaimPk", web.getRowId()));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((FormListRowEditText) edit.findViewById(R.id.claim_addedit_title)).setText("Web claim renamed");
        ClaimsSteps.tapAction(edit);
        ClaimsSteps.settle(host, 500);
        assertEquals("1", claim("Web claim renamed").getDraft());

        // Meanwhile the web claim is deleted on the server (as from the web app).
        new WSFetchAndUploadHelper().deleteWebClaim(Collections.singletonList(Long.parseLong(web.getClaimId())));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Opening the list with the connection back sends the waiting drafts before the checks
        // below.
        Activity list = openList(host);
        draft = claim("Hotel draft");
        assertEquals("0", draft.getDraft());
        assertEquals("Hotel draft", new WSFetchAndUploadHelper().fetchAndParseClaimEdit(draft, false).getName());
        ClaimDbm failed = claim("Web claim renamed");
        assertEquals("1", failed.getDraft());
        // The renamed claim no longer exists on the server, so its upload fails: it stays a draft,
        // syncError becomes 1, and the delete-sync message is shown.
        assertEquals(Integer.valueOf(1), failed.getSyncError());
        assertEquals(new CustomLabelService().applyStringLabel("claim.title", app.getString(R.string.user_claim_sync_delete)),
                ClaimsSteps.dialogMessage());
        // Listed again, the row shows its failed upload, and the claim is not sent again.
        list = openList(host);
        // A claim whose syncError is set shows the upload-failed marker on its row.
        assertEquals(View.VISIBLE, row(list, "Web claim renamed").findViewById(R.id.claimant_claim_row_upload_failed).getVisibility());
        assertEquals(Integer.valueOf(1), claim("Web claim renamed").getSyncError());
    }

    // ---- steps --------------------------------------------------------------------------------

    /** Opens the claims list as the navigation bar's Claims button does, and lets it load. */
    private static Activity openList(AppHost host) {
        // RuntimeEnvironment is used because this helper is static and cannot reach the instance's
        // app field.
        Activity list = host.start(new Intent(RuntimeEnvironment.getApplication(), ExpClaimsListActivity.class));
        ClaimsSteps.settle(host, 500);
        return list;
    }

    /** Adds a claim with this title through the list's "+" and the header screen. */
    private static void newClaim(AppHost host, String title) {
        ClaimsSteps.tapAction(openList(host));
        Activity edit = ClaimsSteps.settle(host, 500);
        ((FormListRowEditText) edit.findViewById(R.id.claim_addedit_title)).setText(title);
        ClaimsSteps.tapAction(edit);
        ClaimsSteps.settle(host, 500);
    }

    /** Ticks "Training course" in the list and taps Submit. */
    private static Activity openSubmit(AppHost host, Activity list) {
        // Ticking the row's checkbox selects it for the list's floating Submit button.
        row(list, "Training course").findViewById(R.id.claimant_claim_check).performClick();
        ClaimsSteps.tapFloating(list);
        Activity submit = ClaimsSteps.settle(host, 200);
        assertEquals(ClaimSubmitActivity.class, submit.getClass());
        // The duty-of-care question is shown on the submit screen for this claim, which the submit
        // tests rely on.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.submit_milege_duty_of_care).getVisibility());
        return submit;
    }

    private static ClaimDbm claim(String name) {
        // Returns the first claim with the name in the sorted order, or null when none has it; the
        // submit test relies on null after the claim is removed.
        for (ClaimDbm c : new ClaimDbDao().getSortedClaimsList("1")) if (name.equals(c.getName())) return c;
        return null;
    }

    private static int position(Activity list, String name) {
        RecyclerView rv = list.findViewById(R.id.claims_recycler_view);
        ClaimListAdapter adapter = (ClaimListAdapter) rv.getAdapter();
        // Positions come from the adapter's data, not from views, so a row that is not laid out
        // still has a position; a missing name fails the test.
        for (int i = 0; i < adapter.getItemCount(); i++) if (name.equals(adapter.get(i).getName())) return i;
        throw new AssertionError(name + " not listed");
    }

    private static View row(Activity list, String name) {
        RecyclerView rv = list.findViewById(R.id.claims_recycler_view);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which
        // assertNotNull reports as a test failure rather than a later NullPointerException.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position(list, name));
        assertNotNull(holder);
        return holder.itemView;
    }

    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
    }
}
