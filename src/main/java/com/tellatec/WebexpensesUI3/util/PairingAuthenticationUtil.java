/*
 * Starts the asynchronous pairing steps and records their outcome. Codes read from a QR image or
 * typed as digits are exchanged for a token. Credentials are then authenticated, with two boolean
 * flags that differ per variant. The completion hooks store the user's email and, for a new
 * pairing, also persist the credential. Each task reports back through the delegate passed in, so
 * these methods return before any network result is known.
 */
package com.tellatec.WebexpensesUI3.util;

import android.content.Context;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingAuthentication;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingAuthenticationDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingExchangeDigitCode;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingExchangeQrCode;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingExchangeTokenDelegate;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.sp.CredentialsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;

public class PairingAuthenticationUtil {

    /**
     * The task receives its arguments in the order code, then currentUrl; the digit-code variant
     * below follows the same order.
     */
    public static void exchangeQrCodeForToken(AsyncPairingExchangeTokenDelegate delegate, String code, String currentUrl) {
        AsyncPairingExchangeQrCode task = new AsyncPairingExchangeQrCode(delegate);
        task.execute(code, currentUrl);
    }

    public static void exchangeDigitCodeForToken(AsyncPairingExchangeTokenDelegate delegate, String code, String currentUrl) {
        AsyncPairingExchangeDigitCode task = new AsyncPairingExchangeDigitCode(delegate);
        task.execute(code, currentUrl);
    }

    public static void authenticate(AsyncPairingAuthenticationDelegate delegate, PairingCredential pairingCredential){
        // Of the three authentication entry points, only the flag values differ: false, false
        // here; false, true for the master data variant; true, true for the log-out variant.
        AsyncPairingAuthentication task = new AsyncPairingAuthentication(delegate, false, false);
        task.execute(pairingCredential);
    }

    public static void authenticateWithMasterDataRefresh(AsyncPairingAuthenticationDelegate delegate, PairingCredential pairingCredential){
        AsyncPairingAuthentication task = new AsyncPairingAuthentication(delegate, false, true);
        task.execute(pairingCredential);
    }

    public static void authenticateWithLogOutAndDataRefresh(PairingCredential currentCredential,
                                                            Context context,
                                                            AsyncPairingAuthenticationDelegate delegate,
                                                            PairingCredential newCredential
    ) {
        // Nothing happens, and the delegate is never called, when the new credential has the same
        // id as the current one, compared ignoring case. Otherwise the local database is wiped and
        // the base URL is switched before the task starts, so the task already sees the new URL.
        if (currentCredential == null || !currentCredential.getId().equalsIgnoreCase(newCredential.getId())) {
            DatabaseUtil.clearLocalDatabase(context);
            CredentialsSp.setBaseUrl(newCredential.getUrl());
            AsyncPairingAuthentication task = new AsyncPairingAuthentication(delegate, true, true);
            task.execute(newCredential);
        }
    }

    /**
     * Reconnecting stores only the email and sets the startup flag that forces a master data
     * refresh; the stored credential list is not touched.
     */
    public static void onReconnectExistingPairing(PairingCredential pairingCredential){
        setUserCredentials(pairingCredential);
        SubApp.setStartupForceMasterDataRefresh(true);
    }

    /**
     * The credential is saved first, so if saving throws DevicePairingSaveFailedException, the
     * email is not stored; addPairingCredential expects a credential without an id and assigns
     * one.
     */
    public static void onNewPairingAuthenticated(PairingCredential pairingCredential) throws DevicePairingSaveFailedException {
        PairingCredentialsUtil.addPairingCredential(pairingCredential);
        setUserCredentials(pairingCredential);
    }

    /**
     * Null response, null token and empty token all give false; only a non-empty pairing token
     * counts as valid.
     */
    public static boolean validTokenExchangeResponse(PairingExchangeTokenResponseWsm wsmResponse){
        boolean valid = true;
        if (wsmResponse == null || wsmResponse.getPairingToken() == null || wsmResponse.getPairingToken().isEmpty()) {
            valid = false;
        }
        return valid;
    }

    /**
     * Only the email is written, through a new CredentialsSp instance created on each call.
     */
    private static void setUserCredentials(PairingCredential pairingCredential){
        CredentialsSp credentialsSp = new CredentialsSp();
        credentialsSp.setUserCredentials(pairingCredential.getEmail());
    }

}
