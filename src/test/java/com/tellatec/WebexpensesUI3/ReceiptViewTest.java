/*
 * Robolectric tests of viewing receipts full size. An approver opens a claim item's photo and PDF
 * receipts, exports the PDF to a viewer app and opens it in the PDF library's viewer from the
 * read-only item. A claimant opens a shared receipt from the repository reached from an item
 * editor, and has a camera photo taken there opened for editing. Receipts attached at claim level
 * open from the claim's receipt icon for both claimant and approver. The checks compare visible
 * texts, thumbnail centre colours and counts of dark pixels, and polling goes through
 * PairedHome.until or ReceiptSteps.await.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.barteksc.pdfviewer.PDFView;

import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customListAdapter.ApprovalClaimListAdapter;
import com.tellatec.WebexpensesUI3.customListAdapter.ClaimListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receipts viewed full size: a claim item's for its approver (a photo and a PDF, seeded 9401-9402), the repository's from the item editor, and a claim's own for its claimant and approver. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp")
public class ReceiptViewTest {

    /**
     * Walks from the approvals list to the item's receipts, then checks the photo full size, the
     * PDF's details and export, and finally the PDF in the read-only item's pager.
     */
    @Test
    public void anApproverViewsAnItemsPhotoAndPdfReceiptsFullSizeInAViewerAppAndInThePdfViewer() throws Exception {
        AppHost host = PairedHome.pair("20060640");
        ReceiptSteps.cameraReady();
        ApprovalsClaimsListActivity list = PairedHome.openPanel(host, "Approvals", ApprovalsClaimsListActivity.class);
        PairedHome.until(host, () -> row(list, "Erin conference") >= 0);
        // onClaimClick takes the row's adapter index directly rather than a tap on a view.
        list.onClaimClick(row(list, "Erin conference"));
        PairedHome.until(host, () -> host.find(ApprovalsClaimItemsActivity.class) != null);
        ListView items = host.find(ApprovalsClaimItemsActivity.class).findViewById(R.id.activity_exp_claimitems_listview);
        // The first item's attachment icon opens that item's receipt list.
        items.getChildAt(0).findViewById(R.id.approvals_claim_items_receipt_attachment).performClick();

        // The server's receipts of the item, with their thumbnails: the photo's colour, the PDF's page.
        PairedHome.until(host, () -> host.find(ApprovalsReceiptsActivity.class) != null);
        ApprovalsReceiptsActivity receipts = host.find(ApprovalsReceiptsActivity.class);
        String texts = AppHost.visibleTexts(receipts);
        // The visible texts must start with the claim header and the first receipt's name, and
        // must contain the PDF row's "Credit Card" and "Taxi invoice".
        assertTrue(texts, texts.startsWith("Receipts (Claim ID: CL9401)\nIMG_conference_taxi.jpg\n") && texts.contains("Credit Card\nTaxi invoice\n"));
        ListView grid = receipts.findViewById(R.id.receipts_grid_view);
        // Thumbnails load asynchronously. The first must be exactly yellow at its centre, and the
        // second's blue component must be above 240.
        PairedHome.until(host, () -> centre(grid.getChildAt(0)) == Color.YELLOW && Color.blue(centre(grid.getChildAt(1))) > 240);

        grid.getChildAt(0).findViewById(R.id.approvals_receipts_row).performClick();
        PairedHome.until(host, () -> host.find(ApprovalsReceiptsFullImageActivity.class) != null);
        ApprovalsReceiptsFullImageActivity full = host.find(ApprovalsReceiptsFullImageActivity.class);
        PairedHome.until(host, () -> ReceiptAttachTest.shows(full, Color.YELLOW));
        // For the photo, the export button is hidden and the name field is disabled.
        assertEquals(View.GONE, full.findViewById(R.id.export_image).getVisibility());
        assertFalse(full.findViewById(R.id.sip_receipt_name).isEnabled());

        // The PDF shows its file icon; export downloads it and hands it to a viewer app.
        full.findViewById(R.id.app_rec_full_image_right_arrow).performClick();
        host.run(500);
        assertEquals("Taxi invoice\nCorporate card\nExpenses\n", AppHost.visibleTexts(full));
        assertFalse(((FormListRowCheckbox) full.findViewById(R.id.sip_type_checkbox)).isChecked());
        full.findViewById(R.id.export_image).performClick();
        // The export's intent shows up in host.toOtherApps. It must be ACTION_VIEW of
        // application/pdf with read permission granted on its URI.
        PairedHome.until(host, () -> !host.toOtherApps.isEmpty());
        Intent toViewer = host.toOtherApps.get(0);
        assertEquals(Intent.ACTION_VIEW + " application/pdf", toViewer.getAction() + " " + toViewer.getType());
        assertTrue((toViewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream pdf = full.getContentResolver().openInputStream(toViewer.getData())) {
            // ISO-8859-1 maps each byte to one char, so the PDF header and its text operator can
            // be matched as a string.
            String content = new String(pdf.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(content.startsWith("%PDF-") && content.contains("(Taxi invoice) Tj"));
        }

        // Read-only, the item's receipt pages open the PDF in the PDF library's viewer.
        full.onBackPressed();
        receipts.onBackPressed();
        host.run(500);
        items.performItemClick(items.getChildAt(0), 0, 0);
        PairedHome.until(host, () -> host.find(ReadOnlyClaimItemActivity.class) != null);
        // Turned once its pages show, the item shows them again.
        ReadOnlyClaimItemActivity shown = host.find(ReadOnlyClaimItemActivity.class);
        // The pager has one page per receipt, two here.
        PairedHome.until(host, () -> ((ViewPager2) shown.findViewById(R.id.receipt_genie_pager)).getAdapter().getItemCount() == 2);
        host.run(1000);
        // host.rotate returns the recreated activity. The pager is read again from it because the
        // old views belong to the destroyed instance.
        ReadOnlyClaimItemActivity item = host.rotate(shown);
        ViewPager2 pages = item.findViewById(R.id.receipt_genie_pager);
        PairedHome.until(host, () -> pages.getAdapter().getItemCount() == 2);
        // The PDF page is selected without animation. ViewPager2's first child is its
        // RecyclerView, whose holder at position 1 holds the image that is tapped.
        pages.setCurrentItem(1, false);
        host.run(1000);
        ((RecyclerView) pages.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.receipt_image).performClick();
        // The viewer opens in a dialog, and its PDFView is found among the showing dialogs by id.
        PDFView viewer = ReceiptSteps.await(host, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.receipt_pdf_web_view) != null) return d.findViewById(R.id.receipt_pdf_web_view);
            return null;
        });
        // The page's text, dark on its white page.
        PairedHome.until(host, () -> viewer.getPageCount() == 1 && darkPixels(viewer) > 20 && darkPixels(viewer) < 2000);
    }

    /**
     * A receipt shared in is opened full size from the picker reached through an item editor. Then
     * a camera photo taken from that picker opens in the editing full-image screen.
     */
    @Test
    public void theRepositoryOpenedFromAnItemShowsAReceiptFullSizeAndAPhotoTakenThereOpensForEditing() throws Exception {
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        AppHost host = s.host;
        ReceiptSteps.cameraReady();
        ReceiptSteps.shareIn(host, "IMG_lobby.jpg", Color.CYAN);
        ExpClaimItemsAddEditActivity editor = s.addItem(s.claimRow("March client visits"));
        editor.findViewById(R.id.add_receipt_header).findViewById(R.id.the_button).performClick();
        // The add-receipt popup's my-receipts option opens the repository, which is awaited until
        // it lists the shared receipt.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.my_receipts_option).performClick();
        ReceiptsActivity1 receipts = ReceiptSteps.await(host, () -> {
            ReceiptsActivity1 r = host.find(ReceiptsActivity1.class);
            return r != null && ReceiptSteps.position(r, "IMG_lobby.jpg") >= 0 ? r : null;
        });
        host.run(500);
        ((RecyclerView) receipts.findViewById(R.id.receipts_grid_view)).findViewHolderForAdapterPosition(ReceiptSteps.position(receipts, "IMG_lobby.jpg")).itemView.performClick();
        FullImageOfBitmapActivity full = ReceiptSteps.await(host, () -> host.find(FullImageOfBitmapActivity.class));
        ReceiptSteps.await(host, () -> ReceiptAttachTest.shows(full, Color.CYAN) ? true : null);
        assertTrue(AppHost.visibleTexts(full).startsWith("IMG_lobby.jpg\nCorporate card\n"));
        full.onBackPressed();
        host.run(500);

        // The repository's camera (which its attach mode doesn't offer on the bar) hands the photo
        // back to the item, which opens it full size to edit its details.
        ReflectionHelpers.callInstanceMethod(receipts, "addFromCameraClick", ReflectionHelpers.ClassParameter.from(View.class, null));
        ShadowActivity.IntentForResult shot = ReceiptSteps.requestFor(receipts, MediaStore.ACTION_IMAGE_CAPTURE);
        try (OutputStream out = receipts.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            new Canvas(photo).drawColor(Color.YELLOW);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(receipts).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Returning the photo opens FullImageActivity, which must show it in yellow.
        FullImageActivity edit = ReceiptSteps.await(host, () -> host.find(FullImageActivity.class));
        ReceiptSteps.await(host, () -> ReceiptAttachTest.shows(edit, Color.YELLOW) ? true : null);
        // The generated name is IMG_, eight digits, an underscore, six digits and .jpg. The (?s)
        // flag lets the rest of the text span several lines.
        assertTrue(AppHost.visibleTexts(edit).matches("IMG_\\d{8}_\\d{6}\\.jpg\nCorporate card\n(?s).*"));
    }

    /**
     * Switches the company to claim-level attachments. The receipt icon is then checked on the
     * claims list row and on the claim's own header for the claimant, and on the approvals row for
     * an approver.
     */
    @Test
    public void receiptsAttachedToAClaimOpenFromItsReceiptIconForTheClaimantAndForTheApprover() throws Exception {
        // A company that attaches receipts to claims, not items; one receipt seeded on each of claims 5005 and 9401.
        HomeSteps.setServerData("company", "attachmentsAtClaim", true);
        HomeSteps.setServerData("company", "attachmentsAtClaimItem", false);
        ReceiptSteps.cameraReady();
        ClaimItemSteps s = new ClaimItemSteps().pair("10000640");
        AppHost host = s.host;
        s.claimRow("Training course");
        RecyclerView claims = host.find(ExpClaimsListActivity.class).findViewById(R.id.claims_recycler_view);
        View claimRow = ReceiptSteps.await(host, () -> {
            ClaimListAdapter adapter = (ClaimListAdapter) claims.getAdapter();
            // The claim is found through the adapter's data, then its view holder, which has to be
            // laid out at that position.
            for (int i = 0; i < adapter.getItemCount(); i++) if ("Training course".equals(adapter.get(i).getName())) return claims.findViewHolderForAdapterPosition(i).itemView;
            return null;
        });
        // viewsClaimReceipt returns the full-size screen. Backing out of it and then out of the
        // receipts list returns to the claims list.
        viewsClaimReceipt(host, claimRow.findViewById(R.id.claimant_claim_receipt_attachment), "CL5005", "Course fee").onBackPressed();
        host.find(ApprovalsReceiptsActivity.class).onBackPressed();

        // The claim's own screen has the same icon in its header.
        claimRow.performClick();
        ExpClaimClaimItemsListActivity claim = ReceiptSteps.await(host, () -> host.find(ExpClaimClaimItemsListActivity.class));
        viewsClaimReceipt(host, claim.findViewById(R.id.claim_receipt), "CL5005", "Course fee").onBackPressed();
        host.find(ApprovalsReceiptsActivity.class).onBackPressed();

        // Carol, on this device too, sees the claim-level receipt of a claim she approves.
        AliceSteps.pair(host, "20060640");
        ApprovalsClaimsListActivity list = PairedHome.openPanel(host, "Approvals", ApprovalsClaimsListActivity.class);
        PairedHome.until(host, () -> row(list, "Erin conference") >= 0);
        RecyclerView approvals = list.findViewById(R.id.approvals_recycler_view);
        host.run(500);
        ApprovalsReceiptsFullImageActivity full = viewsClaimReceipt(host, approvals.findViewHolderForAdapterPosition(row(list, "Erin conference")).itemView
                .findViewById(R.id.approvals_claims_receipt_attachment), "CL9401", "Conference pass");
        assertFalse(full.findViewById(R.id.sip_receipt_name).isEnabled());
    }

    /** Taps a claim's receipt icon: the claim's receipt is listed with its thumbnail and opens full size (both seeded cyan). */
    private static ApprovalsReceiptsFullImageActivity viewsClaimReceipt(AppHost host, View icon, String claimNumber, String description) throws Exception {
        // The icon must be visible before it is tapped.
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        ApprovalsReceiptsActivity receipts = ReceiptSteps.await(host, () -> host.find(ApprovalsReceiptsActivity.class));
        ListView grid = receipts.findViewById(R.id.receipts_grid_view);
        // The grid must hold exactly one row, whose thumbnail centre is exactly cyan.
        PairedHome.until(host, () -> grid.getChildCount() == 1 && centre(grid.getChildAt(0)) == Color.CYAN);
        assertTrue(AppHost.visibleTexts(receipts).startsWith("Receipts (Claim ID: " + claimNumber + ")\n" + description + "\n"));
        grid.getChildAt(0).findViewById(R.id.approvals_receipts_row).performClick();
        ApprovalsReceiptsFullImageActivity full = ReceiptSteps.await(host, () -> host.find(ApprovalsReceiptsFullImageActivity.class));
        PairedHome.until(host, () -> ReceiptAttachTest.shows(full, Color.CYAN));
        assertTrue(AppHost.visibleTexts(full).startsWith(description + "\n"));
        return full;
    }

    /**
     * Gives the adapter index of the approval claim with the given name, or -1 if there is none.
     */
    private static int row(ApprovalsClaimsListActivity list, String name) {
        ApprovalClaimListAdapter adapter = (ApprovalClaimListAdapter) ((RecyclerView) list.findViewById(R.id.approvals_recycler_view)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) if (name.equals(adapter.get(i).getName())) return i;
        return -1;
    }

    /** How many of every fourth pixel of the view are dark. */
    private static int darkPixels(View view) {
        // Samples every second column of every second row, one pixel in four, and counts a sample
        // as dark when its red is below 80. A 400x600 view, for example, gives 200x300 = 60000
        // samples.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        int dark = 0;
        for (int y = 0; y < b.getHeight(); y += 2) for (int x = 0; x < b.getWidth(); x += 2) if (Color.red(b.getPixel(x, y)) < 80) dark++;
        return dark;
    }

    /** The colour in the middle of a row's thumbnail, or 0 while it has none. */
    private static int centre(View row) {
        ImageView thumbnail = row.findViewById(R.id.grid_image);
        // This gives 0 while the thumbnail has no bitmap yet, which never equals a solid colour
        // being waited for.
        if (!(thumbnail.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
