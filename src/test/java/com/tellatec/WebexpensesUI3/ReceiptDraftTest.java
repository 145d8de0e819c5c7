/*
 * Robolectric tests of receipt drafts. A receipt shared into the app opens as a draft claim item,
 * is edited, saved and reopened. A saved draft is attached from the receipt picker to an existing
 * claim item whose values differ, and the receipt's side of the conflict is merged in.
 * DraftClaimItemMergeService's merge rules are also checked directly on hand-built forms. The UI
 * tests pair a user, grant camera and storage, drive activities through AppHost and poll with
 * ReceiptSteps.await until each screen has reached the expected state. The private helpers find
 * grid rows by adapter position, read a row's thumbnail bitmap and read floating-label field
 * texts.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customControls.AbstractFloatingLabelControllerBase;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.DraftClaimItemMergeAction;
import com.tellatec.WebexpensesUI3.rewrite.service.DraftClaimItemMergeService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen keeps more grid rows laid out as views. This matters because
 * findViewHolderForAdapterPosition returns null for a position that isn't laid out. Native
 * graphics give the bitmaps real pixels for the orientation checks.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class ReceiptDraftTest {

    /**
     * Shares a taxi photo and writes a second, local draft receipt straight into the database. It
     * then edits the taxi draft's fields, rotates its image and saves. Finally it checks the
     * refreshed row, that the local draft survived the refresh, that the thumbnail is rotated, and
     * the values seen on reopening.
     */
    @Test
    public void aRepositoryReceiptsDraftItemIsEditedSavedAndReopened() throws Exception {
        AppHost host = new AppHost();
        ReceiptSteps.pairAlice(host);
        ReceiptSteps.cameraReady();
        // shareIn returns only after the sharing activity finishes, so the photo is already in the
        // repository when the list is opened.
        ReceiptSteps.shareIn(host, "IMG_taxi.jpg", Color.YELLOW);
        ReceiptsActivity1 receipts = ReceiptSteps.openReceipts(host);
        // The index is taken once and reused after the save, so the test relies on the taxi
        // keeping the same place in the list across refreshes.
        int taxi = ReceiptSteps.position(receipts, "IMG_taxi.jpg");
        // A photo whose upload has just failed stays on the device as a draft, as the repository
        // leaves it; the list's refresh keeps it.
        ReceiptRepositoryTest.picture(receipts, "IMG_unsent.jpg", Color.BLUE);
        // The receipt row is created through ReceiptDbDao, not the UI, with draft set and LOCAL as
        // both source and root type. A random GUID keeps it distinct from other receipts already
        // in the database.
        ReceiptDbm unsent = new ReceiptDbm();
        // The path names the JPEG that picture has just written into the cache directory, so the
        // row points at a real file.
        unsent.setReceiptPath(new File(receipts.getCacheDir(), "IMG_unsent.jpg").getPath());
        unsent.setReceiptName("IMG_unsent.jpg");
        unsent.setReceiptType(ReceiptSourceType.LOCAL);
        unsent.setResourceRootType(ReceiptSourceType.LOCAL);
        unsent.setDeletion("0");
        unsent.setGuid(UUID.randomUUID().toString());
        unsent.setDraft(true);
        new ReceiptDbDao().createReceipt(unsent);

        ExpClaimItemsAddEditActivity editor = openDraft(host, receipts, taxi);
        // Category id 3 is chosen here; after reopening, the category field reads back as "Taxi".
        editor.setCategoryFromPrediction(3L);
        ((AbstractFloatingLabelControllerBase) editor.findViewById(R.id.ci_amount)).setText("18.20");
        ((AbstractFloatingLabelControllerBase) editor.findViewById(R.id.ci_description)).setText("Taxi to the station");
        ((AbstractFloatingLabelControllerBase) editor.findViewById(R.id.sip_receipt_name)).setText("Station taxi");
        ((FormListRowCheckbox) editor.findViewById(R.id.sip_type_checkbox)).setChecked(true);
        // One rotate click turns the 300x400 portrait image a quarter turn. The thumbnail check
        // below detects this as width greater than height.
        editor.findViewById(R.id.receipt_genie_controls_rotate_image).performClick();
        // A null text taps the navigation bar's action button, which saves the draft and lets the
        // editor finish.
        ReceiptSteps.tapNavBar(editor, null);
        // Back in the list, refreshed from the server: description, payment method, and the image turned a quarter.
        ReceiptSteps.await(host, () -> editor.isFinishing() && texts(row(receipts, taxi)).contains("Station taxi\n17") ? true : null);
        // The device-only draft created above is still listed after the refresh.
        assertTrue(ReceiptSteps.position(receipts, "IMG_unsent.jpg") >= 0);
        assertTrue(texts(row(receipts, taxi)).contains("Credit Card"));
        // The thumbnail loads asynchronously. A missing row, a non-bitmap drawable or a portrait
        // bitmap all return null and keep await waiting.
        ReceiptSteps.await(host, () -> {
            Bitmap thumbnail = thumbnail(receipts, taxi);
            return thumbnail != null && thumbnail.getWidth() > thumbnail.getHeight() ? true : null;
        });

        // openDraft compares against the editor it finds first, so it waits for a fresh editor
        // instead of returning the finishing one.
        ExpClaimItemsAddEditActivity reopened = openDraft(host, receipts, taxi);
        assertEquals("18.20", text(reopened, R.id.ci_amount));
        assertEquals("Taxi to the station", text(reopened, R.id.ci_description));
        assertEquals("Taxi", text(reopened, R.id.spinner_category));
        assertTrue(((FormListRowCheckbox) reopened.findViewById(R.id.sip_type_checkbox)).isChecked());
    }

    /**
     * Saves a second draft "for later" and attaches it from the repository to a claim item whose
     * amount and description differ. It checks that the conflict popup lists both values for each
     * field, and that choosing the receipt's side copies them into the item.
     */
    @Test
    public void aDraftReceiptAttachedToAnItemThatDiffersShowsTheConflictsAndMergesTheChosenSide() throws Exception {
        AppHost host = new AppHost();
        ReceiptSteps.pairAlice(host);
        ReceiptSteps.cameraReady();
        ReceiptSteps.shareIn(host, "IMG_cab.jpg", Color.GREEN);
        ReceiptsActivity1 receipts = ReceiptSteps.openReceipts(host);
        ExpClaimItemsAddEditActivity draft = openDraft(host, receipts, ReceiptSteps.position(receipts, "IMG_cab.jpg"));
        draft.setCategoryFromPrediction(3L);
        ((AbstractFloatingLabelControllerBase) draft.findViewById(R.id.ci_amount)).setText("21.50");
        ((AbstractFloatingLabelControllerBase) draft.findViewById(R.id.ci_description)).setText("Cab back to the office");
        // The action button opens a set of choices, and the one whose text holds "for later" is
        // tapped. The wait below then expects the editor to close.
        ReceiptSteps.tapNavBar(draft, null);
        ReceiptSteps.tapNavBar(draft, "for later");
        ReceiptSteps.await(host, () -> draft.isFinishing() ? true : null);

        // The claim's taxi item (18.00, "Taxi to client site") is opened and the receipt attached from the repository.
        host.start(new Intent(RuntimeEnvironment.getApplication(), ExpClaimsListActivity.class));
        // The claims list fills from the server, so it is polled until the claim's name is
        // visible.
        ExpClaimsListActivity claims = ReceiptSteps.await(host, () -> {
            ExpClaimsListActivity c = host.find(ExpClaimsListActivity.class);
            return c != null && AppHost.visibleTexts(c).contains("March client visits") ? c : null;
        });
        // rowWith only scans rows currently laid out as child views.
        rowWith(claims.findViewById(R.id.claims_recycler_view), "March client visits").performClick();
        ExpClaimClaimItemsListActivity claim = ReceiptSteps.await(host, () -> host.find(ExpClaimClaimItemsListActivity.class));
        // Awaiting rowWith works because it returns null until the item's row has been shown.
        ReceiptSteps.await(host, () -> rowWith(claim.findViewById(R.id.claim_item_recycler_view), "Taxi to client site")).performClick();
        ExpClaimItemsAddEditActivity item = ReceiptSteps.await(host, () -> host.find(ExpClaimItemsAddEditActivity.class));
        // Running the app for another second lets the item screen settle before its receipt header
        // button is used.
        host.run(1000);
        item.findViewById(R.id.add_receipt_header).findViewById(R.id.the_button).performClick();
        // The add-receipt button shows a popup of sources. Its my-receipts option opens the
        // repository to pick from.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.my_receipts_option).performClick();
        // The new picker is told apart from the list opened at the start by identity, and it must
        // already list the saved cab receipt.
        ReceiptsActivity1 pick = ReceiptSteps.await(host, () -> {
            ReceiptsActivity1 r = host.find(ReceiptsActivity1.class);
            return r != null && r != receipts && ReceiptSteps.position(r, "IMG_cab.jpg") >= 0 ? r : null;
        });
        host.run(1000);
        // Ticking the receipt's checkbox and then pressing the action button confirms the choice.
        rowWith(pick.findViewById(R.id.receipts_grid_view), "IMG_cab.jpg").findViewById(R.id.receipt_checkbox).performClick();
        ReceiptSteps.tapNavBar(pick, null);

        // The conflict popup is recognised as the latest popup window that is showing and holds a
        // conflict list.
        PopupWindow conflicts = ReceiptSteps.await(host, () -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && w.isShowing() && w.getContentView().findViewById(R.id.conflict_list) != null ? w : null;
        });
        String listed = ReceiptAttachTest.texts(conflicts.getContentView());
        // Each conflicting field is listed as its name, then the item's value, then the receipt's
        // value, one per line, for example 18.00 against 21.50.
        assertTrue(listed, listed.contains("Amount\n18.00\n21.50\n") && listed.contains("Description\nTaxi to client site\nCab back to the office\n"));
        // Choosing the receipt's side closes the picker, which the next wait checks.
        conflicts.getContentView().findViewById(R.id.use_receipt_button).performClick();
        ReceiptSteps.await(host, () -> pick.isFinishing() ? true : null);
        host.run(1000);
        // The item now has a receipt and carries the draft's amount and description, while its
        // category still reads "Taxi".
        assertTrue(item.getReceiptCoordinatorService().hasReceipts());
        assertEquals("21.50", text(item, R.id.ci_amount));
        assertEquals("Cab back to the office", text(item, R.id.ci_description));
        assertEquals("Taxi", text(item, R.id.spinner_category));
    }

    /**
     * Calls handleMerge directly on the forms built by draft and target, with a user paired first.
     */
    @Test
    public void theReceiptsDraftOverwritesOnlyWhatTheRulesAllow() throws Exception {
        ReceiptSteps.pairAlice(new AppHost());
        DraftClaimItemMergeService merge = new DraftClaimItemMergeService();

        // Same category: the draft's non-blank fields win, blank ones leave the item's, and the item keeps its identity.
        ClaimItemFormWsm merged = merge.handleMerge(DraftClaimItemMergeAction.RECEIPT_OVERWRITES_TARGET, draft(3L), target("WEB"));
        assertEquals(Double.valueOf(21.5), merged.getAmount());
        assertEquals("Cab back to the office", merged.getDescription());
        assertEquals(Long.valueOf(2), merged.getClientId());
        assertEquals(Long.valueOf(3), merged.getVatRateId());
        assertEquals(Long.valueOf(77), merged.getId());

        // Another category: the draft replaces the item under the item's id, number, source and date.
        merged = merge.handleMerge(DraftClaimItemMergeAction.RECEIPT_OVERWRITES_TARGET, draft(1L), target("WEB"));
        assertEquals(Long.valueOf(1), merged.getCategoryId());
        assertNull(merged.getClientId());
        assertEquals(Long.valueOf(77), merged.getId());
        assertEquals(Integer.valueOf(4), merged.getItemNumber());
        assertEquals(Long.valueOf(1000L), merged.getDateModified());

        // A card item keeps its amount and date; its description is kept and the draft's becomes the additional one.
        merged = merge.handleMerge(DraftClaimItemMergeAction.RECEIPT_OVERWRITES_TARGET, draft(3L), target("CC"));
        assertEquals(Double.valueOf(18.0), merged.getAmount());
        assertEquals(Long.valueOf(1709596800000L), merged.getExpenseDate());
        assertEquals("Taxi to client site", merged.getDescription());
        assertEquals("Cab back to the office", merged.getCcAdditionalDescription());

        // TARGET_UNCHANGED yields null rather than a merged form.
        assertNull(merge.handleMerge(DraftClaimItemMergeAction.TARGET_UNCHANGED, draft(3L), target("WEB")));
    }

    /**
     * A WEB-sourced draft with amount 21.5, VAT rate 3 and zero VAT. It has no id, item number,
     * client or modified date, so the assertions can tell which fields came from the item.
     */
    private static ClaimItemFormWsm draft(long category) {
        ClaimItemFormWsm d = new ClaimItemFormWsm();
        d.setCategoryId(category);
        d.setAmount(21.5);
        d.setExpenseDate(1765929600000L);
        d.setDescription("Cab back to the office");
        d.setVatRateId(3L);
        d.setVatAmount(0.0);
        d.setSource("WEB");
        return d;
    }

    /**
     * The existing item: id 77, number 4, dateModified 1000, category 3, amount 18.0, client 2,
     * VAT rate 1 and VAT 3.0. Only the source varies between calls.
     */
    private static ClaimItemFormWsm target(String source) {
        ClaimItemFormWsm t = new ClaimItemFormWsm();
        t.setId(77L);
        t.setItemNumber(4);
        t.setDateModified(1000L);
        t.setSource(source);
        t.setCategoryId(3L);
        t.setAmount(18.0);
        t.setExpenseDate(1709596800000L);
        t.setDescription("Taxi to client site");
        t.setClientId(2L);
        t.setVatRateId(1L);
        t.setVatAmount(3.0);
        return t;
    }

    /** Taps the first receipt and waits for its draft item from the server. */
    private static ExpClaimItemsAddEditActivity openDraft(AppHost host, ReceiptsActivity1 receipts, int position) throws Exception {
        // Any editor already open is captured so that the wait can insist on a new instance.
        ExpClaimItemsAddEditActivity before = host.find(ExpClaimItemsAddEditActivity.class);
        row(receipts, position).performClick();
        // The editor counts as loaded once its saveInProgressEdit object, read by reflection,
        // holds a non-null originalDateModified.
        ExpClaimItemsAddEditActivity editor = ReceiptSteps.await(host, () -> {
            ExpClaimItemsAddEditActivity e = host.find(ExpClaimItemsAddEditActivity.class);
            return e != null && e != before && ReceiptSteps.field(ReceiptSteps.field(e, "saveInProgressEdit"), "originalDateModified") != null ? e : null;
        });
        // Running the app for another second gives callers a settled screen to read from or type
        // into.
        host.run(1000);
        return editor;
    }

    /** The shown row of a list whose texts hold the text, or null. */
    private static android.view.View rowWith(RecyclerView list, String text) {
        // Only child views are searched, so a row scrolled out of view is not found and null is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) if (ReceiptAttachTest.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    private static android.view.View row(ReceiptsActivity1 receipts, int position) {
        // A position that isn't laid out gives a null holder, which becomes a null view.
        RecyclerView.ViewHolder row = ((RecyclerView) receipts.findViewById(R.id.receipts_grid_view)).findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    private static Bitmap thumbnail(ReceiptsActivity1 receipts, int position) {
        // A missing row or a drawable that isn't a bitmap yet, for example while loading, gives
        // null.
        ImageView image = row(receipts, position) == null ? null : row(receipts, position).findViewById(R.id.grid_image);
        return image != null && image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static String texts(android.view.View view) {
        // Null becomes an empty string, so contains checks inside await probes just fail and keep
        // polling instead of throwing.
        return view == null ? "" : ReceiptAttachTest.texts(view);
    }

    private static String text(Activity activity, int id) {
        // The id must name a floating-label control, or the cast fails.
        return ((AbstractFloatingLabelControllerBase) activity.findViewById(id)).getText();
    }
}
