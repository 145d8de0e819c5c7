/*
 * Robolectric tests that pair the seeded user, reach the Home dashboard and drive it through its
 * panels, pie chart, version lock, local-receipt prompt and plus menu. Each test starts from a
 * fresh pairing and reaches Home through skipToHome before acting. Tests that change server data
 * with setServerData put the value back in a finally block, so later tests see the default data
 * even when an assertion fails.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.tellatec.WebexpensesUI3.claimantJourney.CameraActivity;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import static com.tellatec.WebexpensesUI3.HomeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeTest {

    @Test
    public void theDashboardShowsPanelsAndPieAndASliceTapShowsItsTotal() {
        HomeActivity home = skipToHome(pairAlice());

        String texts = AppHost.visibleTexts(home);
        // The visible texts are compared as one newline-joined string, so the panels must appear
        // in this order with their counts, (6) and (1), directly under their titles.
        assertTrue(texts, texts.contains("Company Credit Cards\n(6)\nClaim History\nRecent Claim\nNotifications\n(1)\nTutorial"));
        PieChart pie = home.findViewById(R.id.pieView);
        // The pie's centerText is read through the field helper. Before any tap it holds the
        // unpaid total of the seeded claims.
        assertTrue((String) field(pie, "centerText"), ((String) field(pie, "centerText")).contains("Unpaid total \n£ 305.67"));

        RectF circle = pie.getCircleBox();
        // Taps a 2 by 2 pixel rectangle starting 3 pixels below the top of the pie's circle, at
        // its centre x. For a circle box with top 100 and centre x 240, the rectangle is (240,103)
        // to (242,105). That lands inside the ring on whichever slice is drawn at the top.
        tap(pie, new android.graphics.Rect((int) circle.centerX(), (int) circle.top + 3, (int) circle.centerX() + 2, (int) circle.top + 5));
        // (?s) lets . match the newline. The check only needs a label starting with a word
        // character, then " total " and a line break, then some text, so it does not depend on
        // which slice was hit.
        assertTrue((String) field(pie, "centerText"), ((String) field(pie, "centerText")).matches("(?s)\\w.* total \n.+"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachPanelOpensItsScreen() {
        AppHost host = pairAlice();
        HomeActivity home = skipToHome(host);
        // Each row pairs a panel title with the activity it should open. The raw Object[][] is why
        // the cast at the runUntil call is unchecked.
        Object[][] panels = {
                {"Company Credit Cards", CreditCardItemsListActivity.class},
                {"Claim History", HistoryClaimListActivity.class},
                {"Recent Claim", ExpClaimClaimItemsListActivity.class},
                {"Notifications", MessagesScreenActivity.class},
                {"Tutorial", TutorialBaseActivity.class}};
        for (Object[] panel : panels) {
            panelTitled(home, (String) panel[0]).performClick();
            Activity opened = runUntil(host, (Class<? extends Activity>) panel[1]);
            // Finishing the opened screen and running the clock brings Home back to the front
            // before the next panel is clicked.
            opened.finish();
            host.run(500);
        }
    }

    @Test
    public void aBlockedVersionLocksTheScreenAndPointsToTheStore() {
        // Raises the minimum mobile version the server reports, so that Home shows its version
        // lock. The finally block resets it to 3.0.0.
        setServerData("", "minMobileVersion", "9.0.0");
        try {
            AppHost host = pairAlice();
            HomeActivity home = skipToHome(host);
            // Polls up to 20 times, 500 ms of app clock each (10 s in all), until the lock layout
            // shows. If it never shows, the assertions below fail.
            for (int i = 0; i < 20 && home.findViewById(R.id.version_check_layout).getVisibility() != View.VISIBLE; i++) {
                host.run(500);
            }
            assertEquals(View.GONE, home.findViewById(R.id.option_list).getVisibility());
            assertTrue((Boolean) field(home.navBarControl, "isHidden"));
            home.findViewById(R.id.version_check_message).performClick();
            // Robolectric records every activity start. This takes the next recorded intent, which
            // should be the store intent started by tapping the message.
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.tellatec.WebexpensesUI3.release", store.getDataString());
        } finally {
            setServerData("", "minMobileVersion", "3.0.0");
        }
    }

    @Test
    public void receiptsLeftOnTheDeviceArePromptedForAndCanBeDeleted() throws Exception {
        AppHost host = pairAlice();
        skipToHome(host);
        // A real file on disk, so the test can check at the end that deleting the receipt also
        // removes the image.
        File image = File.createTempFile("receipt", ".jpg");
        ReceiptDbm receipt = new ReceiptDbm();
        receipt.setReceiptType(ReceiptSourceType.LOCAL);
        receipt.setResourceRootType(ReceiptSourceType.LOCAL);
        receipt.setDraft(false);
        receipt.setReceiptPath(image.getPath());
        new ReceiptDbDao().createReceipt(receipt);
        // The last local-receipt cleanup is dated 31 minutes back. The prompt this test expects on
        // Home's start depends on this older timestamp.
        new ApplicationSettingsSp().setLastLocalReceiptDeleteTime(new Date(System.currentTimeMillis() - 31 * 60_000));

        // Home is started again after the receipt is stored, so that it finds one local receipt on
        // start.
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Dialog prompt = runUntilDialog(host);
        assertEquals("You have 1 receipts saved on this device only. Upload them now?", message(prompt));
        // Declining the upload leads to a second dialog that offers to delete the receipts
        // instead.
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        Dialog confirm = runUntilDialog(host);
        assertTrue(message(confirm).startsWith("Delete all receipts saved on this device?"));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        host.run(2000);

        // Both the database row and the image file must be gone after the deletion.
        assertFalse(new ReceiptDbDao().hasLocalClaimantReceipts());
        assertFalse(image.exists());
    }

    @Test
    public void thePlusMenuAddsAReceiptOrAClaimItem() {
        AppHost host = pairAlice();
        HomeActivity home = skipToHome(host);

        tapActionButton(home);
        // Menu item 0 opens the camera and item 1 opens the claims list. Each carries an extra
        // that marks the dashboard as its source.
        tapMenuItem(host, home, 0);
        Activity camera = runUntil(host, CameraActivity.class);
        assertTrue(camera.getIntent().getBooleanExtra("isFromDashboardReceiptItem", false));
        camera.finish();
        host.run(500);

        tapActionButton(home);
        tapMenuItem(host, home, 1);
        Activity claims = runUntil(host, ExpClaimsListActivity.class);
        assertTrue(claims.getIntent().getBooleanExtra(RoutePathEnum.IS_FROM_DASHBOARD_CLAIM_ITEM.toString(), false));
    }

    /**
     * Walks the TableLayout's rows and then each row's cells, and matches the panel text exactly.
     * It throws an AssertionError naming the title, so a missing panel fails the test with that
     * title.
     */
    private static View panelTitled(Activity home, String title) {
        android.widget.TableLayout panels = home.findViewById(R.id.panels_container);
        for (int r = 0; r < panels.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) panels.getChildAt(r);
            for (int p = 0; p < row.getChildCount(); p++) {
                View panel = row.getChildAt(p);
                if (title.equals(((android.widget.TextView) panel.findViewById(R.id.dashboard_panel_text)).getText().toString())) {
                    return panel;
                }
            }
        }
        throw new AssertionError("no panel " + title);
    }
}
