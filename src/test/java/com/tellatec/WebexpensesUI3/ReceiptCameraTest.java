/*
 * Photographs a generated receipt through the app's camera flow, then follows it through cropping
 * and text recognition into the claim item form. From there it goes into a claim or into the
 * receipts repository. photograph plays the camera app: it writes a JPEG of receipt() to the Uri
 * the app asked for and returns RESULT_OK. The second photo is taken with vision analysis off in
 * MasterData, so it passes through the crop editor and the form stays empty.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.tellatec.WebexpensesUI3.claimantJourney.CameraActivity;
import com.tellatec.WebexpensesUI3.claimantJourney.CropEditImageActivity;
import com.tellatec.WebexpensesUI3.claimantJourney.ReceiptViewAfterAutoCropActivity;
import com.tellatec.WebexpensesUI3.customControls.AbstractFloatingLabelControllerBase;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing and JPEG compression produce real pixels.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptCameraTest {

    @Test
    public void aPhotoOfAReceiptIsCroppedReadAndFillsTheClaimItemForm() throws Exception {
        AppHost host = new AppHost();
        HomeActivity home = ReceiptSteps.pairAlice(host);
        ReceiptSteps.cameraReady();
        // The date is three days before now, in the pattern the date field shows, because the
        // drawn date must come back as the field's exact text.
        String date = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 3 * 86400000L));

        ReceiptViewAfterAutoCropActivity cropped = photograph(host, home, date);
        assertNotNull("the receipt's edges are found", ReceiptSteps.field(cropped, "edgeBox"));
        ReceiptSteps.tapNavBar(cropped, null);
        ExpClaimItemsAddEditActivity form = ReceiptSteps.await(host, () -> {
            ExpClaimItemsAddEditActivity f = host.find(ExpClaimItemsAddEditActivity.class);
            // Recognition fills the form asynchronously, so the wait ends only once the amount is
            // set and the receipt is attached.
            return f != null && !text(f, R.id.ci_amount).isEmpty() && f.getReceiptDbm() != null ? f : null;
        });
        assertEquals("23.45", text(form, R.id.ci_amount));
        assertEquals("Corner Cafe Leeds", text(form, R.id.ci_description));
        assertEquals(date, text(form, R.id.ci_date));
        assertEquals("Meals", text(form, R.id.spinner_category));
        // The recognised amount is also kept on the receipt record.
        assertEquals(23.45f, form.getReceiptDbm().getAcrAmount(), 0.001f);

        // Made an item of an open claim, the receipt takes the user back Home, which says so.
        ReceiptSteps.tapNavBar(form, null);
        ReceiptSteps.tapNavBar(form, "claim item");
        // Choosing "claim item" lists the claims, and the open claim's row is found by its name.
        View claim = ReceiptSteps.await(host, () -> host.find(ExpClaimsListActivity.class) != null ? ReceiptAttachTest.row(host.find(ExpClaimsListActivity.class).findViewById(R.id.claims_recycler_view), "March client visits") : null);
        claim.performClick();
        ReceiptSteps.await(host, () -> ReceiptSteps.toasts().contains("Receipt attached") ? true : null);
        // Home is looked up again, to be used for the next photo.
        home = host.find(HomeActivity.class);

        // With text recognition off in the master data, the next photo goes through the crop editor and the form stays empty.
        MasterData.setVisionAnalysisEnabled(false);
        cropped = photograph(host, home, date);
        ReceiptSteps.tapNavBar(cropped, "edit");
        CropEditImageActivity editor = ReceiptSteps.await(host, () -> host.find(CropEditImageActivity.class));
        ReceiptSteps.tapNavBar(editor, null);
        // The earlier form may still be found, so the wait compares by reference and only takes a
        // different instance.
        ExpClaimItemsAddEditActivity plain = ReceiptSteps.await(host, () -> host.find(ExpClaimItemsAddEditActivity.class) != form ? host.find(ExpClaimItemsAddEditActivity.class) : null);
        host.run(1000);
        // Without analysis the app says so in a toast, and the amount stays empty.
        assertTrue(ReceiptSteps.toasts().contains("Analysis is unavailable at the moment"));
        assertEquals("", text(plain, R.id.ci_amount));

        // Saved to the repository instead, the receipt takes the user back Home, which says so.
        ReceiptSteps.tapNavBar(plain, null);
        ReceiptSteps.tapNavBar(plain, "my receipts");
        ReceiptSteps.await(host, () -> ReceiptSteps.toasts().contains("Saved to your receipts") ? true : null);
    }

    /** Home's "add receipt", and the camera app hands back a photo of the receipt. */
    private static ReceiptViewAfterAutoCropActivity photograph(AppHost host, HomeActivity home, String date) throws Exception {
        ReceiptSteps.tapNavBar(home, null);
        ReceiptSteps.tapNavBar(home, "receipt");
        host.run(1000);
        CameraActivity camera = host.find(CameraActivity.class);
        // requestFor returns the camera activity's pending image-capture request; its EXTRA_OUTPUT
        // Uri is where the photo must be written.
        ShadowActivity.IntentForResult shot = ReceiptSteps.requestFor(camera, MediaStore.ACTION_IMAGE_CAPTURE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        receipt(date).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        try (OutputStream out = camera.getContentResolver().openOutputStream((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg.toByteArray());
        }
        // No data intent is passed, as the photo is already at the output Uri.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
        return ReceiptSteps.await(host, () -> host.find(ReceiptViewAfterAutoCropActivity.class));
    }

    private static String text(Activity activity, int id) {
        return ((AbstractFloatingLabelControllerBase) activity.findViewById(id)).getText();
    }

    /** A white till receipt with a shop name, a date and a total, lying on a dark table. */
    private static Bitmap receipt(String date) {
        // The white sheet spans 600 by 1040 pixels, from (150, 80) to (750, 1120), inside a 900 by
        // 1200 grey frame. That leaves grey on every side for the edge finding checked through
        // edgeBox.
        Bitmap b = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(70, 70, 70));
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        c.drawRect(150, 80, 750, 1120, white);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        // Black text at size 44 from x = 200. The name is later checked as the description, the
        // date as the date, and the total as the amount.
        ink.setTextSize(44);
        c.drawText("Corner Cafe Leeds", 200, 220, ink);
        c.drawText(date, 200, 420, ink);
        c.drawText("Flat white", 200, 560, ink);
        c.drawText("TOTAL 23.45", 200, 760, ink);
        return b;
    }
}
