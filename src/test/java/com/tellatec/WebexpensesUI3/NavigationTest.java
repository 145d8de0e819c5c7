/*
 * Tests how a paired user moves between screens with the bottom nav bar and the side drawer, and
 * what the bar does without a network. A second seeded user, who is both claimant and approver, is
 * paired for the drawer test so that its approval entry shows. Screens that are opened are
 * finished and the clock is run, so each next action starts from Home.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.tellatec.WebexpensesUI3.customControls.NavBarButtonBarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static com.tellatec.WebexpensesUI3.HomeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NavigationTest {

    @Test
    public void theBottomBarOpensClaimsReceiptsHomeAndTheDrawer() {
        AppHost host = pairAlice();
        HomeActivity home = skipToHome(host);

        tap(home, NavBarButtonBarItem.CLAIMS);
        BaseActivity claims = runUntil(host, ExpClaimsListActivity.class);
        tap(claims, NavBarButtonBarItem.RECEIPTS);
        BaseActivity receipts = runUntil(host, ReceiptsActivity1.class);
        assertTrue(receipts.getIntent().getBooleanExtra("receiptsFromDashboard", false));
        tap(receipts, NavBarButtonBarItem.HOME);
        HomeActivity newHome = runUntil(host, HomeActivity.class);
        // Tapping Home from Receipts starts a new HomeActivity rather than returning to the first
        // one.
        assertTrue(newHome != home);

        host.run(1000);
        tap(newHome, NavBarButtonBarItem.MORE);
        host.run(1000);
        // The clock runs and a frame is drawn before the drawer is checked, giving its opening
        // time to complete.
        drawFrame(newHome);
        host.run(100);
        assertTrue(((DrawerLayout) newHome.findViewById(R.id.drawer_layout)).isDrawerOpen(newHome.findViewById(R.id.nav_view_parent)));
    }

    @Test
    public void theDrawerOpensItsScreens() {
        // Bob is claimant and approver, so the drawer shows every entry.
        AppHost host = pair("20001640");
        HomeActivity home = skipToHome(host);
        Object[][] entries = {
                {R.id.application_settings, Settings.class},
                {R.id.account_settings, ProfileAdminActivity.class},
                {R.id.approvals, ApprovalsClaimsListActivity.class},
                {R.id.claim_history, HistoryClaimListActivity.class},
                {R.id.tutorial, TutorialBaseActivity.class}};
        NavigationView menu = home.findViewById(R.id.nav_view);
        for (Object[] entry : entries) {
            // Each entry must be visible before it is run. performIdentifierAction with flags 0
            // then acts as if the item were selected.
            assertTrue(menu.getMenu().findItem((Integer) entry[0]).isVisible());
            menu.getMenu().performIdentifierAction((Integer) entry[0], 0);
            @SuppressWarnings("unchecked")
            Activity opened = runUntil(host, (Class<? extends Activity>) entry[1]);
            opened.finish();
            host.run(500);
        }
        // The support entry starts an ACTION_VIEW intent for the help site instead of a screen in
        // the app.
        menu.getMenu().performIdentifierAction(R.id.support, 0);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/", browser.getDataString());
    }

    @Test
    public void withoutANetworkTheBarShowsTheNoInternetAlert() {
        AppHost host = pairAlice();
        HomeActivity home = skipToHome(host);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        tap(home, NavBarButtonBarItem.CLAIMS);
        // The Claims tap opens an alert activity whose dialog shows the no-internet message.
        AlertDialogBoxActivity alert = runUntil(host, AlertDialogBoxActivity.class);
        Dialog dialog = runUntilDialog(host);
        assertEquals(home.getString(R.string.alert_dialog_box_no_internet_connection), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        host.run(500);
        // Pressing OK finishes the alert. Home is then in front again, so no claims screen was
        // opened.
        assertTrue(alert.isFinishing());
        assertEquals(home, host.front());
    }
}
