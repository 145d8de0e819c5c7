/*
 * Tests how the company master data is saved at pairing and refreshed: on Home's start once the
 * last refresh is more than half an hour old, from Settings on request, and through a retry
 * overlay when offline. They also cover clearing the cache and a company flag the app refuses to
 * support. Tests that wait for refreshes first call PairingSteps.trackBackgroundWork so that
 * settle can wait until no AsyncTask is left running. Server values changed with setServerData are
 * restored in finally blocks.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customControls.NavBarButtonBarItem;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.ws.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static com.tellatec.WebexpensesUI3.HomeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MasterDataTest {

    @Test
    public void pairingSavesTheMasterDataAndTheUsersDefaults() {
        AppHost host = pairAlice();

        // getFileStreamPath points into the app's files directory. A length above zero shows the
        // master data file was written during pairing.
        assertTrue(host.front().getFileStreamPath(Constants.MASTERDATA_FILE).length() > 0);
        assertEquals("Private vehicle", MasterData.getCompany().getPrivateVehicleText());
        ApplicationSettingsSp defaults = new ApplicationSettingsSp();
        // These user defaults are stored in the settings from the paired user's data during
        // pairing.
        assertEquals("1", defaults.getCostCentre());
        assertEquals("2", defaults.getApprover());
        assertEquals("3", defaults.getApprover2());
        assertEquals("5", defaults.getAccountsClerk());
        assertEquals("alice@stub.example", defaults.getLastAutoMasterDataRefreshUser());
    }

    @Test
    public void homeFetchesTheMasterDataAgainOnlyWhenOlderThanHalfAnHour() {
        AppHost host = pairAlice();
        skipToHome(host);
        ApplicationSettingsSp settings = new ApplicationSettingsSp();
        setServerData("company", "privateVehicleText", "Own car");
        try {
            // Ten minutes is within the half-hour limit. Home must not fetch, so the text keeps
            // its old value and the stored Date is still the exact one set here.
            Date tenMinutesAgo = new Date(System.currentTimeMillis() - 10 * 60_000);
            settings.setLastAutoMasterDataRefresh(tenMinutesAgo);
            startHome(host);
            assertEquals("Private vehicle", MasterData.getCompany().getPrivateVehicleText());
            assertEquals(tenMinutesAgo, settings.getLastAutoMasterDataRefresh());

            // Thirty-one minutes is past the limit. Home fetches the changed "Own car" text and
            // stamps the refresh time with the current time, checked to within one minute.
            settings.setLastAutoMasterDataRefresh(new Date(System.currentTimeMillis() - 31 * 60_000));
            startHome(host);
            assertEquals("Own car", MasterData.getCompany().getPrivateVehicleText());
            assertTrue(System.currentTimeMillis() - settings.getLastAutoMasterDataRefresh().getTime() < 60_000);
        } finally {
            setServerData("company", "privateVehicleText", "Private vehicle");
        }
    }

    @Test
    public void settingsFetchesTheLatestDataAndClearsTheCache() {
        AppHost host = pairAlice();
        // Tracking starts before the Claims tap, so settle also waits for the claims list to load
        // and be saved.
        PairingSteps.trackBackgroundWork();
        tap(skipToHome(host), NavBarButtonBarItem.CLAIMS);
        runUntil(host, ExpClaimsListActivity.class);
        PairingSteps.settle(host, 500);
        // Claims must be cached before the cache is cleared, otherwise the emptiness check at the
        // end proves nothing.
        assertFalse(new ClaimDbDao().getUnsortedClaimsList("1").isEmpty());

        Activity settings = host.start(new Intent(RuntimeEnvironment.getApplication(), Settings.class));
        settings.findViewById(R.id.layout_latestdata).performClick();
        // Confirms the refresh in the dialog that the latest-data row opens.
        press(runUntilDialog(host), DialogInterface.BUTTON_POSITIVE);
        PairingSteps.settle(host, 500);
        // The progress dialog turns into the success message.
        Object progressText = field(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "mMessageView");
        assertEquals("Company data updated", ((android.widget.TextView) progressText).getText().toString());

        // Gives the app 4 s of its clock before the clear-cache row is tapped.
        host.run(4000);
        settings.findViewById(R.id.layout_clear_cache).performClick();
        press(runUntilDialog(host), DialogInterface.BUTTON_POSITIVE);
        PairingSteps.settle(host, 500);
        // Clearing the cache removes the stored claims but leaves the master data marked as
        // parsed.
        assertTrue(new ClaimDbDao().getUnsortedClaimsList("1").isEmpty());
        assertTrue(MasterData.isMasterDataParsed());
    }

    @Test
    public void aCompanyWithARestrictedFeatureIsToldItIsNotSupported() {
        AppHost host = pairAlice();
        skipToHome(host);
        // Turns on a company flag so that the next refresh returns data with that feature enabled.
        setServerData("company", "pettyCashEnabled", true);
        try {
            Activity settings = host.start(new Intent(RuntimeEnvironment.getApplication(), Settings.class));
            settings.findViewById(R.id.layout_latestdata).performClick();
            press(runUntilDialog(host), DialogInterface.BUTTON_POSITIVE);
            host.run(1000);
            // After the refresh, a new dialog must show the unsupported-feature message.
            Dialog dialog = runUntilDialog(host);
            assertEquals("Currently, this feature is not supported in Mobile. Please try in Web Application.", message(dialog));
        } finally {
            setServerData("company", "pettyCashEnabled", false);
        }
    }

    @Test
    public void offlineTheStaleHomeShowsTheRetryOverlayAndARetryOnlineUnlocksIt() {
        AppHost host = pairAlice();
        skipToHome(host);
        // Dates the last refresh 31 minutes back, so Home tries to fetch on start. With no network
        // (set below), that fetch fails.
        new ApplicationSettingsSp().setLastAutoMasterDataRefresh(new Date(System.currentTimeMillis() - 31 * 60_000));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        HomeActivity home = (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        host.run(500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.sync_error_overlay).getVisibility());
        assertEquals(home.getString(R.string.get_latest_company_data_failed_no_internet),
                ((TextView) home.findViewById(R.id.sync_error_overlay_text)).getText().toString());
        // While the overlay shows, the nav bar is hidden as well.
        assertTrue((Boolean) field(home.navBarControl, "isHidden"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Tracking must start before the retry click so that settle waits for the refresh it
        // starts.
        PairingSteps.trackBackgroundWork();
        home.findViewById(R.id.sync_error_overlay_retry).performClick();
        PairingSteps.settle(host, 500);
        assertEquals(View.GONE, home.findViewById(R.id.sync_error_overlay).getVisibility());
        assertFalse((Boolean) field(home.navBarControl, "isHidden"));
    }

    /** Opens Home and lets it run until its background work (a refresh, the dashboard) is done. */
    private static void startHome(AppHost host) {
        PairingSteps.trackBackgroundWork();
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Runs 3 s of app clock, then keeps running until tracked background work has stopped.
        PairingSteps.settle(host, 3000);
    }
}
