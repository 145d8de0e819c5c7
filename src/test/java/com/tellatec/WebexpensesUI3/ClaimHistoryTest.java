/*
 * Walks a paired user through claim history: the history list, one claim's items and back, a swipe
 * that unsubmits a claim, then the nav bar to the open claims list. AliceSteps does the pairing,
 * taps, settling and dialog answers. Each settle returns the activity then in front, and the test
 * checks its class to know which screen is shown.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ClaimHistoryTest {

    @Test
    public void theHistoryShowsAClaimsItemsAndASwipeUnsubmitsASubmittedClaimBackToTheClaimsList() {
        AppHost host = new AppHost();
        // Pairs the user, then taps "Claim History" on the screen in front and returns the
        // activity it opens.
        Activity list = AliceSteps.click(host, AliceSteps.pairAlice(host), "Claim History");
        assertEquals(HistoryClaimListActivity.class, list.getClass());
        assertTrue(AppHost.visibleTexts(list).contains("January travel"));

        Activity items = AliceSteps.click(host, list, "Paris conference");
        assertEquals(HistoryClaimItemsActivity.class, items.getClass());
        assertTrue(AppHost.visibleTexts(items).contains("Train London to Paris"));
        // Going back must return to the same list instance, not a new one.
        items.onBackPressed();
        assertEquals(list, AliceSteps.settle(host));

        // An approved claim (second row) can't be swiped; the submitted one (first row) unsubmits.
        RecyclerView rows = list.findViewById(R.id.claims_recycler_view);
        AliceSteps.swipeAndTapButton(host, list, rows, 1);
        // answer is expected to give false for the approved row here and true for the submitted
        // row below.
        assertFalse(AliceSteps.answer(host, DialogInterface.BUTTON_POSITIVE));
        AliceSteps.swipeAndTapButton(host, list, rows, 0);
        assertEquals("Unsubmit this claim? It will be open for changes again.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(AliceSteps.answer(host, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Paris conference has been unsubmitted.", AliceSteps.toastText());
        // Once unsubmitted, the claim drops out of the history list.
        assertFalse(AppHost.visibleTexts(list).contains("Paris conference"));

        // The nav bar's Claims button (second of its five places) shows it among the claimant's claims again.
        View bar = list.findViewById(R.id.navbar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // With five equal places, 0.3 of the width falls inside the second one (0.2 to 0.4); y is
        // 25 px above the bar's bottom edge.
        AliceSteps.tap(host, list, at[0] + bar.getWidth() * 0.3f, at[1] + bar.getHeight() - 25);
        Activity claims = AliceSteps.settle(host);
        assertEquals(ExpClaimsListActivity.class, claims.getClass());
        assertTrue(AppHost.visibleTexts(claims).contains("Paris conference"));
    }
}
