package com.tellatec.WebexpensesUI3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.tellatec.WebexpensesUI3.customControls.NavBarClickable;
import com.tellatec.WebexpensesUI3.customControls.NavBarControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the receipt tests: pairing Alice through the app, waiting, the device, taps on the navigation bar. */
final class ReceiptSteps {

    private ReceiptSteps() { }

    interface Probe<T> { T get() throws Exception; }

    /** Pairs the device with Alice's 8-digit code and runs until Home has started. */
    static HomeActivity pairAlice(AppHost host) throws Exception {
        PairingSteps.logIn(host, "10000640");
        HomeActivity home = await(host, () -> host.find(HomeActivity.class));
        host.run(2000);
        return home;
    }

    /** Shares a picture of one colour into the app, as another app would, and runs until it is uploaded. */
    static void shareIn(AppHost host, String name, int colour) throws Exception {
        Activity shortcut = host.start(new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ShortcutActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, ReceiptRepositoryTest.picture(host.find(HomeActivity.class), name, colour)));
        await(host, () -> shortcut.isFinishing() ? true : null);
    }

    /** Runs the app until the probe gives a value: calls to the stand-in server take real time, not the app's clock. */
    static <T> T await(AppHost host, Probe<T> probe) throws Exception {
        long deadline = System.currentTimeMillis() + 120000;
        T value;
        while ((value = probe.get()) == null) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("the app didn't get there; in front: " + host.front());
            host.run(300);
            Thread.sleep(100);
        }
        return value;
    }

    /**
     * Opens the Receipts tab (from Home, as the tab doesn't reopen itself) and waits for the server's
     * list. The stand-in server lives as long as the JVM, so other tests' receipts may be listed too.
     */
    static ReceiptsActivity1 openReceipts(AppHost host) throws Exception {
        ReceiptsActivity1 before = host.find(ReceiptsActivity1.class);
        if (before != null) {
            tapNavBar(before, "Home");
            host.run(1000);
        }
        tapNavBar(host.find(HomeActivity.class), "Receipts");
        return await(host, () -> {
            ReceiptsActivity1 r = host.find(ReceiptsActivity1.class);
            if (r == null || r == before) return null;
            Object fragment = field(r, "repositoryFragment"), load = fragment == null ? null : field(fragment, "receiptsFromAmazon");
            return load != null && ((android.os.AsyncTask<?, ?, ?>) load).getStatus() == android.os.AsyncTask.Status.FINISHED ? r : null;
        });
    }

    /** The position of the listed receipt with the given name, or -1. */
    static int position(ReceiptsActivity1 receipts, String name) {
        if (receipts.receiptList != null)
            for (int i = 0; i < receipts.receiptList.size(); i++) if (name.equals(receipts.receiptList.get(i).getReceiptDbm().getReceiptName())) return i;
        return -1;
    }

    /** A device with its storage mounted that lets the app use the camera and storage. */
    static void cameraReady() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The newest request that the activity sent out for a result with the given action, as the system would hand it to another app. */
    static ShadowActivity.IntentForResult requestFor(Activity activity, String action) {
        ShadowActivity.IntentForResult next, found = null;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) if (action.equals(next.intent.getAction())) found = next;
        return found;
    }

    /** Taps the navigation bar's entry (open menu, button bar, floating button) whose text holds the given text, or the action button for null. */
    @SuppressWarnings("unchecked")
    static void tapNavBar(Activity activity, String text) throws Exception {
        NavBarControl bar = activity.findViewById(R.id.navbar);
        NavBarClickable target = null;
        if (text == null) {
            target = (NavBarClickable) field(bar, "actionButtonClickable");
        } else {
            List<Object> all = new ArrayList<>((List<Object>) field(bar, "menuItems"));
            all.addAll(((Map<Object, Object>) field(bar, "buttonBar")).values());
            all.add(field(bar, "floatingButtonClickable"));
            for (Object o : all)
                if (target == null && o != null && ((NavBarClickable) o).getText().toLowerCase().contains(text.toLowerCase())) target = (NavBarClickable) o;
        }
        Rect area = target.getClickableArea();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.exactCenterX(), area.exactCenterY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, area.exactCenterX(), area.exactCenterY(), 0));
    }

    /** The texts of the toasts shown so far (the app's toasts are custom views). */
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            texts.add(toast.getView() == null ? ShadowToast.getTextOfLatestToast() : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        return texts;
    }

    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if ((type = type.getSuperclass()) == null) throw e;
            }
        }
    }
}
