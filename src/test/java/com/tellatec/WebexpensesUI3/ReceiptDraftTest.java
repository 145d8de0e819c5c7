package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customControls.AbstractFloatingLabelControllerBase;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class ReceiptDraftTest {

    @Test
    public void aRepositoryReceiptsDraftItemIsEditedSavedAndReopened() throws Exception {
        AppHost host = new AppHost();
        HomeActivity home = ReceiptSteps.pairAlice(host);
        ReceiptSteps.cameraReady();
        Activity shortcut = host.start(new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ShortcutActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, ReceiptRepositoryTest.picture(home, "IMG_taxi.jpg", Color.YELLOW)));
        ReceiptSteps.await(host, () -> shortcut.isFinishing() ? true : null);
        ReceiptsActivity1 receipts = ReceiptSteps.openReceipts(host);
        int taxi = ReceiptSteps.position(receipts, "IMG_taxi.jpg");

        ExpClaimItemsAddEditActivity editor = openDraft(host, receipts, taxi);
        editor.setCategoryFromPrediction(3L);
        ((AbstractFloatingLabelControllerBase) editor.findViewById(R.id.ci_amount)).setText("18.20");
        ((AbstractFloatingLabelControllerBase) editor.findViewById(R.id.ci_description)).setText("Taxi to the station");
        ((AbstractFloatingLabelControllerBase) editor.findViewById(R.id.sip_receipt_name)).setText("Station taxi");
        ((FormListRowCheckbox) editor.findViewById(R.id.sip_type_checkbox)).setChecked(true);
        editor.findViewById(R.id.receipt_genie_controls_rotate_image).performClick();
        ReceiptSteps.tapNavBar(editor, null);
        // Back in the list, refreshed from the server: description, payment method, and the image turned a quarter.
        ReceiptSteps.await(host, () -> editor.isFinishing() && texts(row(receipts, taxi)).contains("Station taxi\n17") ? true : null);
        assertTrue(texts(row(receipts, taxi)).contains("Credit Card"));
        ReceiptSteps.await(host, () -> {
            Bitmap thumbnail = thumbnail(receipts, taxi);
            return thumbnail != null && thumbnail.getWidth() > thumbnail.getHeight() ? true : null;
        });

        ExpClaimItemsAddEditActivity reopened = openDraft(host, receipts, taxi);
        assertEquals("18.20", text(reopened, R.id.ci_amount));
        assertEquals("Taxi to the station", text(reopened, R.id.ci_description));
        assertEquals("Taxi", text(reopened, R.id.spinner_category));
        assertTrue(((FormListRowCheckbox) reopened.findViewById(R.id.sip_type_checkbox)).isChecked());
    }

    /** Taps the first receipt and waits for its draft item from the server. */
    private static ExpClaimItemsAddEditActivity openDraft(AppHost host, ReceiptsActivity1 receipts, int position) throws Exception {
        ExpClaimItemsAddEditActivity before = host.find(ExpClaimItemsAddEditActivity.class);
        row(receipts, position).performClick();
        ExpClaimItemsAddEditActivity editor = ReceiptSteps.await(host, () -> {
            ExpClaimItemsAddEditActivity e = host.find(ExpClaimItemsAddEditActivity.class);
            return e != null && e != before && ReceiptSteps.field(ReceiptSteps.field(e, "saveInProgressEdit"), "originalDateModified") != null ? e : null;
        });
        host.run(1000);
        return editor;
    }

    private static android.view.View row(ReceiptsActivity1 receipts, int position) {
        RecyclerView.ViewHolder row = ((RecyclerView) receipts.findViewById(R.id.receipts_grid_view)).findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    private static Bitmap thumbnail(ReceiptsActivity1 receipts, int position) {
        ImageView image = row(receipts, position) == null ? null : row(receipts, position).findViewById(R.id.grid_image);
        return image != null && image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static String texts(android.view.View view) {
        return view == null ? "" : ReceiptAttachTest.texts(view);
    }

    private static String text(Activity activity, int id) {
        return ((AbstractFloatingLabelControllerBase) activity.findViewById(id)).getText();
    }
}
