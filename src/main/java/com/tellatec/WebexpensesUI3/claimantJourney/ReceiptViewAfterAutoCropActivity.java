/*
 * Shows a receipt image after an automatic edge crop and lets the user either accept it for OCR or
 * open a manual crop editor. setUp reads the image path from the intent and a ReceiptDbm from
 * MemoryUtil, resolves a local or remote URI, decodes a downsampled bitmap, asks OcvService for a
 * bounding box and displays that region, rotated by the stored orientation. The cropped bitmap is
 * the shared state: onResume rebuilds it when it is null or recycled, back and edit recycle it
 * before leaving, and saveAndContinue hands it to AutoVisionService. Menu navigation away is gated
 * by a data-loss confirmation dialog, and getCountry stores the device country code in MemoryUtil
 * when a location is available.
 */
package com.tellatec.WebexpensesUI3.claimantJourney;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.HomeActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customControls.NavBarButtonBarItem;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.LocationUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.vision.AutoVisionService;
import com.tellatec.WebexpensesUI3.vision.ImageViewTouchScroll;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Rect;

public class ReceiptViewAfterAutoCropActivity extends BaseActivity {

    private ImageViewTouchScroll viewReceipt;
    /**
     * Resolved in setUp from either the remote full-image address or the local path; when it stays
     * null, setUp stops before decoding anything.
     */
    private Uri uriLocation;
    /**
     * The bitmap on screen, either a crop of the decoded bitmap or the decoded bitmap itself when
     * no edges were found.
     */
    private Bitmap cropped;
    private boolean isFromDashboard=false;
    private String pathToFile;
    private ReceiptDbm receiptDbm;
    /**
     * Set to true in setUp when the path starts with "http" and never set back to false.
     */
    private boolean isRemoteImage;
    /**
     * Bounding box from OcvService in pixel coordinates of the downsampled bitmap, or null when
     * none was found.
     */
    private Rect edgeBox;
   /**
    * Set by saveAndContinue so that onDestroy leaves the bitmap handed to AutoVisionService
    * unrecycled.
    */
   boolean isContinueWithOcr =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_receipt_auto_cropped);

        // Loads the OpenCV native libraries before setUp uses OcvService.
        OpenCVLoader.initDebug();
        viewReceipt = (ImageViewTouchScroll) findViewById(R.id.view_receipt);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getParcelableArrayList("receipt_selected");
        }
        // When storage permission is missing, setUp is skipped here, but onResume still calls it
        // because cropped is still null.
        if (PermissionsUtil.canWriteLocalStorage(this, this.getApplicationContext())) {
            setUp();
        }

        // Every menu navigation goes through the data-loss dialog, which holds the token and
        // resumes navigation only when OK is pressed.
        this.addOnCancellableNavigationStartListener(token -> {
            this.onNavigate(token);
            return false;
        });

        getCountry();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Retries the country lookup once the location permission request is granted.
        if (requestCode == PermissionsUtil.locationRequestCode
                && PermissionsUtil.isPermissionGranted(grantResults)) {
            getCountry();
        }
    }

    /**
     * Reverse-geocodes the current location to at most one address and stores its ISO country code
     * under "countryCode"; nothing is stored when there is no location, no address, an empty code,
     * or an IOException, which is logged.
     */
    private void getCountry() {
        Location currentLocation = LocationUtil.getCurrentLocation(this, this.getApplicationContext());
        if (currentLocation != null) {
            final Geocoder geocoder = new Geocoder(this.getApplicationContext(), Locale.getDefault());
            try {
                final List<Address> addresses = geocoder.getFromLocation(
                        currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // if there is any Address found, get it and country code.
                    final String countryCode = addresses.get(0).getCountryCode();
                    if (countryCode != null && !countryCode.isEmpty()) {
                        MemoryUtil.add("countryCode", countryCode);
                    }
                }
            } catch (IOException e) {
                ErrorLogger.log(e, "Receipt after crop get country error");
            }
        }
    }

    public void onNavigate(MenuNavigationToken token) {
        this.receiptDataLossAlert(token);
    }

    /**
     * OK resumes the held navigation through the token; Cancel does nothing, so the token is not
     * resumed and the user stays on this screen.
     */
    public void receiptDataLossAlert(MenuNavigationToken token) {
        AlertDialog.Builder adb = AlertDialogUtil.build(this);
        adb.setMessage(new CustomLabelService()
                .applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_lost_text)));
        adb.setPositiveButton("OK", (dialog, which) -> token.resumeNavigation());
        adb.setNegativeButton("Cancel", (dialog, which) -> {
        });
        adb.show();
    }
    /**
     * Requires the IMAGE_PATH extra to be non-null, since startsWith is called on it. A remote
     * image is loaded from the receipt's full-image URL rather than from pathToFile, so without a
     * ReceiptDbm in memory the URI stays null and nothing is shown.
     */
    public void setUp(){
        this.pathToFile = getIntent().getStringExtra(JourneyKeyEnum.IMAGE_PATH.getKey());
        receiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
        //Check if the image in uri is remote or local,
        if(this.pathToFile.startsWith("http")){
            isRemoteImage = true;
        }
        if(isRemoteImage) {
            if(this.receiptDbm!= null) {
                this.uriLocation = ImageUtil.handleRemoteImageToUri(this.receiptDbm.getReceiptActualFullImage(),
                        getApplicationContext());
            }
        }
        else {
            this.uriLocation = ImageUtil.handleLocalImageToUri(this.pathToFile);
        }
        if(this.uriLocation == null){
            return;
        }
        // The bitmap is decoded with the computed sample size, so edgeBox and the crop refer to
        // this smaller image, not the full-resolution file.
        Integer bitmapSampleSize = ImageUtil.calculateInSampleSize(this.uriLocation, getContentResolver());
        Bitmap bitmap = ImageUtil.getImageFromUriHalfSize(this.uriLocation, getContentResolver(), bitmapSampleSize);
        if(bitmap==null){
            return;
        }
        OcvService ocvService = new OcvService();
        edgeBox = ocvService.calculateEdges(bitmap);
        if(edgeBox!=null) {
            // OpenCV's Rect holds x, y, width and height, while Android's Rect takes left, top,
            // right and bottom; for example x=10, width=200 gives left 10 and right 210.
            cropped = ImageUtil.crop(bitmap, new android.graphics.Rect(edgeBox.x, edgeBox.y, edgeBox.x + edgeBox.width,
                    edgeBox.y + edgeBox.height), true);
        } else{
            cropped = bitmap;
        }
        viewReceipt.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // No matrix is given, and zoom is limited to between 1x and 10x.
        viewReceipt.setImageBitmap(cropped, null, 1f, 10f);
        if(receiptDbm != null && receiptDbm.getReceiptOrientation()!=null) {
            // The rotation is applied to the view, not the bitmap, which is why the same
            // orientation is passed on separately to the editor and to OCR.
            viewReceipt.setRotation(receiptDbm.getReceiptOrientation());
        }
        viewReceipt.setVisibility(View.VISIBLE);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the image after back or edit have recycled it, or on the first resume when the
        // permission check skipped setUp.
        if(cropped == null || cropped.isRecycled()){
            setUp();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cropped != null && !cropped.isRecycled()) {
            // A bitmap already passed to AutoVisionService must stay usable, so only the reference
            // is dropped.
            if(!isContinueWithOcr) {
                cropped.recycle();
            }
            cropped = null;
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    @Override
    public void onBackPressed(){
        if (cropped != null && !cropped.isRecycled()) {
            // The drawable is cleared before recycling because drawing a recycled bitmap throws.
            viewReceipt.setImageDrawable(null);
            cropped.recycle();
            cropped = null;
            Runtime.getRuntime().gc();
            System.gc();
        }
        // Back always opens CameraActivity; super.onBackPressed is not called, so this activity is
        // not finished here.
        Intent cameraActivity = new Intent(this.getApplicationContext(), CameraActivity.class);
        startActivity(cameraActivity);
    }
    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        // Confirm leads to saveAndContinue, which starts OCR on the current crop.
        navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveClick(view);
                    }
                });
        navBarControl.enableActionButton(true);

        navBarControl.configureFloatingButton(SubApp.getApp().getString(R.string.edit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editClick(view);
                    }
                });
        navBarControl.enableFloatingButton(true);
        // The highlighted tab is Receipts only when the intent carries a true
        // isFromDashboardReceiptItem extra; otherwise it is Claims.
        isFromDashboard = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isFromDashboardReceiptItem", false);
        navBarControl.setHighlightedButton(isFromDashboard ?
                NavBarButtonBarItem.RECEIPTS : NavBarButtonBarItem.CLAIMS);
    }

    /**
     * Frees the displayed bitmap before opening the crop editor with the path, receipt, claim ids
     * and box, so when this screen resumes, onResume rebuilds the image.
     */
    private void editClick(View view) {
        if (cropped != null && !cropped.isRecycled()) {
            viewReceipt.setImageDrawable(null);
            cropped.recycle();
            cropped = null;
            Runtime.getRuntime().gc();
            System.gc();
        }
        Intent cropIntent = new Intent(this.getApplicationContext(), CropEditImageActivity.class);

        cropIntent.putExtra(JourneyKeyEnum.RECEIPT_DBM.getKey(), receiptDbm);
        cropIntent.putExtra(JourneyKeyEnum.IMAGE_PATH.getKey(), pathToFile);
        cropIntent.putExtra(JourneyKeyEnum.ACR.getKey(), true);
        cropIntent.putExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), true);
        //Pass on the claim id as well.
        cropIntent.putExtra("strSelectedClaimPk",getIntent().getStringExtra("strSelectedClaimPk"));
        //Pass on the claim approver pk id as well.
        cropIntent.putExtra("claimApproverId", getIntent().getStringExtra("claimApproverId"));
        //Pass on the claim accounts clerk id as well.
        cropIntent.putExtra("claimAccountsClerkId", getIntent().getStringExtra("claimAccountsClerkId"));

        //Pass on the position of the bounding box, so we can do it again on the full image.
        if(edgeBox!=null) {
            cropIntent.putExtra("edgex", edgeBox.x);
            cropIntent.putExtra("edgey", edgeBox.y);
            cropIntent.putExtra("width", edgeBox.width);
            cropIntent.putExtra("height", edgeBox.height);
            // initial_crop is sent only together with a box, so the editor gets no initial-crop
            // flag when edge detection failed.
            cropIntent.putExtra("initial_crop",true);
        }

        if (receiptDbm != null && receiptDbm.getReceiptOrientation() != null) {
            cropIntent.putExtra("orientation", receiptDbm.getReceiptOrientation());
        }
        // All incoming extras are copied last, so an incoming extra with the same key replaces any
        // value set above.
        cropIntent.putExtras(getIntent());
        startActivity(cropIntent);
    }

    private void saveClick(View view) {
        saveAndContinue();
    }


    /**
     * The flag is set before finish so that onDestroy keeps the bitmap given to AutoVisionService;
     * a missing orientation is sent as 0.
     */
    private void saveAndContinue() {
        isContinueWithOcr =true;
        MemoryUtil.add(JourneyKeyEnum.RECEIPT_DBM.getKey(), receiptDbm);
        AutoVisionService.start(this,
                ExpClaimItemsAddEditActivity.class,
                cropped,
                receiptDbm != null && receiptDbm.getReceiptOrientation() != null ? receiptDbm.getReceiptOrientation() : 0,
                HomeActivity.class, getIntent().getExtras());
        finish();
    }
}
