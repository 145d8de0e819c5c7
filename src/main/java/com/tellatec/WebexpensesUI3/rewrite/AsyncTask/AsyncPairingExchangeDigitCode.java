/*
 * Exchanges a pairing digit code and a device description for a token on a background thread. The
 * screen is kept on from onPreExecute until onPostExecute. PairingAuthenticationUtil then judges
 * the response: a valid one goes to onTokenExchangeSuccess, and anything else to
 * onTokenExchangeError tagged DIGIT_CODE.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;
import android.view.WindowManager;

import com.tellatec.WebexpensesUI3.rewrite.models.PairingMethod;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;
import com.tellatec.WebexpensesUI3.util.PairingAuthenticationUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

public class AsyncPairingExchangeDigitCode extends AsyncTask<String, Void, PairingExchangeTokenResponseWsm> {
    private final AsyncPairingExchangeTokenDelegate delegate;

    public AsyncPairingExchangeDigitCode(AsyncPairingExchangeTokenDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected PairingExchangeTokenResponseWsm doInBackground(String... params) {
        // Expects exactly two strings, the digit code first and the device description second;
        // this is thrown outside the try block.
        if (params == null || params.length != 2)
            throw new IllegalArgumentException("The AsyncPairingExchangeDigitCode class expects the digit code and device description params.");

        try {
            String digitCode = params[0];
            String deviceDescription = params[1];

            return new WSFetchAndUploadHelper().pairingExchangeDigitCodeForToken(digitCode, deviceDescription);
        } catch (Exception e) {
            // After an exception the method falls through to return null, and the validator in
            // onPostExecute then routes to the error callback.
            ErrorLogger.log(e, "Pairing exchange digit code for token exception");
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        delegate.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPostExecute(PairingExchangeTokenResponseWsm pairingExchangeResponse) {
        delegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Receives null on failure, so the validator decides between the two delegate callbacks.
        if (PairingAuthenticationUtil.validTokenExchangeResponse(pairingExchangeResponse))
            delegate.onTokenExchangeSuccess(pairingExchangeResponse);
        else
            delegate.onTokenExchangeError(PairingMethod.DIGIT_CODE);
    }
}
