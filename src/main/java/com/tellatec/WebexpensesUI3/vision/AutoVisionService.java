/*
 * Tags a receipt photo with values read from it and fills the expense form with them. The static
 * start() rotates the image, stores it and the back target, then opens
 * ExpClaimItemsAddEditActivity, whose service instance picks the image up from MemoryUtil. The
 * constructor builds an annotated copy of the image, registers it as a Receipt, shows a progress
 * dialog and runs itself on a new thread. run() calls doVision, which asks VisionEngine for
 * results, puts the top value per tag into the form controls on the UI thread, draws boxes around
 * them, and writes predicted and selected values into the ReceiptDbm.
 */
package com.tellatec.WebexpensesUI3.vision;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.HomeActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.customControls.AbstractFloatingLabelControllerBase;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICallback;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.DateUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.util.ThemeColorUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableDateValue;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableValueBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoVisionService implements Runnable {

    /**
     * Built with this service as a back reference; run() fills its per-tag block lists and
     * doVision reads its results, currencies, category and logo data.
     */
    private final VisionEngine visionEngine;

    /**
     * Draws onto the copy bitmap that theReceipt wraps, so boxes never touch the original image.
     * It stays null when analysis is disabled or no image is found, and refreshView then does
     * nothing.
     */
    public Canvas canvas;

    public final boolean drawAllBlocks = false;

    public final boolean drawTextValues = false;
    private final Map<VisionTagType, AbstractFloatingLabelControllerBase> valueControlMap;
    /**
     * On the first refresh the canvas already holds the image from the constructor. Later
     * refreshes repaint the original first so that old boxes are erased.
     */
    public boolean isFirstRender = true;

    private Receipt theReceipt;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint fillPaint = new Paint();

    private float strokeWidth;

    /**
     * Tag values whose paragraph boxes refreshView draws. doVision puts the same top object here
     * and in predictedValues.
     */
    private final Map<VisionTagType, VisionSelectableValueBase<?>> selectableValueBaseMap;

    private final ExpClaimItemsAddEditActivity expClaimItemsAddEditActivity;

    /**
     * Unmarked source image, kept to repaint the canvas. onBackPressed nulls it so that a run()
     * which has not started yet returns at once.
     */
    private Bitmap receipt;

    private final Map<VisionTagType, VisionSelectableValueBase<?>> predictedValues;

    private ProgressDialog waitDialog;

    /**
     * Static, so it is shared by every instance: start() writes it and onBackPressed reads it.
     */
    private static Class<?> onBackActivityClass;

    public AutoVisionService(final ExpClaimItemsAddEditActivity expClaimItemsAddEditActivity) {
        canvas = null;
        valueControlMap = new HashMap<>();
        selectableValueBaseMap = new HashMap<>();
        predictedValues = new HashMap<>();
        this.expClaimItemsAddEditActivity = expClaimItemsAddEditActivity;
        this.visionEngine = new VisionEngine(expClaimItemsAddEditActivity, this);

        // Returning here leaves canvas and receipt null, and no thread is started.
        if (!MasterData.getVisionAnalysisEnabled()) {
            shortToast("Analysis is unavailable at the moment");
            return;
        }

        expClaimItemsAddEditActivity.findViewById(R.id.sip_receipt_name).setVisibility(View.GONE);

        this.receipt = MemoryUtil.get(JourneyKeyEnum.IMAGE.getKey(), Bitmap.class);
        // Without an image there is no dialog, canvas or analysis thread. The user can only go
        // back.
        if (this.receipt == null) {
            showErrorDialog("No receipt image selected vision value tagging aborted. Please use the back button to return to previous screen.");
            return;
        }

        setupValueControls();

        // Not cancelable. The finally block of doVision dismisses it from the analysis thread.
        this.waitDialog = AlertDialogUtil.CreateProgressDialog(this.expClaimItemsAddEditActivity);
        this.waitDialog.setMessage("Processing");
        this.waitDialog.setCancelable(false);
        this.waitDialog.show();

        // Same size and config as the source. The source is drawn into it with an identity matrix,
        // so the two line up pixel for pixel.
        final Bitmap b = Bitmap.createBitmap(receipt.getWidth(), receipt.getHeight(), this.receipt.getConfig());

        canvas = new Canvas(b);
        canvas.drawBitmap(this.receipt, new Matrix(), null);

        // 3sp converted to pixels. For example, a scaled density of 2.0 gives 6px. drawBlock uses
        // this as the border width, the outward padding and the per-tag offset step.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3.0f, expClaimItemsAddEditActivity.getResources().getDisplayMetrics());

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        // drawBlock sets the colour and alpha again on every call, so these values only hold until
        // the first box is drawn.
        borderPaint.setAlpha(150);

        fillPaint.setColor(Color.GRAY);
        // Alpha 60 of 255 keeps the receipt text readable under the grey fill.
        fillPaint.setAlpha(60);
        fillPaint.setStyle(Paint.Style.FILL);

        // The Receipt holds the annotated copy. The coordinator is invalidated after each refresh
        // so that new boxes show.
        this.theReceipt = new Receipt(b, MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class));
        expClaimItemsAddEditActivity.getReceiptCoordinatorService().addReceipt(this.theReceipt);

        // Analysis runs off the UI thread. UI work is posted back with runOnUiThread.
        final Thread thread = new Thread(this);
        thread.start();
    }

    public static void start(final Context mContext, final Class<? extends Activity> backActivity, final Bitmap image, final int rotateTiltedImageBy, final Class<? extends Activity> onBackActivity, final Bundle extras) {

        if (image != null) {
            // Stored under the IMAGE key, which the constructor reads once the activity has
            // started.
            final Bitmap rotImage = ImageUtil.rotateBitmap(image, rotateTiltedImageBy);
            MemoryUtil.add(JourneyKeyEnum.IMAGE.getKey(), rotImage);

            // The rotated bitmap is written back to the receipt's file only for a rotation above
            // 1. A value of 0 or 1 leaves the file as it is.
            if (rotateTiltedImageBy > 1) {
                final ReceiptDbm receiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
                if (receiptDbm != null && receiptDbm.getReceiptPath() != null) {
                    ReceiptUtil.saveBitmapImage(Uri.parse(receiptDbm.getReceiptPath()), rotImage);
                }
            }
        }

        // A null backActivity falls back to the add/edit activity. A non-null onBackActivity then
        // overrides either choice, so when both are given onBackActivity wins.
        if (backActivity == null) {
            AutoVisionService.setOnBackActivityClass(ExpClaimItemsAddEditActivity.class);
        } else {
            AutoVisionService.setOnBackActivityClass(backActivity);
        }

        if (onBackActivity != null) {
            AutoVisionService.setOnBackActivityClass(onBackActivity);
        }

        final Intent autoTagIntent = new Intent(mContext, ExpClaimItemsAddEditActivity.class);

        if (extras != null) {
            autoTagIntent.putExtras(extras);

            autoTagIntent.putExtra("strSelectedClaimPk", extras.getString("strSelectedClaimPk"));
            autoTagIntent.putExtra("claimApproverId", extras.getString("claimApproverId"));
            autoTagIntent.putExtra("claimAccountsClerkId", extras.getString("claimAccountsClerkId"));

            // The dashboard flag is only set when it is true in the extras.
            if (extras.getBoolean("isFromDashboardReceiptItem", false)) {
                autoTagIntent.putExtra("isFromDashboardReceiptItem", true);
            }
        }

        // Both journey flags are set on every launch, with or without extras.
        autoTagIntent.putExtra(JourneyKeyEnum.ACR.getKey(), true);
        autoTagIntent.putExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), true);

        mContext.startActivity(autoTagIntent);
    }

    public static Class<?> getOnBackActivityClass() {
        return onBackActivityClass;
    }

    public static void setOnBackActivityClass(final Class<?> onBackActivityClass) {
        AutoVisionService.onBackActivityClass = onBackActivityClass;
    }

    /**
     * Maps each tag type to the control found by its edit box id. If the layout has no such view
     * the value is null, and doVision skips it.
     */
    private void setupValueControls() {
        for (final VisionTagType val : VisionTagType.values()) {
            final AbstractFloatingLabelControllerBase control = expClaimItemsAddEditActivity.findViewById(val.getEditBoxId());

            final ArrayAdapter<String> dialogAdapter = new ArrayAdapter<>(expClaimItemsAddEditActivity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
            dialogAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.valueControlMap.put(val, control);
        }
    }

    /**
     * Can be called from the analysis thread, because building and showing the dialog are posted
     * to the UI thread. OK only closes it.
     */
    public void showErrorDialog(final String message) {
        this.expClaimItemsAddEditActivity.runOnUiThread(() -> {
            final AlertDialog.Builder alertBuilder = AlertDialogUtil.build(expClaimItemsAddEditActivity);
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(message);
            alertBuilder.setPositiveButton("OK", (dialog, which) -> {
            });

            alertBuilder.show();
        });
    }

    @Override
    public void run() {
        // The receipt may have been nulled by onBackPressed before this thread started.
        if(receipt == null) {
            return;
        }
        // Each tag gets a fresh empty block list before the engine runs.
        for (VisionTagType tagType : VisionTagType.values()) {
            this.visionEngine.visionTagBlocks.put(tagType, new ArrayList<>());
        }
        doVision();
    }

    /**
     * Returns early if no canvas exists or the engine found no tags. It draws one box per tag that
     * has a chosen value with a paragraph box, then invalidates the coordinator on the UI thread.
     * The single Path is reused, because drawBlock resets it each time.
     */
    public void refreshView() {
        if (canvas == null || !this.visionEngine.getHasTags()) {
            return;
        }

        if (!isFirstRender) {
            canvas.drawBitmap(this.receipt, new Matrix(), null);
        }

        isFirstRender = false;
        Path path = new Path();

        for (VisionTagType visionTagType : VisionTagType.values()) {
            if (this.selectableValueBaseMap.containsKey(visionTagType) && this.selectableValueBaseMap.get(visionTagType) != null) {
                VisionSelectableValueBase visionSelectableValueBase = this.selectableValueBaseMap.get(visionTagType);

                if (visionSelectableValueBase != null && visionSelectableValueBase.getVisionParagraphBox() != null) {
                    drawBlock(path, visionSelectableValueBase.getVisionParagraphBox(), visionSelectableValueBase.getVisionTagType());
                }
            }
        }

        this.expClaimItemsAddEditActivity.runOnUiThread(() -> {
            this.expClaimItemsAddEditActivity.getReceiptCoordinatorService().invalidate();
        });
    }

    /**
     * Needs at least four vertices. Each vertex is pushed outward by strokeWidth: x minus on
     * vertices 0 and 3, plus on 1 and 2; y minus on 0 and 1, plus on 2 and 3. The box is then
     * shifted by pdx on both axes. Example: strokeWidth 6 and ordinal 2 give pdx 12, so vertex 0
     * at (100,50) goes to (106,56). Vertex coordinates and pdx are cut to ints.
     */
    private void drawBlock(final Path path, final VisionParagraphBox paragraphBox, final VisionTagType tagType) {
        this.borderPaint.setColor(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.iconColour, this.expClaimItemsAddEditActivity));
        this.borderPaint.setAlpha(127);
        // Offset each tag type's box so overlapping boxes stay visible
        int pdx = (int) ((tagType == null ? 0 : tagType.ordinal()) * strokeWidth);
        path.reset();
        path.moveTo(paragraphBox.getVertices().get(0).getX().intValue() + pdx - strokeWidth, paragraphBox.getVertices().get(0).getY().intValue() + pdx - strokeWidth);
        path.lineTo(paragraphBox.getVertices().get(1).getX().intValue() + pdx + strokeWidth, paragraphBox.getVertices().get(1).getY().intValue() + pdx - strokeWidth);
        path.lineTo(paragraphBox.getVertices().get(2).getX().intValue() + pdx + strokeWidth, paragraphBox.getVertices().get(2).getY().intValue() + pdx + strokeWidth);
        path.lineTo(paragraphBox.getVertices().get(3).getX().intValue() + pdx - strokeWidth, paragraphBox.getVertices().get(3).getY().intValue() + pdx + strokeWidth);
        path.lineTo(paragraphBox.getVertices().get(0).getX().intValue() + pdx - strokeWidth, paragraphBox.getVertices().get(0).getY().intValue() + pdx - strokeWidth);
        // Ends the path on its start point. The fill is drawn before the border so the outline
        // sits on top.
        path.setLastPoint(paragraphBox.getVertices().get(0).getX().intValue() + pdx - strokeWidth, paragraphBox.getVertices().get(0).getY().intValue() + pdx - strokeWidth);
        this.canvas.drawPath(path, this.fillPaint);
        this.canvas.drawPath(path, this.borderPaint);
    }


    /**
     * Runs on the analysis thread, and the engine call blocks it. Exceptions turn into an error
     * dialog showing their message. The wait dialog is dismissed whatever the outcome.
     */
    public void doVision() {
        try {
            boolean hasTags = this.visionEngine.doVision(this.receipt);
            if (hasTags) {
                this.expClaimItemsAddEditActivity.runOnUiThread(() -> {
                    for (VisionTagType visionTagType : VisionTagType.values()) {
                        if (this.visionEngine.hasResultValues(visionTagType)) {
                            // Only the first entry of each tag's result list is used. It becomes
                            // both the predicted and the selected value.
                            final VisionSelectableValueBase<?> top = this.visionEngine.getTypeValuesList(visionTagType).get(0);

                            this.predictedValues.put(visionTagType, top);

                            this.selectableValueBaseMap.put(visionTagType, top);

                            final AbstractFloatingLabelControllerBase ctrl = this.valueControlMap.containsKey(visionTagType) ? this.valueControlMap.get(visionTagType) : null;

                            if (ctrl != null) {
                                // Date controls are cast to FormListRowDatePicker and given the
                                // Date value. Every other control gets the value's text.
                                if (visionTagType == VisionTagType.DATE) {
                                    final FormListRowDatePicker dateCtrl = (FormListRowDatePicker) ctrl;
                                    dateCtrl.setDate((Date) top.getValue());
                                } else {
                                    ctrl.setText(top.toString());
                                }
                            }
                        }
                    }

                    List<PossibleCurrency> possibleCurrencies = this.visionEngine.getPossibleCurrencies();
                    // The currency is only set when at least one was found, and the category only
                    // when its id is positive.
                    if (!possibleCurrencies.isEmpty()) {
                        this.expClaimItemsAddEditActivity.setCurrencyFromPossibleCurrencies(possibleCurrencies);
                    }

                    Long categoryId = this.visionEngine.getPredictedCategoryId();
                    if (categoryId != null && categoryId > 0) {
                        this.expClaimItemsAddEditActivity.setCategoryFromPrediction(categoryId);
                    }
                    //If ACR returned some data, refresh the view once and save details.
                    new Thread(this::refreshView).start();
                    setDetailsToReceiptDbm();
                });
            } else {
                // With no tags, nothing is drawn or written to the form. Only the no-result data
                // is recorded.
                showNoTagsToast();
                setNoResultACRData();
            }
        } catch (Exception e) {
            showErrorDialog(e.getMessage());
        } finally {
            if (this.waitDialog.isShowing()) {
                // An error while dismissing from this background thread is logged, so it never
                // escapes run().
                try {
                    this.waitDialog.dismiss();
                } catch (Throwable t) {
                    ErrorLogger.log(t, "Tag receipts vision dismiss dialog box error");
                }
            }
        }
    }

    public void showNoTagsToast() {
        shortToast("No Date, Amount, or Description could be found");
    }

    /**
     * Both date values are moved to UTC midnight before the result snapshot is built. A DATE tag
     * with no result gives nulls, which adjustDates skips.
     */
    private void setDetailsToReceiptDbm() {
        this.isFirstRender = false;
        // Adjust SelectedDate & ACR Predicted date
        final VisionSelectableDateValue acrSelectedDate = (VisionSelectableDateValue) this.predictedValues.get(VisionTagType.DATE);
        final VisionSelectableDateValue selectedDate = (VisionSelectableDateValue) this.selectableValueBaseMap.get(VisionTagType.DATE);

        adjustDates(acrSelectedDate, selectedDate);

        final VisionResult visionResult = new VisionResult(this.valueControlMap, this.selectableValueBaseMap, this.predictedValues, this.visionEngine.getMetaVisionData());

        // Reloads the ReceiptDbm from MemoryUtil into the activity, and every later write goes to
        // that object.
        this.expClaimItemsAddEditActivity.setReceiptDbm(MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class));

        Bitmap image = MemoryUtil.get(JourneyKeyEnum.IMAGE.getKey(), Bitmap.class);
        // The file is only overwritten when the image is present and not recycled, a ReceiptDbm
        // exists, and a file already sits at its path. Nothing creates a missing file. The JPEG
        // quality is 100.
        if (image != null && !image.isRecycled() && this.expClaimItemsAddEditActivity.getReceiptDbm() != null) {
            File imageFile = new File(this.expClaimItemsAddEditActivity.getReceiptDbm().getReceiptPath());
            if (imageFile.exists()) {
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(imageFile);
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                } catch (Exception e) {
                    ErrorLogger.log(e, "saving claimant journey receipt to file");
                }
                finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        ErrorLogger.log(e, "saving claimant journey receipt to file error closing file output stream");
                    }
                }
            }

            // Once the image bytes are on the ReceiptDbm, IMAGE is removed from memory, so a later
            // call skips this whole block.
            this.expClaimItemsAddEditActivity.getReceiptDbm().setReceiptImage(ImageUtil.bitmapToByteArray(image));
            MemoryUtil.remove(JourneyKeyEnum.IMAGE.getKey());
            //Only assign vision values if ACR found something.
            if (visionResult.getSeenValues() != null) {
                // The meta data is stored as JSON only when the result has any.
                if (visionResult.getMetaVisionData() != null)
                    this.expClaimItemsAddEditActivity.getReceiptDbm().setAcrData(visionResult.getMetaVisionData().toJson());

                // ACR predicted value
                this.expClaimItemsAddEditActivity.getReceiptDbm().setAcrDescription(visionResult.getPredictedValue(VisionTagType.DESCRIPTION, String.class));
                this.expClaimItemsAddEditActivity.getReceiptDbm().setAcrDate(visionResult.getPredictedValue(VisionTagType.DATE, Date.class));
                this.expClaimItemsAddEditActivity.getReceiptDbm().setAcrAmount(visionResult.getPredictedValue(VisionTagType.MONEY, Float.class));

                // User selected value
                this.expClaimItemsAddEditActivity.getReceiptDbm().setSelectedAmount(visionResult.getSeenValue(VisionTagType.MONEY, Float.class));
                this.expClaimItemsAddEditActivity.getReceiptDbm().setSelectedDate(visionResult.getSeenValue(VisionTagType.DATE, Date.class));
                this.expClaimItemsAddEditActivity.getReceiptDbm().setSelectedDescription(visionResult.getSeenValue(VisionTagType.DESCRIPTION, String.class));

                // Vision Logo Response
                this.expClaimItemsAddEditActivity.getReceiptDbm().setAcrLogoDescription(this.visionEngine.getLogoDescription());
                this.expClaimItemsAddEditActivity.getReceiptDbm().setAcrLogoConfidence(this.visionEngine.getLogoConfidence());

                //Vision Category Response
                this.expClaimItemsAddEditActivity.getReceiptDbm().setAcrCategory(this.visionEngine.getPredictedCategoryName());
            }
        }
        // Links the ReceiptDbm to the Receipt whenever one exists, even if the image block above
        // was skipped.
        if (this.expClaimItemsAddEditActivity.getReceiptDbm() != null) {
            this.theReceipt.setReceiptDbm(this.expClaimItemsAddEditActivity.getReceiptDbm());
        }
    }

    /**
     * With no connection, only the alert is shown. Otherwise the stored ReceiptDbm, if there is
     * one, gets a fixed no-results marker as its data.
     */
    public void setNoResultACRData() {
        if (!BaseActivity.checkInternetConnection()) {
            BaseActivity.displayAlertForAbsenceOfInternetConnection();
        } else {
            ReceiptDbm receiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
            if (receiptDbm != null) {
                receiptDbm.setAcrData("{message: ACR returned no results}");
            }
        }
    }

    /**
     * For HomeActivity, the user must confirm losing the data, and OK clears memory and goes home.
     * Any other stored class is started directly, with no prompt.
     */
    public void onBackPressed() {
      this.isFirstRender = false;
        if (AutoVisionService.getOnBackActivityClass().equals(HomeActivity.class)) {
            this.receipt = null;
            this.displayAlertForLeavingScreen(() -> {
                BackUtil.backToHome(expClaimItemsAddEditActivity);
            });

        } else {
            this.expClaimItemsAddEditActivity.startActivity(new Intent(expClaimItemsAddEditActivity.getApplicationContext(), AutoVisionService.getOnBackActivityClass()));
        }
    }

    public void shortToast(final String message) {
        expClaimItemsAddEditActivity.runOnUiThread(() -> {
            ToastUtil.showToast(expClaimItemsAddEditActivity, message, Toast.LENGTH_SHORT);
        });
    }

    /**
     * Memory is cleared only when a callback is given. With a null callback, OK just closes the
     * dialog and the data stays.
     */
    public void displayAlertForLeavingScreen(final ICallback onDismiss) {
        final AlertDialog.Builder alertDialog = AlertDialogUtil.build(this.expClaimItemsAddEditActivity);
        alertDialog.setMessage("Your receipt image and data will be lost.");

        alertDialog.setPositiveButton("OK", (dialog, which) -> {
            if (onDismiss != null) {
                MemoryUtil.clearMemory();
                onDismiss.run();
            }
        });

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        alertDialog.create().show();
    }

    /**
     * Takes any number of values. Null entries and entries with null values are skipped, and each
     * other value is replaced in place by its UTC-midnight date.
     */
    private void adjustDates(VisionSelectableDateValue... dates) {
        Date javaDate;
        for (VisionSelectableDateValue date : dates) {
            if (date != null && date.getValue() != null) {
                javaDate = DateUtil.dateToUTCMidnight(date.getValue());
                date.updateDate(javaDate);
            }
        }
    }
}
