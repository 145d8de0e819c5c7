package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingLoginCredentials;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingResult;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;
import com.tellatec.WebexpensesUI3.util.PairingAuthenticationUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

/**
 * An AsyncTask that performs an auto-pairing attempt from the normal login page to BREEZ.
 * Performs the pairing token exchange in the background and executes given delegate functionality to display the results.
 */
public class AsyncAutoPairingLogin extends AsyncTask<AutoPairingLoginCredentials, Void, AutoPairingResult> {

    /**
     * Called on the UI thread before and after the background work. It is not null-checked, so a
     * null delegate throws in onPreExecute.
     */
    private final AsyncAutoPairingDelegate delegate;

    /**
     * Instantiated with a delegate, for allowing proper interaction of the async task and the activity using it.
     * @param delegate The delegate functionality for interacting with the parent asynchronous method.
     */
    public AsyncAutoPairingLogin(AsyncAutoPairingDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected AutoPairingResult doInBackground(AutoPairingLoginCredentials... params) {
        // Exactly one credentials argument is required. This throw sits outside the try, so
        // onPostExecute never runs and the keep-screen-on flag stays set.
        if(params.length != 1) {
            throw new IllegalArgumentException("The AsyncAutoPairingLogin class expects the login credentials parameter.");
        }

        AutoPairingResult result = new AutoPairingResult();

        try {

            // When offline, no request is made and the status is MISSING_INTERNET_CONNECTION.
            if(BaseActivity.checkInternetConnection()) {

                final AutoPairingLoginCredentials loginAutoPairingCredentials = params[0];

                // perform the standard ws login call, extracting the needed credentials
                final PairingExchangeTokenResponseWsm singleTokenResponseWsm = new WSFetchAndUploadHelper().autoPairStandardLogin(loginAutoPairingCredentials);

                // check the token exchange result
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
            ErrorLogger.log(e, "Auto-pairing from standard login to device pairing exception");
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
        // Only SUCCESS carries a token response. ERROR and MISSING_INTERNET_CONNECTION both go to
        // the error callback with their status.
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
