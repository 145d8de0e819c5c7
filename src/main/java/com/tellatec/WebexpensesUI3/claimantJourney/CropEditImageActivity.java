package com.tellatec.WebexpensesUI3.claimantJourney;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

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
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptViewTabsEnum;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.vision.AutoVisionService;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Crop & edit activity that uses an image view with built in crop
 */
public class CropEditImageActivity extends BaseActivity {

    private Context context;

    /**
     * Rotate clockwise button
     */
    LinearLayout clockWise;
    /**
     * Rotate anti-clockwise button
     */
    LinearLayout antiClockWise;
    /**
     * Save image button
     */
    LinearLayout saveCroppedImage;
    /**
     * Change to greyscale button
     */
    LinearLayout btnGreyScale;
    /**
     * SeekBar to increase or decrease brightness
     */
    SeekBar seekBarBrightness;
    /**
     * Seekbar to increase or decrease contrast
     */
    SeekBar seekBarContrast;
    /**
     * UI Handler
     */
    public final Handler miHandler = new Handler();
    /**
     * The crop view showing the image
     */
    private CropImageView cropImageView;
    /**
     * Whether this image is remote
     */
    private boolean isRemoteImage = false;
    /**
     * Whether grey scale is enabled
     */
    private boolean greyScaleEnabled = false;
    /**
     * Whether this receipt is remote
     */
    private boolean isRemote = false;
    /**
     * Whether this is the claimant journey or receipt journey
     */
    private boolean isClaimantJourney = false;
    /**
     * Whether grayscale changed state
     */
    private boolean greyScaleChanged = false;
    /**
     * The receipt object
     */
    public ReceiptDbm receiptDbm;
    /**
     * Initial contrast
     */
    private final float initialContrast = 0f;
    /**
     * Initial brightness
     */
    private final float initialBrightness = 0f;
    /**
     * Current contrast
     */
    private float contrast = 0f;
    /**
     * Current brightness
     */
    private float brightness = 0f;
    /**
     * Previous contrast
     */
    private float previousContrast = 0f;
    /**
     * Previous brightness
     */
    private float previousBrightness = 0f;
    /**
     * List of crop regions, each relative to the image left by the previous crops
     */
    private List<Rect> croppedToBounds = new ArrayList<>();
    /**
     * Location of the image
     */
    private Uri uriLocation = null;
    /**
     * Path to file
     */
    private String pathToFile = null;
    /**
     * Row id of receipt
     */
    private String receiptRowId = "0";
    /**
     * Receipt view tab
     */
    private int selectedTab = 0;
    /**
     * Rotation in degrees
     */
    private int rotation = 0;
    /**
     * Bitmap
     */
    private Bitmap image = null;
    /**
     * Sample size, usually 1, 2, 4, 8 etc
     */
    Integer inSampleSize = 1;

    /**
     * Orientation of the image as passed in the intent
     */
    Integer orientation = null;
    /**
     * Used to calculate the mid point of the progress bar
     */
    private float midContrast = 0F;
    /**
     * Used to calculate the mid point of the progress bar
     */
    private float midBrightness = 0F;

    /**
     * OnCreate for CropEditImage
     *
     * @param savedInstanceState Create the CropEditImageActivity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_and_crop_image);
        context = getApplicationContext();

        Intent intent = getIntent();

        if (intent != null)
            isClaimantJourney = intent.getBooleanExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), false);

        // setUp runs here only when storage is already writable. Otherwise it runs from
        // onRequestPermissionsResult once request code 19 is granted.
        if (PermissionsUtil.canWriteLocalStorage(this, getApplicationContext())) {
            this.setUp();
        }

        // handle cancellable navigation
        addOnCancellableNavigationStartListener(token -> {
            // Navigation away only goes ahead through the OK button of the data loss dialog.
            onNavigate(token);
            return false;
        });
    }

    /**
     * Called when cancellable navigation is initialised by user
     * @param token The token which contains the navigation request
     */
    public void onNavigate(MenuNavigationToken token) {
        // calc navigation request and call handler
        receiptDataLossAlert(token);
    }

    /**
     * Handler for cancellable navigation to notify user and cancel if necessary
     * @param token Token containing navigation event
     */
    public void receiptDataLossAlert(MenuNavigationToken token) {
        AlertDialog.Builder builder = AlertDialogUtil.build(this);
        String label = (new CustomLabelService()).applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_lost_text));
        
        builder.setMessage(label);
        builder.setPositiveButton("OK", (dialog, which) -> {
            token.resumeNavigation();
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            // navigation will be aborted, no action to do
        });

        builder.show();
    }

    /**
     * Set up the controls for the edit and crop functionality
     */
    private void setUp() {
        cropImageView = findViewById(R.id.cropImageView);
        clockWise = findViewById(R.id.actionRotate90Add);
        antiClockWise = findViewById(R.id.actionRotate90Subtract);
        saveCroppedImage = findViewById(R.id.actionCrop);
        btnGreyScale = findViewById(R.id.actionGreyScale);

        seekBarBrightness = findViewById(R.id.seekBarBrightness);
        seekBarContrast = findViewById(R.id.seekBarContrast);
        // The midpoints of each seek bar mark "no change". With a maximum of 100 the midpoint is
        // 50.0.
        midContrast = seekBarContrast.getMax() / 2.0F;
        midBrightness = seekBarBrightness.getMax() / 2.0F;
        pathToFile = getIntent().getStringExtra(JourneyKeyEnum.IMAGE_PATH.getKey());
        receiptRowId = getIntent().getStringExtra(JourneyKeyEnum.RECEIPT_ROW_ID.getKey());
        selectedTab = getIntent().getIntExtra(JourneyKeyEnum.SELECTED_TAB.getKey(), 0);

        this.receiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);

        // Any path starting with "http", including https, is treated as a remote image.
        if (pathToFile.startsWith("http")) {
            isRemoteImage = true; // it is a remote image
        }

        if (isRemoteImage) {
            // load from remote and get a URI, if possible
            if (receiptDbm != null) {
                // A remote image with no ReceiptDbm in MemoryUtil leaves uriLocation null.
                uriLocation = ImageUtil.handleRemoteImageToUri(receiptDbm.getReceiptActualFullImage(), context);
            }
        } else {
            // get image from local cache & return URI
            uriLocation = ImageUtil.handleLocalImageToUri(pathToFile);
        }

        // Without a URI, setUp stops before any listener is attached, so the rotate, grey scale,
        // slider and crop controls do nothing.
        if (uriLocation == null) {
            return;
        }

        Rect crop = null;

        // if provided with an intent rectangle
        if (getIntent().getBooleanExtra("initial_crop", false)) {
            // The intent gives a width and height, but Rect takes right and bottom, so the width
            // and height are added to the edges. For example, edgex 100 with width 300 gives left
            // 100 and right 400.
            int x = getIntent().getIntExtra("edgex", 0);
            int y = getIntent().getIntExtra("edgey", 0);
            int width = getIntent().getIntExtra("width", 800);
            int height = getIntent().getIntExtra("height", 800);
            crop = new Rect(x, y, width + x, height + y);
        }

        // The orientation is -1 when the intent carries no orientation.
        this.orientation = getIntent().getIntExtra("orientation", -1);
        this.rotation = ImageUtil.orientationToUprightDegreee(this.orientation);

        this.setUpCropView(crop);

        clockWise.setOnClickListener(view -> {
            // From 270, a click wraps to 0 rather than 360.
            rotation += 90;
            if (rotation == 360) {
                rotation = 0;
            }
            cropImageView.setRotatedDegrees(rotation);
        });

        antiClockWise.setOnClickListener(view -> {
            // From 0, a click wraps to 270, so this button never makes the rotation negative.
            if (rotation == 0) {
                rotation = 270;
            } else {
                rotation -= 90;
            }
            cropImageView.setRotatedDegrees(rotation);
        });

        btnGreyScale.setOnClickListener(view -> {
            greyScaleEnabled = !greyScaleEnabled;
            // greyScaleChanged is true only for this call. It forces filterImage to redraw even
            // when grey scale was just switched off.
            greyScaleChanged = true;
            filterImage(false);
            greyScaleChanged = false;
        });

        seekBarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Stop tracking of seek bar listener
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter runs only on release, not on every progress tick, because each run
                // reloads and reprocesses the whole image.
                onContrastChange(seekBar.getProgress());
            }

            // Track progress of seek bar listener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Start tracking of seek bar listener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });

        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Stop tracking of seek bar listener
            public void onStopTrackingTouch(SeekBar seekBar) {
                onBrightnessChange(seekBar.getProgress());
            }

            // Track progress of seek bar listener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            // Start tracking of seek bar listener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });

        // store the crop region and re-render the image with it
        saveCroppedImage.setOnClickListener(view -> {
            // The crop rect is relative to the bitmap on screen, which already has earlier crops
            // applied. That is why reapplyCropHistory adds up the offsets.
            Rect crop1 = cropImageView.getCropRect();
            croppedToBounds.add(crop1);
            filterImage(true);
        });
    }


    /**
     * Handle the result of the storage permission request
     *
     * @param requestCode  The code which identifies the request
     * @param permissions  The permissions which are required of the code
     * @param grantResults The results of the required permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case PermissionsUtil.localStorageCode: {
                // Exactly one granted result is expected. Any other outcome closes the activity
                // and shows an error toast.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setUp();
                } else {
                    finish();
                    ToastUtil.showToast(this, SubApp.getApp().getString(R.string.edit_permission_error), Toast.LENGTH_LONG);
                }
                return;
            }
        }
    }

    /**
     * Rotate and crop
     */
    private void cropAndSave() {
        int rotationOperations;

        // This maps degrees to the EXIF constant that rotateBitmap takes. A negative angle maps to
        // the same turn as its positive counterpart, so -90 is the same as 270.
        switch (rotation) {
            case -90:
                rotationOperations = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            case -180:
                rotationOperations = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case -270:
                rotationOperations = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 90:
                rotationOperations = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                rotationOperations = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                rotationOperations = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                rotationOperations = ExifInterface.ORIENTATION_NORMAL;
                break;
        }
        
        // image holds the cropped and filtered pixels, but not the rotation. Until this call,
        // rotation is applied only to the view.
        Bitmap rotated = ImageUtil.rotateBitmap(image, rotationOperations);
        if (receiptDbm != null) receiptDbm.setReceiptOrientation(0); // reset the receipt orientation, the rotation is now in the bitmap
        // ready to save
        miHandler.post(() -> save(rotated));
    }

    /**
     * Show a dialog box to let the user know they have edits which would be lost if they don't save
     */
    public void showSaveDialog() {
        AlertDialog.Builder builder = AlertDialogUtil.build(this);
        builder.setTitle(SubApp.getApp().getString(R.string.save_changes));
        // Yes rotates and saves. No leaves the edits unsaved and the screen open.
        builder.setPositiveButton(SubApp.getApp().getString(R.string.option_yes), (dialog, which) -> cropAndSave());
        builder.setNegativeButton(SubApp.getApp().getString(R.string.option_no), (dialog, which) -> {

        });
        builder.show();
    }

    /**
     * Apply a contrast change to an image
     *
     * @param progress the position of the contrast seek bar
     */
    public void  onContrastChange(int progress) {
        float contrast = 0f;

        // Midpoint gives 0. Above it the value runs from 0 to 4, and below it from -0.9 to 0. With
        // a maximum of 100, progress 75 gives 2.0 and progress 25 gives -0.45.
        if (progress == midContrast) {
            contrast = 0;
        } else if (progress > midContrast) {
            contrast = (progress - midContrast) / midContrast * 4;
        } else {
            contrast = (progress - midContrast) / midContrast * 0.9f;
        }

        this.contrast = contrast;
        filterImage(false);
    }

    /**
     * Apply a brightness change to an image
     *
     * @param progress the position of the brightness seek bar
     */
    public void  onBrightnessChange(int progress) {
        // Brightness is an offset from the midpoint. With a maximum of 100, progress 80 gives 30
        // and progress 0 gives -50.
        this.brightness = (float) progress - midBrightness;
        filterImage(false);
    }

    /**
     * Reapply the crop history (each crop offset by the ones before it) to the target bitmap
     *
     * @param bitmap the source image
     * @return the cropped or transformed image
     */
    private Bitmap reapplyCropHistory(Bitmap bitmap) {
        Rect crop;
        int x, y, width, height;

        // With an empty history the bitmap is returned unchanged.
        if (croppedToBounds.size() > 0) {
            // add them all up
            x = croppedToBounds.get(0).left;
            // Despite their names, width and height hold the right and bottom edges, because Rect
            // takes left, top, right and bottom.
            width = croppedToBounds.get(0).right;
            y = croppedToBounds.get(0).top;
            height = croppedToBounds.get(0).bottom;

            // Each crop is shifted by the offsets before it. For example, (100,50,500,450) then
            // (20,30,220,130) gives left 120, top 80, right 320 and bottom 180.
            for (int i = 1; i < croppedToBounds.size(); i++) {
                x += croppedToBounds.get(i).left;
                width = croppedToBounds.get(i).right - croppedToBounds.get(i).left + x;
                y += croppedToBounds.get(i).top;
                height = croppedToBounds.get(i).bottom - croppedToBounds.get(i).top + y;
            }

            crop = new Rect(x, y, width, height);
            bitmap = ImageUtil.crop(bitmap, crop, true);
        }
        return bitmap;
    }

    /**
     * Apply the current contrast and brightness and store the image
     *
     * @param apply apply the changes as well as display them
     */
    public void filterImage(boolean apply) {
        // does nothing if no change
        if (greyScaleEnabled || this.greyScaleChanged || this.previousBrightness != this.brightness || this.previousContrast != this.contrast || croppedToBounds.size() > 0) {
            Rect crop = null;
            Bitmap temp;
            // reload the image from its source
            temp = ImageUtil.getImageFromUriHalfSize(uriLocation, this.getContentResolver(), this.inSampleSize);
            // If the reload fails, the current display is left untouched.
            if (temp == null) {
                return;
            }

            // Crops are applied before filters, so the filters only touch the kept region.
            temp = reapplyCropHistory(temp);

            cropImageView.clearImage();

            // filters are only re-applied when grey scale, brightness or contrast need it
            boolean filterUnchanged = !this.greyScaleChanged && !this.greyScaleEnabled
                    && this.brightness == 0 && this.contrast == 0;

            // The previous values are updated only here, so the next change is compared with what
            // was last applied.
            if (!filterUnchanged) {
                // The user's crop window is captured before the new bitmap replaces it, and
                // restored below.
                crop = cropImageView.getCropRect();
                if (this.greyScaleEnabled) {
                    // grey scale first, then brightness and contrast
                    temp = ImageUtil.toGrayScale(temp, true);
                    // Grey scale is applied first, then brightness and contrast, each only when
                    // non-zero.
                    if (this.brightness != 0)
                        temp = ImageUtil.brightenBitmap(temp, this.brightness, true);
                    if (this.contrast != 0)
                        temp = ImageUtil.contrastBitmap(temp, this.contrast, true);
                } else {
                    // brightness first, then contrast
                    Bitmap filtered = temp;
                    if (this.brightness != 0)
                        filtered = ImageUtil.brightenBitmap(temp, this.brightness, true);

                    if (this.contrast != 0) {
                        // the source was recycled by the brightness step, continue with the brightened image
                        if (temp.isRecycled())
                            filtered = ImageUtil.contrastBitmap(filtered, this.contrast, true);
                        else {
                            // else apply the contrast to the source
                            filtered = ImageUtil.contrastBitmap(temp, this.contrast, true);
                        }
                    }
                    temp = filtered;
                }

                // These record the values now on screen.
                this.previousBrightness = this.brightness;
                this.previousContrast = this.contrast;
            }

            // show image or save and show image
            cropImageView.setImageBitmap(temp);

            if (crop != null) {
                cropImageView.setCropRect(crop);
            }

            // Rotation is reapplied to the view for the new bitmap. The bitmap itself stays
            // unrotated until cropAndSave.
            if (rotation != 0) {
                cropImageView.setRotatedDegrees(rotation);
            }

            // image is what cropAndSave later rotates and saves.
            image = temp;
        }
    }

    /**
     * Save the cropped image
     *
     * @param result Does a check to determine if this is a remote image, if so, saves as remote image, else simply saves it
     * @return Whether the operation was completed successfully or not, null for a remote save
     */
    public Boolean save(Bitmap result) {
        // The toast shows even when result is null and false is returned.
        toast("Saving edited image...");
        if (result == null) {
            return false;
        }
        Boolean success = false;
        //push result out to another well-known location

        MemoryUtil.add(JourneyKeyEnum.IMAGE.getKey(), result);
        // selectedTab indexes the enum by position, so reordering ReceiptViewTabsEnum changes
        // routes. A value past the end returns false.
        if (selectedTab > ReceiptViewTabsEnum.values().length - 1) {
            return false;
        }

        ReceiptViewTabsEnum route = ReceiptViewTabsEnum.values()[selectedTab];

        switch (route) {
            // NONE writes back to the source URI. It returns false because success is not updated.
            case NONE:
                ReceiptUtil.saveBitmapImage(uriLocation, result);
                break;
            case UNATTACHED:
            case ATTACHED:
                // Only a successful write closes the activity with RESULT_OK. On failure the
                // activity stays open.
                success = ReceiptUtil.saveBitmapImage(getApplicationContext(), receiptRowId, pathToFile, result);
                if (success) {
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
            case REPOSITORY:
                // The remote save's outcome is not reported, so null is returned.
                ReceiptUtil.saveRemoteBitmapImage(this, receiptDbm, pathToFile, isRemote, result);
                return null;
        }

        return success;
    }

    /**
     * Set up the cropView control which uses a library called Cropper
     *
     * @param crop Rectangle of the image to crop to
     */
    public void setUpCropView(Rect crop) {
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);

        // The sample size is computed once and reused by every filterImage reload. This keeps
        // reloaded bitmaps at the size the crop rects were measured in.
        this.inSampleSize = ImageUtil.calculateInSampleSize(uriLocation, this.getContentResolver());

        image = ImageUtil.getImageFromUriHalfSize(uriLocation, this.getContentResolver(), this.inSampleSize);

        cropImageView.setImageBitmap(image);

        if (crop != null) {
            /*
             * Translate the coordinates of the edges when the image must also be rotated
             */
            if (this.rotation > 0) {
                // Each step turns the rect 90 degrees clockwise in an image of currentWidth by
                // currentHeight. For example, in an 800x600 image, (100,50,400,250) becomes
                // (350,100,550,400).
                int steps = rotation / 90;
                int currentHeight = image.getHeight();
                int currentWidth = image.getWidth();

                while (steps > 0) {
                    steps--;

                    int left = crop.left;
                    int top = crop.top;

                    int newLeft = currentHeight - top ;
                    int newTop = left ;

                    // The arguments read the old height and width, because they are evaluated
                    // before set changes the rect.
                    crop.set(newLeft - crop.height(), newTop, newLeft, newTop + crop.width());

                    // swap height and width
                    int temp = currentWidth;
                    currentWidth = currentHeight;
                    currentHeight = temp;
                }
            }
            // apply the edge region
            cropImageView.setCropRect(crop);
        }

        if (rotation != 0) {
            cropImageView.setRotatedDegrees(rotation);
        }
    }

    /**
     * Event on back pressed
     */
    @Override
    public void onBackPressed() {
        // end crop
        cropImageView.clearImage();
        // Recycling frees the pixel memory now rather than waiting for garbage collection.
        if (image != null && !image.isRecycled()) {
            image.recycle();
            image = null;
            System.gc();
        }

        super.onBackPressed();
    }

    /**
     * Setup navigation bar for an activity
     */
    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();

        // The confirm button rotates, saves and starts the next screen.
        navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, this::saveClick);
        navBarControl.enableActionButton(true);
        if (isClaimantJourney) {
            navBarControl.setHighlightedButton(NavBarButtonBarItem.CLAIMS);
        } else {
            navBarControl.setHighlightedButton(NavBarButtonBarItem.RECEIPTS);
        }
    }

    /**
     * Event on click
     *
     * @param view the current view
     */
    private void saveClick(View view) {
        this.saveAndContinue();
    }

    /**
     * Save changes and launch the claim item activity
     */
    private void saveAndContinue() {
        // cropAndSave only posts save to the handler, so the next screen is started from a later
        // post, after the save has run.
        cropAndSave();

        // The orientation passed on is the 0 set by cropAndSave, because the rotation is now in
        // the bitmap.
        miHandler.post(() -> AutoVisionService.start(this, ExpClaimItemsAddEditActivity.class, MemoryUtil.get(JourneyKeyEnum.IMAGE.getKey(), Bitmap.class), receiptDbm != null && receiptDbm.getReceiptOrientation() != null ? receiptDbm.getReceiptOrientation() : 0, HomeActivity.class, getIntent().getExtras()));
    }
}
