package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingOAuthConnection;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingOAuthCredentials;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingResult;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.OAuthLoginService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;
import com.tellatec.WebexpensesUI3.util.PairingAuthenticationUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

/**
 * An AsyncTask that performs an auto-pairing attempt from an o-auth2 login login page to BREEZ.
 * Performs the o-auth flow in the background and executes given delegate functionality to display the results.
 */
public class AsyncAutoPairingOAuth extends AsyncTask<AutoPairingOAuthConnection, Void, AutoPairingResult> {

    /**
     * Called on the UI thread before and after the background work. It is not null-checked, so a
     * null delegate throws in onPreExecute.
     */
    private final AsyncAutoPairingDelegate delegate;

    /**
     * Instantiated with a delegate, for allowing proper interaction of the async task and the activity using it.
     * @param delegate The delegate functionality for interacting with the parent asynchronous method.
     */
    public AsyncAutoPairingOAuth(AsyncAutoPairingDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected AutoPairingResult doInBackground(AutoPairingOAuthConnection... params) {
        // Exactly one connection argument is required. This throw sits outside the try, so
        // onPostExecute never runs and the keep-screen-on flag stays set.
        if(params.length != 1) {
            throw new IllegalArgumentException("The AsyncAutoPairingOAuth class expects the oauth credentials parameter.");
        }

        AutoPairingResult result = new AutoPairingResult();

        try {

            if(BaseActivity.checkInternetConnection()) {

                final AutoPairingOAuthConnection oAuthConnection = params[0];
                // This object is updated in place when a refresh happens, and the same object is
                // then sent in the exchange below.
                AutoPairingOAuthCredentials oAuthCredentials = oAuthConnection.getOauthCredentials();

                // use the refresh token to renew the access token when required
                if(oAuthConnection.requiresRefresh()) {
                    // The refresh must come before the exchange, so that the exchange uses the
                    // renewed access token. If renewal throws, the catch below reports ERROR.
                    oAuthCredentials.setAccessToken(OAuthLoginService.renewAccessToken(oAuthConnection.getRefreshToken()));
                }

                final PairingExchangeTokenResponseWsm singleTokenResponseWsm = new WSFetchAndUploadHelper().autoPairOAuthLogin(oAuthCredentials);

                if(PairingAuthenticationUtil.validTokenExchangeResponse(singleTokenResponseWsm)) {
                    // valid authentication token received, auto-pairing success!
                    result.setTokenResponse(singleTokenResponseWsm);
                    result.setPairingStatus(PairingStatus.SUCCESS);
                }
                else {
                    // invalid token received, indicate to advise a manual flow
                    result.setPairingStatus(PairingStatus.ERROR);
                }

            } else {
                // indicate lack of internet connection
                result.setPairingStatus(PairingStatus.MISSING_INTERNET_CONNECTION);
            }
        } catch (Exception e) {
            // an unexpected exception occurred, do not show any error message related to auto-pairing
            // however, no automatic login will be performed
            ErrorLogger.log(e, "Auto-pairing from oauth login to device pairing exception");
            // Every path sets a pairing status, because onPostExecute dereferences it with equals.
            result.setPairingStatus(PairingStatus.ERROR);
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        // keep the screen on, so the async task can finish unhindered
        delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * This does not run if the task is cancelled, so the flag would then stay set.
     */
    @Override
    protected void onPostExecute(AutoPairingResult result) {
        // allow the screen to turn off again
        delegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only SUCCESS carries a token response. Every other status goes to the error callback.
        if(result.getPairingStatus().equals(PairingStatus.SUCCESS)) {
            // call the correct delegate functionality to handle succesful auto pairing
            delegate.onAutoPairingSuccess(result.getTokenResponse());
        }
        else {
            // indicate error messaging based on the exchange result status
            delegate.onAutoPairingError(result.getPairingStatus());
        }
    }
}
