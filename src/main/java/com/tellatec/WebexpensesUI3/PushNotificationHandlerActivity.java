/*
 * Routes a tapped push notification to a screen, using the current pairing credential and a
 * PushDataModel parsed from the launching intent. With no current pairing it offers to add a
 * profile, and with no connection it offers a retry that relaunches itself with the same payload.
 * A handleable push for the current profile shows a looping loading logo and opens the credit card
 * items list, one claim, or the claims list. A push for another stored profile offers a switch:
 * authentication reports back through the delegate callbacks, which make that profile current and
 * open the same target. Pushes that are not handleable only show their title and body.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingAuthenticationDelegate;
import com.tellatec.WebexpensesUI3.rewrite.enums.PushMessageType;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingAuthenticationResult;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;
import com.tellatec.WebexpensesUI3.rewrite.models.PushDataModel;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ClaimViewerUtil;
import com.tellatec.WebexpensesUI3.util.PairingAuthenticationUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;

public class PushNotificationHandlerActivity extends BaseActivity implements AsyncPairingAuthenticationDelegate {

    /**
     * Built from the intent in onCreate; it stays null when onCreate returns early because there
     * is no usable pairing.
     */
    private PushDataModel pushDataModel;
    /**
     * The credential active when the activity opened; onAuthenticated compares the newly
     * authenticated credential against it.
     */
    private PairingCredential currentPairingCredential;
    private CustomLabelService labelService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        labelService = new CustomLabelService();
        currentPairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();

        // This check runs before the intent is parsed, so the no-profile screen never touches
        // pushDataModel.
        if (currentPairingCredential == null || currentPairingCredential.getDevicePairingId() == null) {
            showNoMatchingProfile();
            return;
        }

        pushDataModel = new PushDataModel(getIntent());

        // The payload is parsed before the connection check because the retry button copies it
        // into the relaunch intent.
        if (!checkInternetConnection()) {
            showNoInternet();
            return;
        }

        if (pushDataModel.isHandleable()) {
            // The early return above guarantees a credential with a pairing id here, so the branch
            // depends on the push's profile id: it either equals the current pairing id or names
            // another stored pairing profile.
            if (hasCurrentProfile(currentPairingCredential) && currentPairingCredential.getDevicePairingId().equals(pushDataModel.getProfileId())) {
                handlePushForCurrentProfile();
            } else if (hasCurrentProfile(currentPairingCredential) && PairingCredentialsUtil.hasPairingProfile(pushDataModel.getProfileId())) {
                handlePushForOtherProfile();
            } else {
                showNoMatchingProfile();
            }
        } else {
            setContentView(R.layout.push_notification_generic);

            TextView pushTitle = findViewById(R.id.push_title);
            TextView pushBody = findViewById(R.id.push_body);

            pushTitle.setText(pushDataModel.getTitle());
            pushBody.setText(pushDataModel.getBody());
        }

    }

    private void handlePushForOtherProfile() {
        setContentView(R.layout.push_notification_switch_profile);
        TextView tv = findViewById(R.id.switch_profile_text_view);
        TextView tv2 = findViewById(R.id.switch_profile_text_view_2);

        String switchProfileMessage1 = SubApp.getApp().getString(R.string.switch_profile_message_1);
        // Label key substituted into the message text by applyStringLabel, so the user's custom
        // name for a claim appears in the text.
        String claimTitle = "claim.title";

        String handleProfilePushMessage = labelService.applyStringLabel(claimTitle, switchProfileMessage1);
        tv.setText(handleProfilePushMessage);

        String switchProfileMessage2 = SubApp.getApp().getString(R.string.switch_profile_message_2);
        String toClaim = labelService.applyStringLabel(claimTitle, switchProfileMessage2);

        tv2.setText(toClaim);

        Button switchProfileButton = findViewById(R.id.push_switch_profile_view);
        switchProfileButton.setOnClickListener(view -> {

            // The profile is looked up again at click time, so a profile deleted while this screen
            // was open produces the toast instead of an authentication attempt.
            PairingCredential pairingCredential = PairingCredentialsUtil.getPairingCredentialByProfileId(pushDataModel.getProfileId());

            if (pairingCredential != null) {

                // This activity is passed both as the context and as the delegate, so the result
                // arrives in onAuthenticated or onAuthenticationError.
                PairingAuthenticationUtil.authenticateWithLogOutAndDataRefresh(currentPairingCredential, this, this, pairingCredential);
            } else {
                ToastUtil.showToast(this, "Profile of notification not found or deleted", Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * A NEW_CC_ITEM message takes priority over the claim checks. When none of the three targets
     * applies, the screen stays on the loading animation. Each target is started on top of this
     * activity, which is not finished.
     */
    private void handlePushForCurrentProfile() {
        setContentView(R.layout.push_notication_loading);
        TextView loadingMessage = findViewById(R.id.loading_notification_text_view);

        if (pushDataModel.getMessageType() == PushMessageType.NEW_CC_ITEM) {
            loadingMessage.setText(SubApp.getApp().getString(R.string.push_notifications_cc_loading));
        } else {
            String loadingNotificationMessage = SubApp.getApp().getString(R.string.push_notifications_loading);
            CustomLabelService customLabel = new CustomLabelService();
            // applyLabels works on every label placeholder in the string, whereas the other
            // screens replace the single "claim.title" key.
            loadingMessage.setText(customLabel.applyLabels(loadingNotificationMessage));
        }

        animateLogo();

        if (pushDataModel.getMessageType() == PushMessageType.NEW_CC_ITEM) {
            Intent intent = new Intent(getApplicationContext(), CreditCardItemsListActivity.class);
            startActivity(intent);
        } else if (pushDataModel.isClaimStatusIntent()) {
            showClaim(pushDataModel.getClaimId());
        } else if (pushDataModel.isOpenClaimsIntent()) {
            showClaims();
        }
    }


    private void showNoInternet() {
        setContentView(R.layout.push_notification_no_connection);

        TextView textView = findViewById(R.id.no_internet_text_view);
        String noConnectionMessage = SubApp.getApp().getString(R.string.no_connection_push_notifications);
        String claimTitle = "claim.title";
        String displayMessage = labelService.applyStringLabel(claimTitle, noConnectionMessage);
        textView.setText(displayMessage);

        Button retryButton = findViewById(R.id.button_retry);

        // Deactivate Navbar
        navBarControl.hide(true);

        // Retry finishes this instance and starts a new one with the same push extras, so onCreate
        // runs every check again from the beginning.
        retryButton.setOnClickListener(view -> {
            finish();

            Intent intent = new Intent(this, PushNotificationHandlerActivity.class);
            pushDataModel.setIntentExtra(intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PushNotificationHandlerActivity.this.startActivity(intent);
        });
    }

    private void showNoMatchingProfile() {
        // The nav drawer is disabled because this screen can be reached with no usable profile.
        super.setNavDrawerDisabled(true);
        setContentView(R.layout.push_notification_switch_no_profile);

        TextView textView = findViewById(R.id.no_profile_text_view);
        String noProfileMessage = SubApp.getApp().getString(R.string.no_profile_text);
        String claimTitle = "claim.title";
        String displayMessage = labelService.applyStringLabel(claimTitle, noProfileMessage);
        textView.setText(displayMessage);

        Button addProfileButton = findViewById(R.id.add_profile_view);

        addProfileButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, PairingWizardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
    }


    /**
     * Proceeds only when the push carries a claim status, because that status is handed to the
     * viewer. If the claim cannot be loaded, the failure callback shows a toast and goes back.
     */
    private void showClaim(Long claimId) {
        if (pushDataModel != null && pushDataModel.getClaimStatus() != null) {
            ClaimViewerUtil.loadClaimViewById(claimId, this::getApplicationContext, () -> this, () -> {
                // Example: if the claim.title label is "Expense Claim", the toast reads "Unable to
                // access expense claim as status has been changed or deleted".
                ToastUtil.showToast(this, "Unable to access " + new CustomLabelService().applyLabels("{claim.title}").toLowerCase() + " as status has been changed or deleted", Toast.LENGTH_LONG);
                super.onBackPressed();
            }, pushDataModel.isApproverView(), pushDataModel.getClaimStatus().getStatus(), true);
        }
    }

    private void showClaims() {
        Intent intent = new Intent(getApplicationContext(), ExpClaimsListActivity.class);
        // Both extras tell the claims list that it was opened from a notification.
        intent.putExtra("isNotification", true);
        intent.putExtra("isFromPushNotification", true);
        startActivity(intent);
    }

    /**
     * A credential counts as a current profile only when it exists and has a device pairing id.
     */
    private boolean hasCurrentProfile(PairingCredential credential) {
        return credential != null && credential.getDevicePairingId() != null;
    }

    private void showErrorDialog(int resource) {
        AlertDialogUtil.showDialog(this, SubApp.getApp().getString(resource), null);
    }

    @Override
    public void onAuthenticated(PairingCredential pairingCredential) {
        try {
            // Acts only when the authenticated credential's id differs from the launch
            // credential's id, ignoring case; authenticating the same profile again does nothing.
            if (currentPairingCredential == null || !(currentPairingCredential.getId().equalsIgnoreCase(pairingCredential.getId()))) {

                // The new credential is stored as current before the reconnect. A
                // DevicePairingSaveFailedException from either step skips navigation and shows the
                // save-failure dialog.
                PairingCredentialsUtil.setCurrentCredential(pairingCredential);

                PairingAuthenticationUtil.onReconnectExistingPairing(pairingCredential);

                //Reactivate navbar
                navBarControl.hide(false);
                setNavDrawerLock(false);

                // This uses the same target choice as handlePushForCurrentProfile but without the
                // loading screen.
                if (pushDataModel.getMessageType() == PushMessageType.NEW_CC_ITEM) {
                    Intent intent = new Intent(getApplicationContext(), CreditCardItemsListActivity.class);
                    startActivity(intent);
                } else if (pushDataModel.isClaimStatusIntent()) {
                    showClaim(pushDataModel.getClaimId());
                } else if (pushDataModel.isOpenClaimsIntent()) {
                    showClaims();
                }
            }
        } catch (DevicePairingSaveFailedException exception) {
            this.showErrorDialog(R.string.pairing_credential_save_failed);
        }
    }

    @Override
    public void onAuthenticationError(PairingAuthenticationResult result) {
        // Each pairing status is mapped to its own error message; any status not listed falls
        // through to the general switch error.
        if (result.getStatus().equals(PairingStatus.MISSING_INTERNET_CONNECTION)) {
            showErrorDialog(R.string.alert_dialog_box_no_internet_connection);
        } else if (result.getStatus().equals(PairingStatus.USER_ACCOUNT_LOCKED)) {
            showErrorDialog(R.string.account_locked_message);
        } else if (result.getStatus().equals(PairingStatus.DEVICE_NOT_PAIRED)) {
            try {
                // A device that is no longer paired has its stored credential deleted. If the
                // delete fails, two dialogs open: the save failure and then the not-paired
                // message.
                PairingCredentialsUtil.deletePairingCredential(result.getPairingCredential());
            } catch (DevicePairingSaveFailedException exception) {
                this.showErrorDialog(R.string.pairing_credential_save_failed);
            }
            showErrorDialog(R.string.switch_pairing_device_not_paired);
        } else {
            showErrorDialog(R.string.switch_pairing_general_error);
        }
    }

    /**
     * Loops the logo animation by restarting it from its end callback. The restart is posted to
     * the view's queue so it runs after the callback returns. If the drawable cannot be created,
     * the layout's image stays static.
     */
    private void animateLogo() {
        ImageView splashLogo = findViewById(R.id.loading_logo);

        final AnimatedVectorDrawableCompat animatedSplashLogo = AnimatedVectorDrawableCompat.create(this, R.drawable.splash_logo);

        if (animatedSplashLogo != null) {
            splashLogo.setImageDrawable(animatedSplashLogo);
            animatedSplashLogo.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    splashLogo.post(animatedSplashLogo::start);
                }
            });

            animatedSplashLogo.start();
        }
    }
}
