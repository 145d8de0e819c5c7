package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncAutoPairingDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingAuthenticationDelegate;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingLoginType;
import com.tellatec.WebexpensesUI3.rewrite.models.ContactBadge;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingAuthenticationResult;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;
import com.tellatec.WebexpensesUI3.rewrite.service.AutoPairDeviceService;
import com.tellatec.WebexpensesUI3.rewrite.sp.AutoPairingCredentialsSp;
import com.tellatec.WebexpensesUI3.rewrite.sp.CredentialsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.PairingAuthenticationUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.UiUtil;

/**
 * Start screen that reconnects a stored pairing, tries auto-pairing once, or opens the pairing
 * wizard, and receives the results of both async flows through the delegate callbacks.
 */
public class SplashActivity extends BaseActivity implements
        AsyncPairingAuthenticationDelegate, AsyncAutoPairingDelegate{
    private ImageView splashLogo;
    private LinearLayout splashButtons;
    private TextView textViewInternetError;
    private TextView textViewGeneralError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When showing this activity the navigation drawer should be disabled
        setNavDrawerDisabled(true);
        setContentView(R.layout.activity_splash);

        //animate the ic_webexpenses logo
        animateLogo();

        //force a delay before executing auto pair behavior (mimics the splash screen)
        new Handler().postDelayed(() -> {
            //load the current pairing credential from the device
            PairingCredential activePairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
            // Exactly one path is taken: reconnect, go straight to the wizard, or try
            // auto-pairing.
            if (activePairingCredential != null){
                //paired device found
                //set the server url
                setBaseUrl(activePairingCredential.getUrl());

                //reconnect the existing device
                PairingAuthenticationUtil.authenticate(this, activePairingCredential);

            }
            else if(AutoPairingCredentialsSp.getAutoPairingAttempted()){
                //no paired device found, and we already tried auto pairing, so let user pick pairing
                //option
                showPairingWizard();
            }
            else {
                //no paired device found, check if we can use auto-pairing
                setupAutoPairLayout();
                // The layout fields must be looked up before auto-pairing starts, because its
                // error callbacks show and hide those views.
                autoPairDevice();
            }

        },2000);
    }

    /**
     * Animate the ic_webexpenses logo
     */
    private void animateLogo() {
        // Kept in a field because the animation callback and the view toggles below use it.
        splashLogo = findViewById(R.id.splash_logo);

        //convert the ic_webexpenses vector drawable come animated vector object to support lower android versions
        AnimatedVectorDrawableCompat animatedSplashLogo =
                AnimatedVectorDrawableCompat.create(this, R.drawable.splash_logo);
        // If the animated drawable cannot be created, the logo is left unanimated.
        if (animatedSplashLogo != null) {
            //set the animated vector as ic_webexpenses source object to animate with
            splashLogo.setImageDrawable(animatedSplashLogo);

                //set an animation call back to restart the animation each time it completes (i.e),
            // so it doesn't stop
            animatedSplashLogo.registerAnimationCallback(
                    new Animatable2Compat.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            super.onAnimationEnd(
                                    drawable);
                            // Restarting is posted to the view's queue, so it runs after this end
                            // callback has returned.
                            splashLogo.post(animatedSplashLogo::start);
                        }
                    });
            animatedSplashLogo.start();
        }
    }

    /**
     * Load the auto-pairing layout
     */
    private void setupAutoPairLayout(){
        textViewInternetError = findViewById(R.id.textViewInternetError);
        textViewGeneralError = findViewById(R.id.textViewGeneralError);

        //setup the error retry behavior
        TextView buttonRetry = findViewById(R.id.splash_retry);
        buttonRetry.setOnClickListener((view) -> {
            //check connection and show the splash logo while making a request
            if (checkInternetConnection()) {
                showSplashLogo();
                autoPairDevice();
            }
        });

        //setup the error logout behavior
        TextView buttonLogout = findViewById(R.id.splash_logout);
        // Logging out abandons auto-pairing for good: the attempted flag is set and the stored
        // auto-pairing details are cleared before the wizard opens.
        buttonLogout.setOnClickListener((view) -> {
            //default back to normal pairing if auto pairing fails
            AutoPairingCredentialsSp.setAutoPairingAttempted(true);
            //remove credentials used for auto pairing attempt in preparation for normal pair attempt
            AutoPairingCredentialsSp.clearAllCredentials();
            //show the pairing wizard with the normal pairing option
            showPairingWizard();
        });

        //get the layout holding the buttons
        splashButtons = findViewById(R.id.splash_buttons);
    }

    /**
     * Handles the setup to progress with the auto pairing logic
     */
    private void autoPairDevice() {
        // check for any stored auto-pairing
        AutoPairingLoginType authenticationType = AutoPairDeviceService.getLoginType();
        switch (authenticationType) {
            case USERNAME_PASSWORD:
                //enable auto-pairing for the entered server url
                setBaseUrl(AutoPairingCredentialsSp.getBaseUrl());
                //attempt to auto-pair via standard login logic
                AutoPairDeviceService.autoPairStandardLogin(this);
                break;
            case OAUTH:
                //enable auto-pairing for the entered server url
                setBaseUrl(AutoPairingCredentialsSp.getBaseUrl());
                //attempt to auto-pair via OAuth login logic
                AutoPairDeviceService.autoPairOAuthLogin(this);
                break;
            default: {
                //auto pairing no details included
                //set auto-pairing as attempted to fix the user back on the pairing wizard
                //if they cancel pairing
                AutoPairingCredentialsSp.setAutoPairingAttempted(true);
                //show the pairing wizard withot any tags so user can attempt a manual pair
                showPairingWizard();
            }
        }
    }

    /**
     * Set the base url in the cloud services
     * @param url server url to access cloud services
     */
    private void setBaseUrl(String url){
        CredentialsSp.setBaseUrl(url);
    }

    /**
     * Show the pairing wizard activity when none of the other booting process has been initiated
     */
    private void showPairingWizard(){
        // Finishing the splash keeps it out of the back stack.
        Intent intent = new Intent(getApplicationContext(), PairingWizardActivity.class);
        startActivity(intent);
        finish();
        return;
    }

    /**
     * Display the pairing wizard when the user account is locked
     */
    private void showPairingWizardWithAccountLockedError(){
        Intent intent = new Intent(getApplicationContext(), PairingWizardActivity.class);
        //let the pairing wizard know we are returning the user to login because of a account locked
        //scenario
        intent.putExtra("showAccountLocked",true);
        startActivity(intent);
        finish();
        return;
    }


    /**
     * Method for handling errors when calling authentication from pairing details on previous run
     *
     * @param pairingAuthenticationResult authenticationResults
     */
    @Override
    public void onAuthenticationError(PairingAuthenticationResult pairingAuthenticationResult) {
        PairingStatus pairingStatus = pairingAuthenticationResult.getStatus();
        // Connection and general errors go home with the stored credential kept, so no re-pairing
        // is forced.
        if (pairingStatus.equals(PairingStatus.MISSING_INTERNET_CONNECTION) ||
                pairingStatus.equals(PairingStatus.ERROR)){
            //on a connection or general error go to home without an error dialog
            BackUtil.backToHome(this);
            return;
        }
        if (pairingStatus.equals(PairingStatus.USER_ACCOUNT_LOCKED)){
            //show the user the pairing wizard with the locked account details
            showPairingWizardWithAccountLockedError();
            return;
        }
        else if (pairingStatus.equals(PairingStatus.DEVICE_NOT_PAIRED)){
            // The wizard opens whether or not the credential could be deleted.
            try {
                //clean up credentials to mimic logging out
                PairingCredentialsUtil.deletePairingCredential(pairingAuthenticationResult.getPairingCredential());
            } catch (DevicePairingSaveFailedException e) {
                showErrorDialog(R.string.pairing_credential_save_failed);
            }
            //the device is no longer paired, so let the user pair again
            showPairingWizard();
            return;
        }
        else{
            //any other status lets the user pair again
            showPairingWizard();
        }
    }

    @Override
    public void onAuthenticated(PairingCredential pairingCredential){
        //store the name for the user
        PairingAuthenticationUtil.onReconnectExistingPairing(pairingCredential);
        //post to home
        BackUtil.backToHome(this);
        return;
    }

    @Override
    public void onAutoPairingSuccess(PairingExchangeTokenResponseWsm pairingExchangeTokenResponseWsm) {
        //create the pairing credential from the successful pairing response
        PairingCredential credential = new PairingCredential();
        //server url stored in shared preferences
        credential.setUrl(CredentialsSp.getBaseUrl());
        //name of the user
        credential.setName(pairingExchangeTokenResponseWsm.getName());
        credential.setEmail(pairingExchangeTokenResponseWsm.getEmail());
        //pairing token from the server
        credential.setPairingToken(pairingExchangeTokenResponseWsm.getPairingToken());
        //device pairing id
        credential.setDevicePairingId(pairingExchangeTokenResponseWsm.getId());
        //legacy contact badge
        credential.setContactBadge(getLegacyContactBadge());
        //pass the created credential for the starting pairing authentication behavior
        try {
            // If saving throws, the attempted flag and the auto-pairing details stay untouched, so
            // auto-pairing can run again on a later launch.
            PairingAuthenticationUtil.onNewPairingAuthenticated(credential);
            //mark auto pairing as attempted
            AutoPairingCredentialsSp.setAutoPairingAttempted(true);
            //remove the credentials used for auto pairing
            AutoPairingCredentialsSp.clearAllCredentials();

            //pull the master data again during startup
            SubApp.setStartupForceMasterDataRefresh(true);

            //continue pairing activation logic
            PairingAuthenticationUtil.authenticate(this, credential);
        } catch (DevicePairingSaveFailedException e) {
            showErrorDialog(R.string.pairing_credential_save_failed);
        }
    }

    @Override
    public void onAutoPairingError(PairingStatus pairingStatus) {
        switch (pairingStatus){
            // Both error cases keep the user on the splash screen with retry and logout buttons;
            // every other status goes to the wizard.
            case MISSING_INTERNET_CONNECTION:
                //show text of "please check your internet connection"
                showInternetErrorText();
                break;
            case ERROR:
                //show that some unknown error has occurred
                showGeneralErrorText();
                break;
            default:
                //all other unexpected behavior is defaulted to the pairing wizard
                showPairingWizard();
        }
    }

    /**
     * Get the contact badge instance from the legacy contact shared preference objects
     * @return ContactBadge stored in shared preference
     */
    private ContactBadge getLegacyContactBadge(){
        AutoPairingCredentialsSp autoPairingCredentialsSp = new AutoPairingCredentialsSp();
        String image = autoPairingCredentialsSp.getContactBadgeImage();
        // A blank or missing image means there is no legacy badge at all.
        if (image == null || image.trim().isEmpty()){
            return null;
        }
        //valid legacy user initials data
        ContactBadge contactBadge = new ContactBadge();
        contactBadge.setImage(image);
        contactBadge.setPath(autoPairingCredentialsSp.getContactBadgeImagePath());
        //default the orientation to 0 when none is stored
        String orientation = autoPairingCredentialsSp.getContactBadgeOrientation();
        // The stored text is parsed as a float, e.g. "90" gives 90.0; a non-numeric value throws
        // NumberFormatException.
        contactBadge.setOrientation(orientation != null ? Float.parseFloat(orientation) : 0);

        return contactBadge;
    }

    /**
     * Show the main logo on screen without any side content
     */
    private void showSplashLogo(){
        UiUtil.hideView(splashButtons);
        UiUtil.hideView(textViewInternetError);
        UiUtil.hideView(textViewGeneralError);
        UiUtil.showView(splashLogo);
    }

    /**
     * Show that the user internet connection needs to be checked
     */
    private void showInternetErrorText(){
        UiUtil.hideView(splashLogo);
        UiUtil.hideView(textViewGeneralError);
        UiUtil.showView(splashButtons);
        UiUtil.showView(textViewInternetError);
    }

    /**
     * Show the unhandled / general error text
     */
    private void showGeneralErrorText(){
        UiUtil.hideView(splashLogo);
        UiUtil.hideView(textViewInternetError);
        UiUtil.showView(splashButtons);
        UiUtil.showView(textViewGeneralError);
    }

    /**
     * Display the error dialog anytime a dependency fails to update
     */
    private void showErrorDialog(int errorTextId){
        // Closing the dialog finishes the activity.
        AlertDialogUtil.showDialog(this,
                SubApp.getApp().getString(errorTextId),(dialog, which) -> {
                    finish();
                });
    }
}
