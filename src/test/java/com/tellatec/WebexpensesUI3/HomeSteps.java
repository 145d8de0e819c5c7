package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customControls.NavBarButtonBarItem;
import com.tellatec.WebexpensesUI3.customControls.NavBarClickable;
import com.tellatec.WebexpensesUI3.customControls.NavBarControl;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Steps shared by the Home, navigation, tutorial and settings tests: pairing Alice through the
 * app's own wizard, running the app until a screen comes to the front, tapping the nav bar and
 * answering dialogs.
 */
final class HomeSteps {

    private HomeSteps() {
    }

    /** Pairs the device with Alice's digit code; returns once Home is up with the tutorial on top. */
    static AppHost pairAlice() {
        return pair("10000640");
    }

    /** Pairs the device with a digit code of stub-data.json through the wizard's digits page. */
    static AppHost pair(String code) {
        AppHost host = new AppHost();
        PairingSteps.logIn(host, code);
        runUntil(host, TutorialBaseActivity.class);
        return host;
    }

    /** Skips the tutorial of a new pairing; returns Home once its dashboard has loaded. */
    static HomeActivity skipToHome(AppHost host) {
        host.front().findViewById(R.id.tutorial_skip_button).performClick();
        HomeActivity home = runUntil(host, HomeActivity.class);
        for (int i = 0; i < 60 && ((android.view.ViewGroup) home.findViewById(R.id.panels_container)).getChildCount() == 0; i++) {
            host.run(500);
        }
        return home;
    }

    /** Runs the app until an activity of the type is in front; the machine may be slow. */
    static <T extends Activity> T runUntil(AppHost host, Class<T> type) {
        for (int i = 0; i < 60; i++) {
            if (type.isInstance(host.run(500))) {
                return type.cast(host.front());
            }
        }
        throw new AssertionError("front is " + host.front() + ", not " + type.getSimpleName());
    }

    /** Runs the app until a dialog other than a progress dialog is showing, and returns its message. */
    static Dialog runUntilDialog(AppHost host) {
        for (int i = 0; i < 60; i++) {
            host.run(500);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int d = shown.size() - 1; d >= 0; d--) {
                if (shown.get(d).isShowing() && !(shown.get(d) instanceof android.app.ProgressDialog)) {
                    return shown.get(d);
                }
            }
        }
        throw new AssertionError("no dialog");
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(Dialog dialog, int which) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
    }

    /** Taps a button of the bottom bar where the bar draws it. */
    @SuppressWarnings("unchecked")
    static void tap(BaseActivity activity, NavBarButtonBarItem button) {
        NavBarControl bar = activity.navBarControl;
        tap(bar, ((Map<NavBarButtonBarItem, NavBarClickable>) field(bar, "buttonBar")).get(button).getClickableArea());
    }

    /** Taps the bar's round action button ("+" or confirm). */
    static void tapActionButton(BaseActivity activity) {
        tap(activity.navBarControl, ((NavBarClickable) field(activity.navBarControl, "actionButtonClickable")).getClickableArea());
    }

    static void tapFloatingButton(BaseActivity activity) {
        tap(activity.navBarControl, ((NavBarClickable) field(activity.navBarControl, "floatingButtonClickable")).getClickableArea());
    }

    /** Taps an item of the open "+" menu. */
    @SuppressWarnings("unchecked")
    static void tapMenuItem(AppHost host, BaseActivity activity, int index) {
        host.run(500);
        tap(activity.navBarControl, ((List<NavBarClickable>) field(activity.navBarControl, "menuItems")).get(index).getClickableArea());
    }

    static void tap(android.view.View view, Rect area) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.exactCenterX(), area.exactCenterY(), 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, area.exactCenterX(), area.exactCenterY(), 0);
        view.dispatchTouchEvent(up);
    }

    /** Draws the screen once, as the device does each frame; the drawer slides open as it is drawn. */
    static void drawFrame(Activity activity) {
        android.view.View decor = activity.getWindow().getDecorView();
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    /**
     * Sets a value in the stand-in server's seed data, e.g. ("company", "pettyCashEnabled", true);
     * an empty object name sets a top-level value. The server runs outside Robolectric's class
     * loader, so it is reached by reflection.
     */
    static void setServerData(String object, String key, Object value) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer");
            Field storeField = server.getDeclaredField("store");
            storeField.setAccessible(true);
            Object store = storeField.get(null);
            Object json = field(store, "data");
            synchronized (store) {
                if (!object.isEmpty()) {
                    json = json.getClass().getMethod("getAsJsonObject", String.class).invoke(json, object);
                }
                Class<?> type = value instanceof Boolean ? Boolean.class : value instanceof String ? String.class : Number.class;
                json.getClass().getMethod("addProperty", String.class, type).invoke(json, key, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
