package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.customControls.DashboardPanels;
import com.tellatec.WebexpensesUI3.customControls.NavBarClickable;
import com.tellatec.WebexpensesUI3.customControls.NavBarControl;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Pairs a seeded user through the wizard's digit code and opens panels of the Home dashboard. */
final class PairedHome {

    private PairedHome() {
    }

    /** Pairs with the 8-digit code and returns the host once Home has its dashboard panels. */
    static AppHost pair(String code) {
        AppHost host = new AppHost();
        PairingSteps.logIn(host, code);
        until(host, () -> host.find(HomeActivity.class) != null && panel(host.find(HomeActivity.class), null) != null);
        return host;
    }

    /** Runs the app until the condition holds, failing after 60 s of real time. */
    static void until(AppHost host, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(200);
        }
    }

    /** Taps the Home panel with the given title and returns the activity it opens. */
    static <T extends Activity> T openPanel(AppHost host, String title, Class<T> opens) {
        panel(host.find(HomeActivity.class), title).performClick();
        until(host, () -> host.find(opens) != null);
        return host.find(opens);
    }

    /** The newest dialog, once it shows: its message. */
    static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE etc.) of the newest dialog. */
    static void press(AppHost host, int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.run(300);
    }

    /** Taps the navigation bar's action or floating button ("actionButtonClickable", "floatingButtonClickable"). */
    static void tapNavBar(Activity activity, String clickable) {
        NavBarControl nav = ReflectionHelpers.getField(activity, "navBarControl");
        Rect area = ((NavBarClickable) ReflectionHelpers.getField(nav, clickable)).getClickableArea();
        nav.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, area.exactCenterX(), area.exactCenterY(), 0));
        nav.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, area.exactCenterX(), area.exactCenterY(), 0));
    }

    /** The clickable part of the dashboard panel with the given title (any panel for null). */
    private static View panel(View view, String title) {
        if (view instanceof DashboardPanels && (title == null || ((TextView) view.findViewById(R.id.dashboard_panel_text)).getText().toString().contains(title))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = panel(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View panel(Activity activity, String title) {
        return panel(activity.getWindow().getDecorView(), title);
    }
}
