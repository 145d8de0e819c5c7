/*
 * Checks push handling in PushService. onNewToken stores the Firebase token on the current
 * pairing. onMessageReceived shows a PushMessageDialogToast banner, and tapping it opens a screen
 * chosen from the message's data. receive builds each message from a Bundle and returns the
 * banner; tap clicks the banner and returns the activity then in front. A push for Bob while Alice
 * is current opens PushNotificationHandlerActivity, and switching profile there opens the claim
 * for approval.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.tellatec.WebexpensesUI3.rewrite.service.PushService;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class PushTest {

    @Test
    public void aNewTokenIsRegisteredAndATappedPushBannerOpensTheClaim() {
        AppHost host = new AppHost();
        AliceSteps.pairAlice(host);
        // The device pairing id is what the pushes carry as profileId.
        long alice = PairingCredentialsUtil.getCurrentPairingCredential().getDevicePairingId();
        // Robolectric builds the service and runs onCreate, so its callbacks can be called
        // directly.
        PushService service = Robolectric.buildService(PushService.class).create().get();

        service.onNewToken("fcm-token-2");
        AliceSteps.settle(host);
        assertEquals("fcm-token-2", PairingCredentialsUtil.getCurrentPairingCredential().getPushFirebaseId());

        // Bob has Alice's submitted claim for approval; she sees it read-only.
        Dialog banner = receive(host, service, "PUSH_CLAIM_STATE", "5002", "2", "2", alice, "false");
        // The push is for the current profile with approver view false, so the claim opens
        // read-only in history.
        assertEquals("Paris conference is with Bob", ((TextView) banner.findViewById(R.id.push_body)).getText().toString());
        Activity claim = tap(host, banner);
        assertEquals(HistoryClaimItemsActivity.class, claim.getClass());
        assertTrue(AppHost.visibleTexts(claim).contains("Train London to Paris"));
    }

    @Test
    public void pushesOpenTheCardListTheClaimsListOrOfferToSwitchToTheirProfile() {
        AppHost host = new AppHost();
        // Bob is paired first and Alice second, so Alice is current when the pushes arrive.
        AliceSteps.pair(host, "20001640");
        long bob = PairingCredentialsUtil.getCurrentPairingCredential().getDevicePairingId();
        AliceSteps.pair(host, "10000640");
        long alice = PairingCredentialsUtil.getCurrentPairingCredential().getDevicePairingId();
        PushService service = Robolectric.buildService(PushService.class).create().get();

        // A new card item (message type 10), and open claims (status 1 without a claim).
        assertEquals(CreditCardItemsListActivity.class, tap(host, receive(host, service, null, null, null, "10", alice, "false")).getClass());
        assertEquals(ExpClaimsListActivity.class, tap(host, receive(host, service, null, null, "1", "1", alice, "false")).getClass());

        // A claim for Bob's approval while Alice's profile is current: switching opens it for approval.
        Activity offer = tap(host, receive(host, service, "PUSH_CLAIM_STATE", "5002", "2", "2", bob, "true"));
        // The profileId is Bob's while Alice is current, so the tap leads to an offer to switch,
        // not to the claim.
        assertEquals(PushNotificationHandlerActivity.class, offer.getClass());
        offer.findViewById(R.id.push_switch_profile_view).performClick();
        assertEquals(ApprovalsClaimItemsActivity.class, AliceSteps.runUntil(host, () -> host.front() instanceof ApprovalsClaimItemsActivity).getClass());
        // The switch made Bob's pairing current.
        assertEquals(bob, (long) PairingCredentialsUtil.getCurrentPairingCredential().getDevicePairingId());
    }

    /** Hands the service a message with a notification, as Firebase delivers one; returns the banner it shows. */
    private static Dialog receive(AppHost host, PushService service, String clickAction, String claimId, String claimStatus,
                                  String messageType, long profileId, String approverView) {
        Bundle message = new Bundle();
        // The gcm.n keys give the RemoteMessage its notification part; the remaining keys form the
        // data map the service reads.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Claim update");
        message.putString("gcm.n.body", "Paris conference is with Bob");
        // clickAction, claimId and claimStatus are null for the card and claims-list pushes; the
        // Bundle simply holds null.
        message.putString("gcm.n.click_action", clickAction);
        message.putString("claimId", claimId);
        message.putString("claimStatus", claimStatus);
        message.putString("messageType", messageType);
        message.putString("profileId", String.valueOf(profileId));
        message.putString("claimantId", "1");
        message.putString("title", "Claim update");
        message.putString("body", "Paris conference is with Bob");
        message.putString("isApproverView", approverView);
        service.onMessageReceived(new RemoteMessage(message));
        // The banner appears asynchronously, so the host runs 300 ms before the latest dialog is
        // taken.
        host.run(300);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner instanceof PushMessageDialogToast && banner.isShowing());
        return banner;
    }

    /**
     * Clicks the first child of the dialog's content frame, the banner's own view, then settles.
     */
    private static Activity tap(AppHost host, Dialog banner) {
        ((ViewGroup) banner.findViewById(android.R.id.content)).getChildAt(0).performClick();
        return AliceSteps.settle(host);
    }
}
