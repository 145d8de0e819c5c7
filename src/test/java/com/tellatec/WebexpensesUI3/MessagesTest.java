/*
 * A single scenario on notifications: the seeded user opens the message list from Home and opens
 * the claim a message refers to. The test checks the message's new marker before and after, and
 * deletes the message with a swipe. When the list is opened again it must show its empty state.
 * Each step waits through AliceSteps before it checks the screen in front.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MessagesTest {

    @Test
    public void aMessageOpensItsClaimIsMarkedReadAndASwipeDeletesIt() {
        AppHost host = new AppHost();
        Activity messages = AliceSteps.click(host, AliceSteps.pairAlice(host), "Notifications");
        assertEquals(MessagesScreenActivity.class, messages.getClass());
        assertEquals(View.VISIBLE, newIndicator(messages));

        // Alice is the claimant of the submitted claim it is about: it opens read-only.
        Activity claim = AliceSteps.click(host, messages, "Bob Chen has your claim 'Paris conference' for approval.");
        assertEquals(HistoryClaimItemsActivity.class, claim.getClass());
        assertTrue(AppHost.visibleTexts(claim).contains("Train London to Paris"));
        // Opening the message hides its new marker on the list screen that is still behind the
        // claim.
        assertEquals(View.INVISIBLE, newIndicator(messages));

        // Back from the claim opens the messages again, which the server now counts as read.
        claim.onBackPressed();
        messages = AliceSteps.settle(host);
        assertEquals(MessagesScreenActivity.class, messages.getClass());
        assertEquals(View.INVISIBLE, newIndicator(messages));

        // Swipes the first row to reveal its button and taps it. Confirming in the dialog removes
        // the only message, so the adapter count drops to 0.
        AliceSteps.swipeAndTapButton(host, messages, messages.findViewById(R.id.notifications_list), 0);
        assertTrue(AliceSteps.answer(host, DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, ((RecyclerView) messages.findViewById(R.id.notifications_list)).getAdapter().getItemCount());

        messages.onBackPressed();
        Activity again = AliceSteps.click(host, AliceSteps.settle(host), "Notifications");
        assertEquals(View.VISIBLE, again.findViewById(R.id.no_notifications).getVisibility());
    }

    /**
     * Returns the visibility of the first row's new marker. The row's view holder must exist, or
     * the lookup throws a NullPointerException.
     */
    private static int newIndicator(Activity messages) {
        RecyclerView rows = messages.findViewById(R.id.notifications_list);
        return rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.new_notification).getVisibility();
    }
}
