/*
 * Takes a pairing request handed over in the launching intent, trades it with the server for a
 * pairing token, and then signs the user in with that token. A request is either a digit code with
 * a region, or a scanned QR code holding a token and a server URL. onCreate starts the exchange at
 * once. The async result comes back through onTokenExchangeSuccess, which builds
 * pairingCredential, or through onTokenExchangeError, which shows an error and closes the screen.
 * The login button does nothing until that credential exists. A successful authentication saves
 * the pairing and leaves the wizard.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingAuthenticationDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingExchangeTokenDelegate;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingAuthenticationResult;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingMethod;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;
import com.tellatec.WebexpensesUI3.rewrite.models.QrCode;
import com.tellatec.WebexpensesUI3.rewrite.models.Region;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.sp.CredentialsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.DeviceUtil;
import com.tellatec.WebexpensesUI3.util.PairingAuthenticationUtil;

import java.util.regex.Pattern;

public class PairingWizardLoginActivity extends BaseActivity implements AsyncPairingExchangeTokenDelegate, AsyncPairingAuthenticationDelegate {
    private String baseUrl;
    private PairingCredential pairingCredential;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a loaded user the drawer is turned off. A signed-in user adding another pairing
        // keeps it.
        if (MasterData.getUser() == null)
            setNavDrawerDisabled(true);
        setContentView(R.layout.activity_pairing_wizard_login);
        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(view -> loginClick());
        // The exchange starts straight away. loginClick stays a no-op until onTokenExchangeSuccess
        // has filled pairingCredential.
        beginTokenExchange(getIntent());
    }

    /**
     * Checks the pairing method and creates the appropriate async task accordingly.
     */
    private void beginTokenExchange(Intent intent) {
        // A missing extra comes back as UNDEFINED, which falls through to the generic error dialog
        // below.
        PairingMethod pairingMethod = getPairingMethodFromIntent(intent);
        switch (pairingMethod) {
            case DIGIT_CODE:
                String digitCode = getDigitCodeFromIntent(intent);
                Region region = getRegionFromIntent(intent);
                if (digitCode != null && region != null) {
                    // The old cookie is dropped only after the inputs are present, so a bad intent
                    // leaves the current session as it was.
                    clearCurrentSession();
                    // baseUrl must be set before the exchange, because onTokenExchangeSuccess
                    // copies it into the new credential.
                    setBaseUrl(region.getBaseUrl());
                    exchangeDigitCodeForToken(digitCode, DeviceUtil.getDeviceDescription());
                } else {
                    showErrorDialog(R.string.pairing_exchange_digit_code_failed, true);
                }
                break;
            case QR_CODE:
                QrCode qrCode = getQrCodeFromIntent(intent);
                // The scanned URL becomes the server address, so it must pass validBaseUrl. A null
                // QR code, a null URL or a non-matching URL all end in the QR error dialog.
                if (qrCode != null && validBaseUrl(qrCode.getUrl())) {
                    clearCurrentSession();
                    setBaseUrl(qrCode.getUrl());
                    exchangeQrCodeForToken(qrCode, DeviceUtil.getDeviceDescription());
                } else {
                    showErrorDialog(R.string.pairing_exchange_qr_code_failed, true);
                }
                break;
            case UNDEFINED:
            default:
                showErrorDialog(R.string.pairing_exchange_failed, true);
        }
    }

    private PairingMethod getPairingMethodFromIntent(Intent intent) {
        Bundle extras;
        if (intent != null && (extras = intent.getExtras()) != null && extras.containsKey("PAIRING_METHOD_INTENT_ID")) {
            return (PairingMethod) extras.getSerializable("PAIRING_METHOD_INTENT_ID");
        }
        ErrorLogger.log(new IllegalArgumentException("Pairing method missing"), "No pairing method provided to pairing wizard login activity");
        return PairingMethod.UNDEFINED;
    }

    private QrCode getQrCodeFromIntent(Intent intent) {
        // Returns null when the extra is absent. beginTokenExchange treats that null as a failed
        // QR exchange.
        if (intent != null && intent.getStringExtra("QR_CODE_JSON_INTENT_ID") != null) {
            String json = intent.getStringExtra("QR_CODE_JSON_INTENT_ID");
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(json, QrCode.class);
        }
        ErrorLogger.log(new IllegalArgumentException("QR code missing"), "No QR code JSON provided to pairing wizard login activity");
        return null;
    }

    private String getDigitCodeFromIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("DIGIT_CODE_INTENT_ID") != null) {
            return intent.getStringExtra("DIGIT_CODE_INTENT_ID");
        }
        ErrorLogger.log(new IllegalArgumentException("Digit code missing"), "No digit code provided to pairing wizard login activity");
        return null;
    }

    private Region getRegionFromIntent(Intent intent) {
        Bundle extras;
        if (intent != null && (extras = intent.getExtras()) != null && extras.containsKey("REGION_INTENT_ID")) {
            return (Region) extras.getSerializable("REGION_INTENT_ID");
        }
        ErrorLogger.log(new IllegalArgumentException("Region is missing"), "No region provided to pairing wizard login activity");
        return null;
    }

    private void loginClick() {
        if (!checkInternetConnection()) {
            displayAlertForAbsenceOfInternetConnection();
        } else {
            // A tap before the token exchange has succeeded does nothing, with no message shown.
            if (pairingCredential != null) {
                authenticate(pairingCredential);
            }
        }
    }

    private void clearCurrentSession() {
        // Remove any existing cookie to "logout" before adding a new pairing
        CredentialsSp.removeCookie();
    }

    private boolean validBaseUrl(String url) {
        // Needs https, a subdomain of letters only, the domain in the pattern, then a slash. For
        // example, a host label such as "a1" fails on the digit, and a URL that stops right after
        // ".com" fails for lack of the slash.
        return url != null && Pattern.matches("^https://[a-zA-Z]*\\.webexpenses\\.com/.*$", url);
    }

    private void setBaseUrl(String baseUrl) {
        // Kept both in the field, for building the credential, and in CredentialsSp.
        this.baseUrl = baseUrl;
        CredentialsSp.setBaseUrl(baseUrl);
        Log.d("Device Pairing", "Using base URL: " + baseUrl);
    }

    public void exchangeQrCodeForToken(QrCode qrCode, String deviceName) {
        PairingAuthenticationUtil.exchangeQrCodeForToken(this, qrCode.getToken(), deviceName);
    }

    public void exchangeDigitCodeForToken(String digitCode, String deviceName) {
        PairingAuthenticationUtil.exchangeDigitCodeForToken(this, digitCode, deviceName);
    }

    public void authenticate(PairingCredential pairingCredential) {
        PairingAuthenticationUtil.authenticateWithMasterDataRefresh(this, pairingCredential);
    }

    @Override
    public void onTokenExchangeSuccess(PairingExchangeTokenResponseWsm pairingExchangeTokenResponse) {
        // The url comes from the baseUrl chosen in beginTokenExchange. Everything else comes from
        // the exchange response.
        pairingCredential = new PairingCredential();
        pairingCredential.setUrl(baseUrl);
        pairingCredential.setName(pairingExchangeTokenResponse.getName());
        pairingCredential.setEmail(pairingExchangeTokenResponse.getEmail());
        pairingCredential.setPairingToken(pairingExchangeTokenResponse.getPairingToken());
        pairingCredential.setDevicePairingId(pairingExchangeTokenResponse.getId());
    }

    @Override
    public void onTokenExchangeError(PairingMethod pairingMethod) {
        // Uses the same messages as beginTokenExchange. Every case closes the activity when the
        // dialog's button is pressed.
        switch (pairingMethod) {
            case DIGIT_CODE:
                showErrorDialog(R.string.pairing_exchange_digit_code_failed, true);
                break;
            case QR_CODE:
                showErrorDialog(R.string.pairing_exchange_qr_code_failed, true);
                break;
            case UNDEFINED:
            default:
                showErrorDialog(R.string.pairing_exchange_failed, true);
        }
    }

    @Override
    public void onAuthenticated(PairingCredential pairingCredential) {
        try {
            PairingAuthenticationUtil.onNewPairingAuthenticated(pairingCredential);
            // The static flag on PairingWizardActivity picks the destination: the home screen, or
            // the shortcut screen for the camera flow.
            if (!PairingWizardActivity.isCameraShortcutFlow) {
                BackUtil.backToHome(this);
            } else {
                Intent intent = new Intent(this, ShortcutActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, so Back cannot lead back into the
                // wizard.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } catch (DevicePairingSaveFailedException e) {
            showErrorDialog(R.string.pairing_credential_save_failed, true);
        }
    }

    @Override
    public void onAuthenticationError(PairingAuthenticationResult result) {
        // Other failures pass false, so the activity stays open and the user can tap login again
        // with the same credential.
        if (result.getStatus().equals(PairingStatus.USER_ACCOUNT_LOCKED)) {
            displayAlertForUserAccountLocked();
        } else {
            showErrorDialog(R.string.pairing_authentication_failed, false);
        }
    }

    /**
     * The listener runs when the dialog's button is pressed. It closes the activity only when
     * finishOnDismiss is true.
     */
    private void showErrorDialog(int resourceId, boolean finishOnDismiss) {
        AlertDialogUtil.showDialog(this, SubApp.getApp().getString(resourceId), (dialog, which) -> {
            if (finishOnDismiss) {
                finish();
            }
        });
    }
}
