/*
 * Follows one receipt from the receipts repository into a claim. The image is shared in and ticked
 * in ReceiptsActivity1; "claim item" is chosen along with an open claim. The test then opens the
 * new item's receipts and the full image. Rows are found by the text they show and pixels are read
 * from the drawn screen. Each wait goes through ReceiptSteps.await, which is given null while the
 * condition does not yet hold. row and texts are package-visible, and ReceiptCameraTest uses row
 * too.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics draw real pixels for shows() to read. The 2000dp-high screen lets more rows be
 * laid out at once, which matters because row() only searches laid-out children.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class ReceiptAttachTest {

    @Test
    public void aRepositoryReceiptIsAttachedToAClaimAndViewedAmongTheItemsReceipts() throws Exception {
        AppHost host = new AppHost();
        ReceiptSteps.pairAlice(host);
        ReceiptSteps.cameraReady();
        // The shared image is cyan, the colour later looked for in the full view.
        ReceiptSteps.shareIn(host, "IMG_hotel.jpg", Color.CYAN);
        ReceiptsActivity1 receipts = ReceiptSteps.openReceipts(host);
        row(receipts.findViewById(R.id.receipts_grid_view), "IMG_hotel.jpg").findViewById(R.id.receipt_checkbox).performClick();
        ReceiptSteps.tapNavBar(receipts, "claim item");

        // Choosing an open claim attaches the receipt (one new item per receipt) and opens the claim.
        ExpClaimsListActivity claims = ReceiptSteps.await(host, () -> {
            ExpClaimsListActivity c = host.find(ExpClaimsListActivity.class);
            return c != null && AppHost.visibleTexts(c).contains("March client visits") ? c : null;
        });
        row(claims.findViewById(R.id.claims_recycler_view), "March client visits").performClick();
        ExpClaimClaimItemsListActivity claim = ReceiptSteps.await(host, () -> host.find(ExpClaimClaimItemsListActivity.class));
        // The new item's row is found by the receipt's file name anywhere in the claim's window.
        View item = ReceiptSteps.await(host, () -> row(claim.getWindow().getDecorView(), "IMG_hotel.jpg"));

        item.findViewById(R.id.exp_claimitems_row_receipt_attachment).performClick();
        ApprovalsReceiptsActivity itemReceipts = ReceiptSteps.await(host, () -> host.find(ApprovalsReceiptsActivity.class));
        assertTrue(AppHost.visibleTexts(itemReceipts).startsWith("Receipts (Claim ID: CL5001)\nIMG_hotel.jpg\n"));
        itemReceipts.findViewById(R.id.approvals_receipts_row).performClick();
        ApprovalsReceiptsFullImageActivity full = ReceiptSteps.await(host, () -> host.find(ApprovalsReceiptsFullImageActivity.class));
        // false is mapped to null, so await keeps waiting until cyan is drawn.
        ReceiptSteps.await(host, () -> shows(full, Color.CYAN) ? true : null);
        assertEquals("IMG_hotel.jpg\nCorporate card\nExpenses\n", AppHost.visibleTexts(full));
    }

    /** The row of a list (or any view inside the given one) whose texts hold the text. */
    static View row(View within, String text) {
        if (within instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) within;
            // A child matches when the joined text of its TextViews contains the text, so part of
            // a row's text, such as a file name, is enough.
            for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // A RecyclerView is also a ViewGroup, so the search goes on into nested views. The first
        // match in depth-first order wins, and null means no RecyclerView below held a matching
        // row.
        if (within instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) within).getChildCount(); i++) {
                View found = row(((ViewGroup) within).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static String texts(View view) {
        // Each text ends with a newline, so texts of neighbouring views cannot run together into a
        // false match.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** Whether the screen shows the colour somewhere down its middle. */
    static boolean shows(Activity activity, int colour) {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // Every tenth pixel down the middle column is tested for exact equality; a 2000-pixel-high
        // screen gives 200 samples.
        for (int y = 0; y < screen.getHeight(); y += 10) if (screen.getPixel(screen.getWidth() / 2, y) == colour) return true;
        return false;
    }
}
