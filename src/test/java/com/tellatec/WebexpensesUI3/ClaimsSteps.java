package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customControls.NavBarClickable;
import com.tellatec.WebexpensesUI3.customControls.NavBarControl;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Steps shared by the claim tests: runs the app until its background work is done, pairs Alice
 * through the wizard's screens, and taps the navigation bar's buttons.
 */
final class ClaimsSteps {

    private ClaimsSteps() {
    }

    static void trackBackgroundWork() {
        PairingSteps.trackBackgroundWork();
    }

    static Activity settle(AppHost host, long millis) {
        return PairingSteps.settle(host, millis);
    }

    /** Pairs the device with Alice's 8-digit code and logs in, as a user does; Home is then open. */
    static AppHost pairAlice() {
        trackBackgroundWork();
        AppHost host = new AppHost();
        PairingSteps.logIn(host, "10000640");
        settle(host, 500);
        return host;
    }

    /** Taps the navigation bar's action button ("+" or the tick) of the activity. */
    static void tapAction(Activity activity) {
        tapNavBar(activity, "actionButtonClickable");
    }

    /** Taps the navigation bar's floating button (e.g. "Submit") of the activity. */
    static void tapFloating(Activity activity) {
        tapNavBar(activity, "floatingButtonClickable");
    }

    private static void tapNavBar(Activity activity, String button) {
        NavBarControl bar = activity.findViewById(R.id.navbar);
        try {
            Field field = NavBarControl.class.getDeclaredField(button);
            field.setAccessible(true);
            Rect area = ((NavBarClickable) field.get(bar)).getClickableArea();
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.exactCenterX(), area.exactCenterY(), 0));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Swipes row position of the list open by dX (negative: left) and taps the first button it
     * reveals. A real MotionEvent swipe through ItemTouchHelper needs its fling and animation
     * timing, so this makes the callbacks that ItemTouchHelper makes for a swipe (onChildDraw while
     * the row moves, which lays out and draws the buttons, then onSwiped) and then taps the
     * revealed button with real touch events through the window.
     */
    static void swipeAndTap(RecyclerView list, int position, boolean left) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        ItemTouchHelper.Callback callback;
        try {
            Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
            field.setAccessible(true);
            callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(list.getItemDecorationCount() - 1));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        View item = row.itemView;
        float dX = left ? -item.getWidth() : item.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        callback.onChildDraw(new Canvas(bitmap), list, row, dX, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        callback.onSwiped(row, left ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
        // The row has moved aside by its buttons' width; tap the middle of the outermost button.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + (left ? item.getRight() + item.getTranslationX() / 2 : item.getLeft() + item.getTranslationX() / 2);
        float y = at[1] + (item.getTop() + item.getBottom()) / 2f;
        View decor = list.getRootView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The message of the newest dialog that is showing, or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
