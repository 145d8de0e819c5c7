/*
 * A Robolectric test of the receipt repository screen. Receipts are added from the gallery and the
 * camera by answering the app's outgoing intents, then checked in a freshly opened list by their
 * thumbnails' colours. One receipt is removed by swipe and confirm, and two images shared from
 * another app are uploaded through ShortcutActivity. The helpers write solid-colour JPEGs served
 * through the app's FileProvider, sample a thumbnail's centre pixel, and drive swipe-to-delete by
 * calling the list's ItemTouchHelper callback and touch listener directly.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class ReceiptRepositoryTest {

    @Test
    public void receiptsAreAddedFromGalleryCameraAndSharingListedWithThumbnailsAndSwipedAway() throws Exception {
        AppHost host = new AppHost();
        ReceiptSteps.pairAlice(host);
        ReceiptSteps.cameraReady();
        ReceiptsActivity1 receipts = ReceiptSteps.openReceipts(host);
        // The list may already hold receipts from other tests, so every count is checked relative
        // to this one, with a null list counting as zero.
        int before = receipts.receiptList == null ? 0 : receipts.receiptList.size();

        ReceiptSteps.tapNavBar(receipts, null);
        // The gallery entry sends an ACTION_GET_CONTENT request, which is answered with a yellow
        // picture's content URI.
        ReceiptSteps.tapNavBar(receipts, "gallery");
        ShadowActivity.IntentForResult pick = ReceiptSteps.requestFor(receipts, Intent.ACTION_GET_CONTENT);
        shadowOf(receipts).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(receipts, "IMG_gallery.jpg", Color.YELLOW)));
        ReceiptSteps.tapNavBar(receipts, null);
        ReceiptSteps.tapNavBar(receipts, "camera");
        ShadowActivity.IntentForResult shot = ReceiptSteps.requestFor(receipts, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera request names an EXTRA_OUTPUT URI. A green JPEG is written there and
        // RESULT_OK is returned with no data, as a camera app would do.
        try (OutputStream out = receipts.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            jpeg(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(receipts).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Both uploads have finished once the list has grown by two and the second new entry has a
        // GUID. Entries at before and before+1 are taken as the gallery and camera receipts.
        ReceiptSteps.await(host, () -> receipts.receiptList.size() == before + 2 && receipts.receiptList.get(before + 1).getGuid() != null ? true : null);
        String fromGallery = receipts.receiptList.get(before).getReceiptDbm().getReceiptName();
        String fromCamera = receipts.receiptList.get(before + 1).getReceiptDbm().getReceiptName();

        // The server's list, with the thumbnails it links to.
        ReceiptsActivity1 listed = ReceiptSteps.openReceipts(host);
        assertEquals(before + 2, listed.receiptList.size());
        RecyclerView list = listed.findViewById(R.id.receipts_grid_view);
        int yellowAt = ReceiptSteps.position(listed, fromGallery), greenAt = ReceiptSteps.position(listed, fromCamera);
        // JPEG compression shifts solid colours slightly, so ranges are used. Yellow needs red and
        // green above 200 and blue below 60; green needs red below 60 and green above 200. A
        // missing bitmap gives 0, which fails both.
        ReceiptSteps.await(host, () -> {
            int yellow = thumbnailColour(list, yellowAt), green = thumbnailColour(list, greenAt);
            return Color.red(yellow) > 200 && Color.green(yellow) > 200 && Color.blue(yellow) < 60 && Color.red(green) < 60 && Color.green(green) > 200 ? true : null;
        });

        // Deleting asks for confirmation, which the positive button of the latest dialog gives.
        swipeDelete(list, yellowAt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReceiptSteps.await(host, () -> listed.receiptList.size() == before + 1 ? true : null);

        // Two photos shared from another app go straight to the repository.
        ArrayList<Uri> shared = new ArrayList<>();
        shared.add(picture(listed, "IMG_shared1.jpg", Color.CYAN));
        shared.add(picture(listed, "IMG_shared2.jpg", Color.MAGENTA));
        // ACTION_SEND_MULTIPLE with both URIs in EXTRA_STREAM reproduces sharing from another app.
        Activity shortcut = host.start(new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(RuntimeEnvironment.getApplication(), ShortcutActivity.class)
                .setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared));
        ReceiptSteps.await(host, () -> shortcut.isFinishing() ? true : null);
        assertTrue(ReceiptSteps.toasts().contains("Uploaded to \"Receipts\""));
        ReceiptsActivity1 after = ReceiptSteps.openReceipts(host);
        // Plus 2 added, minus 1 deleted and plus 2 shared gives before+3.
        assertEquals(before + 3, after.receiptList.size());
        assertEquals(-1, ReceiptSteps.position(after, fromGallery));
        assertTrue(ReceiptSteps.position(after, fromCamera) >= 0);
    }

    private static int thumbnailColour(RecyclerView list, int position) {
        ImageView thumbnail = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.grid_image);
        // This gives 0 while the thumbnail is still loading.
        if (!(thumbnail.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Swipes a row half open, as the finger would, and taps the delete button behind it. */
    private static void swipeDelete(RecyclerView list, int position) throws Exception {
        // The list's ItemTouchHelper is looked up among its item decorations; if there are
        // several, the last one found is used.
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        // The callback is read from the helper's private mCallback field.
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) ReceiptSteps.field(helper, "mCallback");
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View item = holder.itemView;
        Bitmap frame = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        // Reproduces a finger's half swipe: onChildDraw gets a dX of minus half the row's width,
        // then onSwiped reports LEFT.
        swipe.onChildDraw(new Canvas(frame), list, holder, -item.getWidth() / 2f, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        swipe.onSwiped(holder, ItemTouchHelper.LEFT);
        Rect onScreen = new Rect();
        list.getGlobalVisibleRect(onScreen);
        // The tap lands 10px inside the row's right edge, at its vertical centre.
        float x = item.getRight() - 10, y = item.getTop() + item.getHeight() / 2f;
        // The list's own touch listener is read from the private mListenerInfo and receives the
        // down and up events directly.
        View.OnTouchListener touch = (View.OnTouchListener) ReceiptSteps.field(ReceiptSteps.field(list, "mListenerInfo"), "mOnTouchListener");
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Events are built in screen coordinates and shifted back by the list's on-screen
            // offset, so the listener sees coordinates local to the list.
            MotionEvent e = MotionEvent.obtain(now, now, action, x + onScreen.left, y + onScreen.top, 0);
            e.offsetLocation(-onScreen.left, -onScreen.top);
            touch.onTouch(list, e);
        }
    }

    /** A photo in the gallery app's storage, handed over as a content URI. */
    static Uri picture(Activity activity, String name, int colour) throws Exception {
        // The file goes into the cache directory. The FileProvider authority is the package name
        // plus ".provider" and must match a provider the app declares.
        File picture = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            jpeg(colour).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", picture);
    }

    private static Bitmap jpeg(int colour) {
        // A solid-colour portrait 300x400 bitmap; the draft test's rotation check depends on its
        // height exceeding its width.
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(colour);
        return b;
    }
}
