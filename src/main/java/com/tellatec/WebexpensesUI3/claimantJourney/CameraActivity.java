/*
 * Opens the device camera as soon as the screen is first created and has it write the photo to a
 * timestamped file. It then turns the result into a cash receipt record and routes it according to
 * how the screen was opened. The target file's path and name are kept in fields and also written
 * to private preferences before the camera starts, so onActivityResult can recover them when the
 * fields are empty. Depending on the request code and the launch extras, the receipt is handed
 * back to the caller, shown in the receipt view screen, or uploaded in the background. For the
 * shortcut upload, receiptUploadComplete dismisses the progress dialog and stores the receipt as
 * saved or as a draft.
 */
package com.tellatec.WebexpensesUI3.claimantJourney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadOneReceiptToAmazon;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptBitMapDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptMetaDataService;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.CameraUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

public class CameraActivity extends BaseActivity {
    /**
     * Request code used when the launching intent lacks the CLAIM_ITEM_ADD_CAMERA flag; 101 is
     * used when that flag is true.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int CLAIM_ITEM_ADD_CAMERA_REQUEST_CODE = 101;
    /**
     * Result code returned to the caller after a claim-item photo, so it can pick up the draft
     * receipt from MemoryUtil.
     */
    private static final int CAMERA_IMAGE_REQUEST_CODE = 11;
    /**
     * Only this request code is handled in onRequestPermissionsResult; results for any other code
     * are ignored.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 17;

    private String imagePath;
    private String imageName;
    private File image;
    private boolean isFromShortCut;
    private boolean isFromDashboard;
    private ProgressDialog uploadProgressDialog;
    private final ReceiptMetaDataService receiptMetaDataService = new ReceiptMetaDataService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_camera);
        isFromShortCut = getIntent().getBooleanExtra("shortcut", false);
        // The camera is started only on a fresh launch, so it is not started a second time when
        // the activity is recreated with saved state.
        if (savedInstanceState == null) {
            this.openCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The flags are re-read from the launching intent rather than taken from the fields, and
        // each one is false when the intent has no extras.
        Bundle extras = getIntent().getExtras();
        isFromShortCut =  extras != null && extras.getBoolean("shortcut", false);

        isFromDashboard =  extras != null && extras.getBoolean("isFromDashboardReceiptItem", false);

        CustomLabelService customLabelService = new CustomLabelService();
        // The receipts label is applied twice to the in-progress message, which is shown only in
        // the shortcut branch.
        String receiptItemInProgressErrorTxt = customLabelService.applyStringLabel("claim.receipts",
                (customLabelService.applyStringLabel("claim.receipts",
                        SubApp.getApp().getString(R.string.receipt_upload_in_progress))));
        boolean isACR = extras != null && extras.getBoolean(JourneyKeyEnum.ACR.getKey(), false);
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == CLAIM_ITEM_ADD_CAMERA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("Receipts", "Camera to Receipts result ");
                Long item_date_taken = System.currentTimeMillis();

                // Empty fields mean the values set before the camera started are gone, so the path
                // and name saved by savePreferences are loaded instead.
                if (imagePath == null || imagePath.isEmpty()) {
                    restorePreferences();
                }

                // If the restore also yields an empty path, no branch runs and the activity stays
                // open.
                if (imagePath != null && !imagePath.isEmpty()) {
                    ReceiptDbm receiptDbm = new ReceiptDbm();
                    receiptDbm.setPaymentMethod(PaymentMethod.CASH.toString());
                    receiptDbm.setReceiptPath(imagePath);
                    receiptDbm.setReceiptName(imageName);
                    receiptDbm.setResourceRootType(ReceiptSourceType.LOCAL);
                    receiptDbm.setReceiptOrientation(ReceiptBitMapDao.getImageOrientation(imagePath));
                    receiptDbm.setReceiptDateTaken(String.valueOf(item_date_taken));
                    receiptDbm.setGalleryImage(false);

                    // The branches are checked in order, so a claim-item launch wins even when the
                    // ACR or shortcut flags are also set.
                    if (requestCode == CLAIM_ITEM_ADD_CAMERA_REQUEST_CODE) {
                        receiptDbm.setDraft(true);
                        // The draft receipt goes back through MemoryUtil under the RECEIPT_DBM key
                        // rather than in the result intent.
                        MemoryUtil.add(JourneyKeyEnum.RECEIPT_DBM.getKey(), receiptDbm);
                        setResult(CAMERA_IMAGE_REQUEST_CODE);
                        finish();
                    } else if (isACR) {

                        // extras is non-null in this branch because isACR can only be true when
                        // extras exist, so the getString calls below cannot hit a null bundle.
                        ArrayList<ReceiptDbm> updatedList = new ArrayList<>(Collections.singletonList(receiptDbm));

                        Intent viewReceiptActivityNormalReceiptIntent = new Intent(getApplicationContext(), ReceiptViewAfterAutoCropActivity.class);
                        //Save default value of payment method
                        receiptMetaDataService.savePaymentMethod(receiptDbm, PaymentMethod.CASH);
                        viewReceiptActivityNormalReceiptIntent.putParcelableArrayListExtra("receipt_selected", updatedList);
                        MemoryUtil.add(JourneyKeyEnum.RECEIPT_DBM.getKey(), receiptDbm);
                        if (isFromDashboard)
                            viewReceiptActivityNormalReceiptIntent.putExtra("isFromDashboardReceiptItem", true);
                        viewReceiptActivityNormalReceiptIntent.putExtra(JourneyKeyEnum.IMAGE_PATH.getKey(), receiptDbm.getReceiptPath());
                        viewReceiptActivityNormalReceiptIntent.putExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), true);
                        viewReceiptActivityNormalReceiptIntent.putExtra(JourneyKeyEnum.PAYMENT_METHOD.getKey(), true);
                        viewReceiptActivityNormalReceiptIntent.putExtra("strSelectedClaimPk", extras.getString("strSelectedClaimPk"));
                        viewReceiptActivityNormalReceiptIntent.putExtra("claimApproverId", extras.getString("claimApproverId"));
                        viewReceiptActivityNormalReceiptIntent.putExtra("claimAccountsClerkId", extras.getString("claimAccountsClerkId"));
                        startActivity(viewReceiptActivityNormalReceiptIntent);
                        finish();
                    } else if(isFromShortCut) {
                        // The upload starts before the dialog is shown; the dialog is kept in a
                        // field so receiptUploadComplete can dismiss it.
                        uploadReceiptToAmazon(receiptDbm);
                        ProgressDialog progressDialog = AlertDialogUtil.CreateProgressDialog(this);
                        progressDialog.setMessage(receiptItemInProgressErrorTxt);
                        progressDialog.show();
                        uploadProgressDialog = progressDialog;

                    } else {
                        //Add receipt to AWS
                        new AsyncLoadOneReceiptToAmazon(()-> this, (receiptDbm2)->{
                            MemoryUtil.clearMemory();
                            BackUtil.backToHome(this);
                        },this, true).execute(receiptDbm);
                    }

                }
            } else {
                // A cancelled or failed capture clears the shared memory and closes the screen
                // without creating a receipt.
                MemoryUtil.clearMemory();
                finish();
            }
        }
    }

    private void openCamera() {

        String state = Environment.getExternalStorageState();
        // The photo file lives in external storage, so capture is attempted only when that storage
        // is mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                // When canUseCamera returns false, nothing is started here; capture then depends
                // on onRequestPermissionsResult.
                if(PermissionsUtil.canUseCamera(this, getApplicationContext())) {
                    cameraCaptureWithoutPermissionCheck();
                }

            } catch (Throwable e) {
                // Any Throwable, including errors, is logged and reported with a toast instead of
                // crashing the screen.
                ErrorLogger.log(e, "Receipts activity click camera error");
                ToastUtil.showToast(this, SubApp.getApp().getString(R.string.rec_device_not_support_for_image_capture), Toast.LENGTH_LONG);
            }
        } else {
            AlertDialogUtil.build(this)
                    .setMessage("External Storage (SD Card) required.\n\nCurrent state: " + state)
                    .setCancelable(true).create().show();
        }
    }

    private void cameraCaptureWithoutPermissionCheck(){

        try {
            //Save image
            if (getOutputMediaFile() != null) {
                // Each call to getOutputMediaFile deletes old receipts and builds a new name, so
                // the file and imageName kept here come from the second call.
                image = getOutputMediaFile();
            }
            // If no file could be made, image keeps its earlier value, which is null on a first
            // run.
            if (image != null) {
                imagePath = image.getAbsolutePath();
            }
            // The path and name are saved before the camera launches so onActivityResult can
            // restore them.
            savePreferences();

            Intent cameraIntent = CameraUtil.getCameraIntent(this, image);

            cameraIntent.putExtra("test", true);

            // The request code carries the launch mode through the camera round trip;
            // onActivityResult branches on it.
            startActivityForResult(cameraIntent, (getIntent().getBooleanExtra("CLAIM_ITEM_ADD_CAMERA", false)) ? CLAIM_ITEM_ADD_CAMERA_REQUEST_CODE : CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

        } catch (Throwable e) {
            ErrorLogger.log(e, "Receipts activity camera capture without permission error");
            ToastUtil.showToast(this, SubApp.getApp().getString(R.string.rec_device_not_support_for_image_capture), Toast.LENGTH_LONG);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE: {
                // An empty grantResults means the request was cancelled, so nothing starts.
                boolean allPermissionsGranted = grantResults.length > 0;
                // A single denied permission is enough to skip the capture.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }

                if (allPermissionsGranted) {
                    cameraCaptureWithoutPermissionCheck();
                }
                break;
            }

        }

    }

    /*
    * Creates the file in external storage that the camera writes the image to
    * */
    private File getOutputMediaFile() {

        File mediaStorageDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Older receipts in the claimant journey directory are removed before each new file is
            // created.
            ReceiptUtil.deleteOldReceiptsForClaimantJourney();
            mediaStorageDir = new File(ReceiptUtil.getDirectoryPathForClaimantJourney());
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // If the directory cannot be created, null is returned and imageName is left
                // unchanged.
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("Receipts", "Failed to create directory");
                    return null;
                }
            }

            // The timestamp has one-second resolution, so two captures in the same second get the
            // same name; shortcut launches use the IMG_AUTO_ prefix.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if(isFromShortCut)
                imageName = "IMG_AUTO_" + timeStamp + ".jpg";
            else
                imageName = "IMG_" + timeStamp + ".jpg";

            return new File(mediaStorageDir.getPath() + File.separator
                    + imageName);

        }
        // Returns null when storage is not mounted, which leaves image and imagePath unset.
        return null;
    }

    //Save image path and name to preferences
    public void savePreferences() {
        // getPreferences is private to this activity class, so only restorePreferences reads these
        // keys.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("imagepath", imagePath);
        editor.putString("imagename", imageName);
        // apply writes asynchronously, so the camera can be launched without waiting for the
        // write.
        editor.apply();
    }

    /*
    * Restores image path and name saved by savePreferences()
    * */
    public void restorePreferences() {

        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        // Missing keys read as empty strings, which onActivityResult treats as no image.
        imagePath = sharedPreferences.getString("imagepath", "");
        imageName = sharedPreferences.getString("imagename", "");
    }

    private void uploadReceiptToAmazon(ReceiptDbm receiptDbm){
        // A null receipt starts no upload, and no dialog dismissal follows from it.
        if (receiptDbm == null) return;

        new AsyncLoadOneReceiptToAmazon(() -> this, (successfullyUploadedReceipt)
                -> receiptUploadComplete(successfullyUploadedReceipt, receiptDbm),
                this,false).execute(receiptDbm);
    }

    private void receiptUploadComplete(ReceiptDbm uploadedReceipt,
                                             ReceiptDbm originalReceipt){
        boolean isSuccess = uploadedReceipt != null; // It’s only not null if it’s uploaded successfully

        // The dialog is dismissed only if it is still showing, so a dialog already closed is not
        // dismissed again.
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        // The field is cleared so a later completion does not touch this dialog.
        uploadProgressDialog = null;

        if (!isSuccess) {
            // A failed upload gets a fresh random GUID and is stored as a draft; the activity
            // stays open with no dialog.
            originalReceipt.setGuid(UUID.randomUUID().toString());
            originalReceipt.setDraft(true);
            updateReceipt(originalReceipt);
        } else {
            // A successful upload is stored as non-draft, confirmed with a toast, and the screen
            // closes.
            uploadedReceipt.setDraft(false);
            updateReceipt(uploadedReceipt);
            ToastUtil.showToast(this, SubApp.getApp().getString(R.string.receipt_saved), Toast.LENGTH_LONG);
            finish();
        }
    }

    private void updateReceipt(ReceiptDbm receipt) {
        // The update is keyed by the receipt's row id, so the receipt must already have one.
        new ReceiptDbDao().manipulateReceipt(receipt, receipt.getRowId(), CrudOperation.UPDATE, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Besides the normal back handling, a claim-item launch also clears the shared memory.
        if (getIntent().getBooleanExtra("CLAIM_ITEM_ADD_CAMERA", false)) {
            MemoryUtil.clearMemory();
            finish();
        }
    }
}
