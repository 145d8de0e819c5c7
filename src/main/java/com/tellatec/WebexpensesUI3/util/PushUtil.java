/*
 * Registers this device's Firebase push token with the server against the current device pairing,
 * and turns an incoming push intent into an on-screen toast. registerForPush fetches the token
 * asynchronously and hands it to registerNewToken. registerNewToken decides whether a server call
 * is needed and sends it through AsyncPushRegisterProfile. Only on a true result does it store the
 * token on the pairing credential, so later calls can skip. showPushFromIntent works on its own:
 * it reads the push extras, shows a PushMessageDialogToast, and on click forwards the original
 * intent's data to PushNotificationHandlerActivity.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tellatec.WebexpensesUI3.PushMessageDialogToast;
import com.tellatec.WebexpensesUI3.PushNotificationHandlerActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPushRegisterProfile;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PushDataModel;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MobilePushRegistrationDTO;

public class PushUtil {
    public static final String ACTION_PUSH_TOAST_MESSAGE = "ACTION_PUSH_TOAST_MESSAGE";

    /**
     * Does nothing without a pairing credential that has a device pairing id. Otherwise the token
     * arrives later, on the Firebase completion callback, not before this method returns.
     */
    public static void registerForPush(final boolean dataChange) {
        final PairingCredential pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
        if(pairingCredential != null && pairingCredential.getDevicePairingId() != null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "getInstanceId failed", task.getException());
                            return;
                        }

                        if(task.getResult() == null) {
                            Log.w("TAG", "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult().getToken();
                        final String currentPushFirebaseId = pairingCredential.getPushFirebaseId();
                        // This comparison is exact and case-sensitive, and its result is sent to
                        // the server as idMatchesStored. registerNewToken's own skip check ignores
                        // case, so a stored "abc" with token "ABC" gives false here, yet
                        // registration is still skipped unless dataChange is true.
                        boolean idMatchesStored = currentPushFirebaseId != null && currentPushFirebaseId.equals(token);
                        registerNewToken(token, pairingCredential, dataChange, idMatchesStored);
                    });
        }
    }

    public static void registerNewToken(final String token, PairingCredential pairingCredential, boolean dataChange, boolean idMatchesStored) {
        if (token == null || token.trim().isEmpty()) {
            return;
        }

        // Fall back to the current pairing credential; without one, don't try to register
        if (pairingCredential == null) {
            pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
        }
        if (pairingCredential == null || pairingCredential.getDevicePairingId() == null) {
            return;
        }

        // If already registered & the id hasn't changed then don't register again
        final String currentPushFirebaseId = pairingCredential.getPushFirebaseId();
        // dataChange forces a resend even for an unchanged token, and a null or blank stored id
        // always leads to a server call.
        if (currentPushFirebaseId != null && !currentPushFirebaseId.trim().isEmpty() && currentPushFirebaseId.equalsIgnoreCase(token) && !dataChange) {
            return;
        }

        // send the token to the server
        final PairingCredential finalPairingCredential = pairingCredential;
        new AsyncPushRegisterProfile(result -> {
            // A null or false result leaves the stored id unchanged, so the next call tries again
            // with the same token.
            if (result != null && result) {
                // success - save the token
                finalPairingCredential.setPushFirebaseId(token);
                try {
                    PairingCredentialsUtil.updatePairingCredential(finalPairingCredential);
                }
                catch(DevicePairingSaveFailedException ex){
                    ErrorLogger.log(ex, "Error saving push ID against the pairing profile");
                }
            }
        }).execute(new MobilePushRegistrationDTO(pairingCredential.getDevicePairingId(), token, dataChange, idMatchesStored));
    }

    /**
     * Returns null when the intent has no extras. Missing "title", "body" or "PUSH_ICON" values
     * reach the toast as null, and the toast is shown before it is returned.
     */
    public static PushMessageDialogToast showPushFromIntent(final Intent intent, IAsyncContextActivityProvider contextActivityProvider) {

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }

        String title = extras.getString("title");
        String body = extras.getString("body");
        String iconString = extras.getString("PUSH_ICON");

        PushMessageDialogToast toast = new PushMessageDialogToast(contextActivityProvider, title, body, iconString, v -> {

            //Open the push handler activity when the Push Toast notification is clicked
            Intent pushIntent = new Intent(contextActivityProvider.getActivity(), PushNotificationHandlerActivity.class);
            // Built from the original push intent at click time, so the handler activity receives
            // that push's data, copied onto the new intent by setIntentExtra.
            PushDataModel pushDataModel = new PushDataModel(intent);
            pushDataModel.setIntentExtra(pushIntent);
            contextActivityProvider.getActivity().startActivity(pushIntent);

        });
        toast.show();
        return toast;
    }
}
