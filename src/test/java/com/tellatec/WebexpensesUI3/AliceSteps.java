package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Steps of a run: pairs the device with Alice (1000-0640) through the wizard's screens, lets the app run, taps and swipes. */
final class AliceSteps {

    private AliceSteps() {
    }

    static HomeActivity pairAlice(AppHost host) {
        return pair(host, "10000640");
    }

    /** Pairs one more profile with an 8-digit code through the wizard; it becomes the current one. Returns its Home. */
    static HomeActivity pair(AppHost host, String code) {
        enterCode(host, host.start(new Intent(RuntimeEnvironment.getApplication(), PairingWizardActivity.class)), code);
        runUntil(host, () -> host.front() instanceof HomeActivity || host.front() instanceof TutorialBaseActivity);
        // The tutorial of a first start is skipped.
        if (settle(host) instanceof TutorialBaseActivity) {
            host.front().finish();
        }
        return host.find(HomeActivity.class);
    }

    /** On the wizard: swipes to its second page, chooses the digit code, enters it and logs in. */
    static void enterCode(AppHost host, Activity wizard, String code) {
        ((ViewPager2) wizard.findViewById(R.id.pager)).setCurrentItem(1, false);
        settle(host);
        wizard.findViewById(R.id.usePairingCode).performClick();
        Activity digits = runUntil(host, () -> host.front() instanceof PairingWizardDigitsActivity);
        PairingSteps.typeDigits(digits, code);
        digits.findViewById(R.id.pairDigitsButton).performClick();
        runUntil(host, () -> host.front() instanceof PairingWizardLoginActivity);
        settle(host).findViewById(R.id.loginButton).performClick();
    }

    /** Lets the app run until the condition holds (at most a minute of its clock); returns the front activity. */
    static Activity runUntil(AppHost host, BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            host.run(200);
        }
        return host.front();
    }

    /** Lets the app run until the background tasks it starts are done and their results delivered. */
    static Activity settle(AppHost host) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        host.run(300);
        runUntil(host, () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        return host.run(300);
    }

    /** Taps the view that shows the text (or its clickable parent) and lets the app run. */
    static Activity click(AppHost host, Activity activity, String text) {
        clickableWithText(activity.getWindow().getDecorView(), text).performClick();
        return settle(host);
    }

    /**
     * Drags a row of the list to the left with the finger, as a user would, drawing a frame
     * between moves as the display does, then taps the button that the swipe revealed at the
     * row's right end.
     */
    static Activity swipeAndTapButton(AppHost host, Activity activity, RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + row.getWidth() - 5;
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            host.run(20);
            touch(activity, down, MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.09f, y);
            frame(activity);
        }
        touch(activity, down, MotionEvent.ACTION_UP, x - row.getWidth() * 0.9f, y);
        host.run(1000);
        frame(activity);
        tap(host, activity, x - 15, y);
        return settle(host);
    }

    /** Draws the window as the display would show a frame (the JVM host draws none by itself). */
    private static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the screen at the given point of the window. */
    static void tap(AppHost host, Activity activity, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
        host.run(50);
        touch(activity, down, MotionEvent.ACTION_UP, x, y);
        host.run(300);
    }

    private static void touch(Activity activity, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Answers the dialog in front (DialogInterface.BUTTON_POSITIVE etc.), or returns false when none shows. */
    static boolean answer(AppHost host, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return false;
        }
        ((AlertDialog) dialog).getButton(button).performClick();
        settle(host);
        return true;
    }

    /** The text of the latest toast (the app's toasts are custom views). */
    static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.text))).getText().toString();
    }

    /** The shown view whose text is the given one, or the nearest clickable parent of it. */
    private static View clickableWithText(View root, String text) {
        View found = withText(root, text);
        while (found != null && !found.isClickable()) {
            found = (View) found.getParent();
        }
        return found;
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
