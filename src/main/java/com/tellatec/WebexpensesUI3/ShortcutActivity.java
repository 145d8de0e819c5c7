package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.util.IOUtils;
import com.tellatec.WebexpensesUI3.claimantJourney.CameraActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadMultipleNoLocalDbToAmazon;
import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptBitMapDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.PaymentMethod;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity for the Shortcut from device
 */

public class ShortcutActivity extends BaseActivity {


    /**
     * Extra key set to true on the pairing wizard intent when this activity opens without a share
     * action and no pairing credential exists.
     */
    public static final String INTENT_IS_CAMERA_SHORTCUT = "isCameraShortcut";

    /**
     * For the shortcut use the same layout {@link R.layout.shortcut} as when opening a
     * receipt from google photos
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortcut);

        //if no internet display dialog
        if (!checkInternetConnection(false)) {
            AlertDialogUtil.showDialog(this, "An internet connection is required to upload a receipt. Please try again later", (dialog, which) -> {
                finish();
            });
            // The activity stays open behind the dialog and only finishes from the dialog's
            // button.
            return;
        }

        //get incoming intent to check if we are in single or multiple share
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only image MIME types are handled, and actions other than the two send actions fall
        // through to the camera branch below.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {

                //set the label
                TextView textViewMessage = (TextView) findViewById(R.id.message);
                textViewMessage.setText("Uploading one image to \"Receipts\"");
                textViewMessage.setVisibility(View.VISIBLE);


                //handle single image from another source (i.e google photos)
                Uri mImageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

                //pass single image as list to generic function
                List<Uri> listImages = new ArrayList<Uri>();
                // The stream extra may be null; null entries are skipped when the list is
                // processed.
                listImages.add(mImageUri);
                handleSharedImages(listImages);
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {

                //handle multiple images from another source (i.e google photos)
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // The list extra is null when the sender attached no stream, so nothing is
                // uploaded.
                if (imageUris == null) {
                    ToastUtil.showToast(this, "No files found to upload", Toast.LENGTH_LONG);
                    finish();
                    return;
                }

                //set the label
                TextView textViewMessage = (TextView) findViewById(R.id.message);
                // The count is formatted into the label, e.g. three shared URIs give "Uploading 3
                // image to "Receipts"".
                textViewMessage.setText(String.format("Uploading %s image to \"Receipts\"", imageUris.size()));
                textViewMessage.setVisibility(View.VISIBLE);

                //pass multiple images as list to generic function
                handleSharedImages(imageUris);
            }
        } else {

            /**
             * Deep link capture for camera shortcut behavior
             */

            //check if paired
            if (PairingCredentialsUtil.getCurrentPairingCredential() != null) {
                //return to paired home Activity
                Intent homeActivityIntent = new Intent(getApplicationContext(), CameraActivity.class);
                //set the extra boolean to handle the return logic to avoid a blank screen after capturing
                homeActivityIntent.putExtra("shortcut", true);
                startActivity(homeActivityIntent);
                finish();

            } else {

                //return to the unpaired activity and set the extra to return to the camera after a sucessful pairing
                Intent pairingIntent = new Intent(this, PairingWizardActivity.class);
                pairingIntent.putExtra(INTENT_IS_CAMERA_SHORTCUT, true);

                startActivity(pairingIntent);
            }

            finish();
        }
    }

    /**
     * Handle the "shared images" function for both single image shared and batch share
     * @param uriImageList
     */
    private void handleSharedImages(List<Uri> uriImageList) {
        //store temp images in list to facilitate bulk upload
        List<ReceiptDbm> listLocalReceipts = new ArrayList<>();
        // Counts every URI, including skipped ones, so each position keeps its own temp file
        // suffix, e.g. the third URI gives "<millis>_3".
        int i = 0;
        for (Uri imageUri : uriImageList) {
            i += 1;

            //only read shared files that lie outside the app's own data directory
            if (imageUri == null || !isOutsideAppDataDir(imageUri)) {
                // Null URIs and file URIs resolving into this app's data directory are left out
                // without any message.
                continue;
            }

            File imageFileCached;
            //create cache image file
            try {
                imageFileCached = File.createTempFile("receipt_share", (new Date()).getTime() + "_" + i);
            } catch (IOException e) {
                ToastUtil.showToast(this, e.getMessage(), Toast.LENGTH_LONG);
                // Failing to create one cache file aborts the whole batch, so receipts already
                // collected are not uploaded.
                finish();
                return;
            }

            // The cache file is removed only when the VM exits normally.
            imageFileCached.deleteOnExit();

            //copy image bits from source to local cached file
            try (InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
                 OutputStream outputStream = new FileOutputStream(imageFileCached)) {

                // A null stream leaves an empty cached file behind.
                if (inputStream != null) {
                    //fast way to copy stream
                    IOUtils.copy(inputStream, outputStream);
                    outputStream.flush();
                }
            } catch (IOException e) {
                ToastUtil.showToast(this, e.getMessage(), Toast.LENGTH_LONG);
                finish();
                return;
            }

            //setup for webexpense pipeline
            Log.d("Receipts", "Camera to Receipts result ");
            // The date taken set from this value is replaced further down by a second timestamp,
            // so the later value is the one kept.
            Long receiptDateTaken = System.currentTimeMillis();

            //proceed to next step
            try {
                // Only images that yield bitmap bytes become receipts; the others are dropped from
                // the batch.
                byte[] bitmapAsBytes = ReceiptBitMapDao.getbitmapByte(imageFileCached.getAbsolutePath(), Constants.THUMBNAIL_SIZE);
                if (bitmapAsBytes != null) {
                    //add the shared image to list of local upload images
                    ReceiptDbm receiptDbm = new ReceiptDbm();
                    receiptDbm.setReceiptPath(imageFileCached.getAbsolutePath());
                    receiptDbm.setReceiptName(getFileNameFromContentUri(imageUri));
                    receiptDbm.setReceiptDateTaken(String.valueOf(receiptDateTaken));
                    receiptDbm.setReceiptImage(bitmapAsBytes);
                    receiptDbm.setReceiptType(ReceiptSourceType.LOCAL);
                    receiptDbm.setReceiptOrientation(0);
                    receiptDbm.setResourceRootType(ReceiptSourceType.LOCAL);
                    receiptDbm.setPaymentMethod(PaymentMethod.CASH.name());
                    receiptDbm.setReceiptDateTaken(String.valueOf((new Date()).getTime()));
                    receiptDbm.setGalleryImage(false);
                    receiptDbm.setRowId("0");

                    listLocalReceipts.add(receiptDbm);
                }

            } catch (Throwable throwable) {
                //TODO get the exact error here
                ErrorLogger.log(throwable, "Receipts activity create receipt error");
                ToastUtil.showToast(this, "A shared image could not be read and was not uploaded", Toast.LENGTH_LONG);
            }
        }

        //actual upload in batch manner
        uploadReceiptToAmazon(listLocalReceipts);

    }

    /**
     * Check that a "file" scheme uri does not point into the app's own data directory
     * @param uri
     * @return
     */
    private boolean isOutsideAppDataDir(Uri uri) {
        // Only the "file" scheme is checked; content and any other schemes are accepted as
        // outside.
        if (!"file".equals(uri.getScheme())) {
            return true;
        }
        String path = uri.getPath();
        if (path == null) {
            // A file URI without a path is treated as inside and rejected.
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links, so a path that walks back into the
            // data directory is still caught.
            String canonicalPath = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // The separator suffix keeps sibling directories apart, e.g. data dir
            // "/data/user/0/app" rejects "/data/user/0/app/x" but not "/data/user/0/app2/x".
            return !(canonicalPath.equals(dataDir) || canonicalPath.startsWith(dataDir + File.separator));
        } catch (IOException e) {
            // If the path cannot be resolved, the URI is treated as inside and rejected.
            return false;
        }
    }

    /**
     * Uploads the images to Amazon
     * @param listReceiptDbm
     */
    private void uploadReceiptToAmazon(List<ReceiptDbm> listReceiptDbm){
        // With nothing to upload, no callback runs; the user is told and the activity finishes.
        if (listReceiptDbm == null || listReceiptDbm.size() == 0){
            ToastUtil.showToast(this, "No files found to upload", Toast.LENGTH_LONG);
            finish();
            return;
        }
        //immediately bypass local database with this convenience uploader
        new AsyncLoadMultipleNoLocalDbToAmazon(receipts -> {
            // The activity finishes only after the whole batch reports back.
            receiptUploadComplete(receipts);
        }).execute(listReceiptDbm.toArray(new ReceiptDbm[0]));
    }

    /**
     * Extract the filename directly from the original source
     * @param uri
     * @return
     */
    public String getFileNameFromContentUri(Uri uri) {
        String result = null;

        // Check if the URI uses the "content" scheme
        if ("content".equals(uri.getScheme())) {
            // It's a content URI, query the ContentResolver
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Get the index of the DISPLAY_NAME column
                    int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    // getColumnIndex returns -1 when the provider has no display name column.
                    if (nameIndex != -1) {
                        result = cursor.getString(nameIndex);
                    }
                }
            }
        }

        // If result is still null, it might be a file URI or other scheme
        if (result == null) {
            // Falls back to the last path segment, e.g. "/storage/emulated/0/DCIM/img_1.jpg" gives
            // "img_1.jpg".
            result = uri.getPath();
            if (result != null) {
                // Strip any path components to get just the filename
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    // A path ending in "/" gives an empty name, not null, so the generated
                    // fallback name is not used for it.
                    result = result.substring(cut + 1);
                }
            }
        }

        // A name is always returned, e.g. "shared_receipt_<millis>.jpg" when no other name was
        // found.
        return result != null ? result : "shared_receipt_" + (new Date()).getTime() + ".jpg";
    }

    /**
     * All receipts in batch upload uploaded complete
     * @param receipts
     */
    private void receiptUploadComplete(ReceiptDbm[] receipts){
        // The uploaded receipts are not inspected; the message is shown for whatever the uploader
        // returns.
        ToastUtil.showToast(this, "Uploaded to \"Receipts\"", Toast.LENGTH_LONG);
        finish();
    }
}
