/*
 * Lists the pairings stored on the device and lets the user switch to one, add one or unpair one.
 * onCreate loads the stored list and asks the server to verify it. The list is only built once a
 * verification callback arrives, after dropping pairings the server no longer returns; on error it
 * is built unchanged. Tapping a row authenticates that pairing, with the result arriving in
 * onAuthenticated or onAuthenticationError. Swiping a row asks for confirmation, then unpairs it
 * on the server. The adapter's prepareDelete, confirmDelete and cancelDelete bracket that async
 * call. currentPairingCredential is shared across these callbacks and is used to sign back in if a
 * switch fails after logging out.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customListAdapter.ProfileAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingAuthenticationDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncPairingVerificationDelegate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncUnpairDeviceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.DevicePairingSaveFailedException;
import com.tellatec.WebexpensesUI3.rewrite.models.LongList;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingAuthenticationResult;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredentialList;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingStatus;
import com.tellatec.WebexpensesUI3.rewrite.sp.CredentialsSp;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.PairingAuthenticationUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.PairingVerifyUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;
import com.tellatec.WebexpensesUI3.util.UnpairDeviceUtil;

import java.util.Iterator;
import java.util.List;

public class ProfileAdminActivity extends BaseActivity implements ProfileAdapter.OnProfileListener, AsyncPairingAuthenticationDelegate, AsyncUnpairDeviceDelegate, AsyncPairingVerificationDelegate {

    private RecyclerView recyclerView;
    private PairingCredentialList pairingCredentialList;
    private PairingCredential currentPairingCredential;
    private ProfileAdapter profileAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_admin);
        recyclerView = findViewById(R.id.profile_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewUtil.addDivider(this, recyclerView);
        // Loaded now but not shown: setupProfileList runs only from the verification callbacks.
        pairingCredentialList = PairingCredentialsUtil.listPairingCredentials();
        PairingVerifyUtil.verifyPairings(this, pairingCredentialList);
    }

    private void setupProfileList() {
        profileAdapter = new ProfileAdapter(pairingCredentialList, this);
        recyclerView.setAdapter(profileAdapter);
        // Stays null when the list has no current id or no match is found, and the callbacks below
        // check for that null.
        currentPairingCredential = pairingCredentialList.getCurrentCredentialId() != null
                ? PairingCredentialsUtil.findPairingCredential(pairingCredentialList, pairingCredentialList.getCurrentCredentialId())
                : null;
        configureSwipe(recyclerView);
    }

    private void configureSwipe(RecyclerView recyclerView) {
        SwipeHelper swipeHelper = new SwipeHelper(this, recyclerView, ImageUtil.getIntrinsicWidth(R.drawable.ic_delete, 4), 4) {
            @Override
            public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder, List<SwipeButton> buffer, List<SwipeButton> targetList) {
                // Each row gets a single delete button. Its callback receives the row position,
                // which unpairProfile uses as the adapter index.
                targetList.add(new SwipeButton(ProfileAdminActivity.this, R.drawable.ic_delete, Color.parseColor("#FF595A"), position -> unpairProfile(position)));
            }

            @Override
            public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
                // The current pairing's row can only be swiped when it is the only row. For
                // example, with two profiles and B current, only A can be swiped.
                return profileAdapter.getCurrentCredentialViewHolder() != viewHolder || profileAdapter.getItemCount() == 1;
            }
        };
    }

    private void unpairProfile(int index) {
        AlertDialogUtil.showConfirmationYesNoDialog(
                this,
                SubApp.getApp().getString(R.string.unpair_confirmation),
                (dialogInterface, i) -> {
                    // The row is marked before the async unpair runs. onUnpairSuccess then
                    // confirms the delete and onUnpairError cancels it.
                    profileAdapter.prepareDelete(index);
                    UnpairDeviceUtil.unpairDevice(this, profileAdapter.get(index));
                }
        );
    }

    private void addProfileClick(View view) {
        Intent intent = new Intent(getApplicationContext(), PairingWizardActivity.class);
        startActivity(intent);
    }

    @Override
    public void onProfileClick(int index) {
        final PairingCredential credential = profileAdapter.get(index);
        // Passes the current credential along with the chosen one, and this activity as the result
        // delegate.
        PairingAuthenticationUtil.authenticateWithLogOutAndDataRefresh(currentPairingCredential, this, this, credential);
    }

    @Override
    public void onAuthenticated(PairingCredential credential) {
        try {
            // Only switch when the authenticated pairing is not already the current one
            if (currentPairingCredential == null || !currentPairingCredential.getId().equalsIgnoreCase(credential.getId())) {
                // The new pairing is saved as current before reconnecting, and the screen goes
                // home only after both succeed. Tapping the current profile authenticates but
                // stays here.
                PairingCredentialsUtil.setCurrentCredential(credential);
                PairingAuthenticationUtil.onReconnectExistingPairing(credential);
                BackUtil.backToHome(this);
            }
        } catch (DevicePairingSaveFailedException e) {
            showErrorDialog(R.string.pairing_credential_save_failed);
        }
    }

    @Override
    public void onAuthenticationError(PairingAuthenticationResult result) {
        if (result.getStatus().equals(PairingStatus.MISSING_INTERNET_CONNECTION)) {
            showErrorDialog(R.string.alert_dialog_box_no_internet_connection);
        } else if (result.getStatus().equals(PairingStatus.USER_ACCOUNT_LOCKED)) {
            showErrorDialog(R.string.account_locked_message);
        } else if (result.getStatus().equals(PairingStatus.DEVICE_NOT_PAIRED)) {
            // A pairing the server no longer knows is removed from storage and from the list. The
            // not-paired message is shown even if saving failed, so two dialogs can open.
            try {
                final PairingCredential pairingCredential = result.getPairingCredential();
                PairingCredentialsUtil.deletePairingCredential(pairingCredential);
                profileAdapter.deleteForCredential(pairingCredential);
            } catch (DevicePairingSaveFailedException e) {
                showErrorDialog(R.string.pairing_credential_save_failed);
            }
            showErrorDialog(R.string.switch_pairing_device_not_paired);
        } else {
            showErrorDialog(R.string.switch_pairing_general_error);
        }

        // If the attempt ended with a logout, the previous pairing signs back in, with its base
        // URL written back to CredentialsSp first.
        if (result.isLoggedOut() && currentPairingCredential != null) {
            CredentialsSp.setBaseUrl(currentPairingCredential.getUrl());
            PairingAuthenticationUtil.authenticate(this, currentPairingCredential);
        }
    }

    @Override
    public void onUnpairSuccess(PairingCredential credential) {
        try {
            // The row is removed before storage is updated. Once storage holds no pairings,
            // whether the list is null or empty, the user is sent back to the pairing wizard.
            profileAdapter.confirmDelete();
            PairingCredentialsUtil.deletePairingCredential(credential);
            PairingCredentialList pcl = PairingCredentialsUtil.listPairingCredentials();
            if (pcl == null || pcl.getPairingCredentialList().size() == 0) {
                returnToPairingWizard(this);
            }
        } catch (
                DevicePairingSaveFailedException e) {
            showErrorDialog(R.string.pairing_credential_save_failed);
        }
    }

    @Override
    public void onUnpairError(PairingStatus pairingStatus) {
        // Restores the row that unpairProfile marked with prepareDelete.
        profileAdapter.cancelDelete();
        if (pairingStatus.equals(PairingStatus.MISSING_INTERNET_CONNECTION)) {
            showErrorDialog(R.string.alert_dialog_box_no_internet_connection);
        } else {
            showErrorDialog(R.string.unpairing_general_error);
        }
    }

    @Override
    public void onVerificationSuccess(LongList lst) {
        // Stale pairings are pruned before the adapter is built, so they never appear in the list.
        deleteUnpairedDevices(lst.getList());
        setupProfileList();
    }

    @Override
    public void onVerificationError() {
        // If there is an error go ahead and display the list anyway
        setupProfileList();
    }

    private void deleteUnpairedDevices(List<Long> longList) {
        // Only the counts are compared. When they are equal nothing is removed, whatever the ids,
        // so 3 stored pairings and 3 returned ids return here.
        if (longList.size() == pairingCredentialList.getPairingCredentialList().size()) {
            return;
        }
        boolean anyDeleted = false;
        final Iterator<PairingCredential> pairingCredentialIterator = pairingCredentialList.getPairingCredentialList().iterator();
        while (pairingCredentialIterator.hasNext()) {
            final PairingCredential pairingCredential = pairingCredentialIterator.next();
            // A pairing whose devicePairingId is not in the server list is dropped. If it was the
            // current one, both the stored current id and the field are cleared. Iterator.remove
            // allows removal during the loop.
            if (!longList.contains(pairingCredential.getDevicePairingId())) {
                if (pairingCredential.getId().equalsIgnoreCase(pairingCredentialList.getCurrentCredentialId())) {
                    pairingCredentialList.setCurrentCredentialId(null);
                    this.currentPairingCredential = null;
                }
                pairingCredentialIterator.remove();
                anyDeleted = true;
            }
        }
        // Saves once, after the loop, and only when something was removed.
        if (anyDeleted) {
            try {
                PairingCredentialsUtil.saveChanges(pairingCredentialList);
            } catch (DevicePairingSaveFailedException e) {
                showErrorDialog(R.string.pairing_credential_save_failed);
            }
        }
    }

    private void showErrorDialog(int resourceId) {
        // A null listener means the dialog does not close this activity, unlike in
        // PairingWizardLoginActivity.
        AlertDialogUtil.showDialog(this, SubApp.getApp().getString(resourceId), null);
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        // The nav bar's ADD button opens the pairing wizard to add another profile.
        navBarControl.configureActionButton(NavBarActionButtonType.ADD, view -> addProfileClick(view));
        navBarControl.enableActionButton(true);
    }
}
