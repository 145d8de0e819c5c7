/*
 * Pairs one or two users with PairingSteps, then opens ProfileAdminActivity through openProfiles
 * and works its RecyclerView as a user would. The nav bar's Add button is tapped by raw touch
 * events, a row is tapped to switch profile, and a row is swiped to bare a delete button.
 * openProfiles waits for the server's check and asserts the row count, so each call states how
 * many rows it expects. After each action the test checks the current credential, the activity in
 * front, and the local data.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tellatec.WebexpensesUI3.customControls.NavBarClickable;
import com.tellatec.WebexpensesUI3.customControls.NavBarControl;
import com.tellatec.WebexpensesUI3.db.FrequentTripDbAdapter;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The profile list of ProfileAdminActivity: several pairings on one device. */
@RunWith(AppTestRunner.class)
public class ProfilesTest {

    private final AppHost host = new AppHost();

    @Before
    public void track() {
        PairingSteps.trackBackgroundWork();
    }

    @Test
    public void aProfileAddedThroughTheWizardCanBeSwitchedBackWithTheLocalDataWiped() {
        // Alice is paired first and is the only profile, hence openProfiles(1).
        PairingSteps.pairWithDigits(host, "10000640");

        // The nav bar's Add button opens the wizard; its digit code pairs Bob, who becomes current.
        openProfiles(1);
        // The touches go straight to the nav bar, and settle then returns the wizard that Add
        // opened.
        tapAddButton();
        Activity wizard = PairingSteps.settle(host, 500);
        ((ViewPager2) wizard.findViewById(R.id.pager)).setCurrentItem(1, false);
        PairingSteps.settle(host, 100);
        // This page's digit-code button leads to the digits page, which enterDigits fills; it
        // returns the login page.
        wizard.findViewById(R.id.usePairingCode).performClick();
        Activity login = PairingSteps.enterDigits(host, PairingSteps.settle(host, 500), "20001640");
        login.findViewById(R.id.loginButton).performClick();
        PairingSteps.settle(host, 500);
        assertEquals("Bob Chen", PairingCredentialsUtil.getCurrentPairingCredential().getName());

        // The trip is written while Bob is current.
        FrequentTripDbAdapter trips = new FrequentTripDbAdapter(RuntimeEnvironment.getApplication());
        trips.open();
        ContentValues trip = new ContentValues();
        trip.put(FrequentTripDbAdapter.KEY_FREQUENT_TRIP, "Leeds - York");
        trips.create(trip);

        RecyclerView list = openProfiles(2);
        rowOf(list, "Alice Walker").performClick();
        PairingSteps.settle(host, 500);

        assertEquals(HomeActivity.class, host.front().getClass());
        assertEquals("Alice Walker", PairingCredentialsUtil.getCurrentPairingCredential().getName());
        assertEquals("Alice Walker", MasterData.getUser().getName());
        // The trip written while Bob was current is gone after the switch to Alice.
        assertEquals(0, trips.fetchAll().getCount());
        trips.close();
    }

    @Test
    public void theListDropsPairingsTheServerForgotAndASwipeUnpairsTheLast() throws Exception {
        PairingSteps.pairWithDigits(host, "10000640");
        PairingCredential alice = PairingCredentialsUtil.getCurrentPairingCredential();
        // Bob becomes current, and Alice's token is then unpaired on the server.
        PairingSteps.pairWithDigits(host, "20001640");
        PairingSteps.unpairOnServer(alice.getPairingToken());

        RecyclerView list = openProfiles(1);
        assertNotNull(rowOf(list, "Bob Chen"));
        // After the check, one row and one stored credential remain: Alice's pairing was dropped
        // on the device as well.
        assertEquals(1, PairingCredentialsUtil.listPairingCredentials().getPairingCredentialList().size());

        swipeAndTapDelete(list, rowOf(list, "Bob Chen"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With no pairing left, the app goes back to the pairing wizard.
        assertEquals(PairingWizardActivity.class, PairingSteps.settle(host, 500).getClass());
        assertEquals(0, PairingCredentialsUtil.listPairingCredentials().getPairingCredentialList().size());
    }

    /** Opens the profile list as the drawer does and waits for the server's check of the pairings. */
    private RecyclerView openProfiles(int rows) {
        Activity admin = host.start(new Intent(RuntimeEnvironment.getApplication(), ProfileAdminActivity.class));
        PairingSteps.settle(host, 500);
        RecyclerView list = admin.findViewById(R.id.profile_recycler_view);
        // The count comes from the adapter, so rows not yet laid out count too.
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private static View rowOf(RecyclerView list, String name) {
        // Only children attached to the RecyclerView are searched, so a row off screen gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.profile_name)).getText())) return row;
        }
        return null;
    }

    private void tapAddButton() {
        NavBarControl navBar = host.find(ProfileAdminActivity.class).findViewById(R.id.navbar);
        // The Add button has no view of its own: the nav bar keeps its bounds in a private
        // clickable. The down and up touches go to the centre of those bounds.
        Rect button = ((NavBarClickable) ReflectionHelpers.getField(navBar, "actionButtonClickable")).getClickableArea();
        touch(navBar, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY());
        touch(navBar, MotionEvent.ACTION_UP, button.centerX(), button.centerY());
    }

    /** Drags the row to the left across the list, drawing the frames, then taps the button it bared. */
    private void swipeAndTapDelete(RecyclerView list, View row) {
        View window = list.getRootView();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // For example, a row at x 0 and width 1080 gives right = 1080: down at 1070, moves at
        // 1060, 1040 and so on down to 20, then up at 5.
        int y = at[1] + row.getHeight() / 2, right = at[0] + row.getWidth();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        touch(window, MotionEvent.ACTION_DOWN, right - 10, y);
        // The window is drawn after each move, as it would be between frames on a device.
        for (int x = right - 20; x > at[0]; x -= 20) {
            touch(window, MotionEvent.ACTION_MOVE, x, y);
            window.draw(frame);
        }
        touch(window, MotionEvent.ACTION_UP, at[0] + 5, y);
        // After settling, one more draw shows the row in its swiped position.
        PairingSteps.settle(host, 1000);
        window.draw(frame);
        // A tap 5 px inside the row's right edge hits the button the swipe bared.
        touch(window, MotionEvent.ACTION_DOWN, right - 5, y);
        touch(window, MotionEvent.ACTION_UP, right - 5, y);
        PairingSteps.settle(host, 100);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the final 0 means no meta keys are held.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // recycle hands the event back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }
}
