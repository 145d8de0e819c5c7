/*
 * Drives the claim-item editor when it opens for a single receipt in the SIP route: it launches
 * the editor, resolves the receipt, loads any draft claim item for it and saves it back.
 * getReceipt resolves and caches the receipt from the intent extras or from MemoryUtil. setupSipUi
 * starts fetchAndDisplay, which fills the form asynchronously and records the loaded splits,
 * attendees and modification stamp. save compares the form against those snapshots and sends
 * removed entries flagged as deleted with the original stamp, then saves the receipt details and
 * the rotated image before either opening import or finishing. rotateImage, isDirty and the save
 * path all share imageRotation.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LongSparseArray;
import android.view.View;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.claimantJourney.ClaimItemRouteValue;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncFetchDraftClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncResultWrapper;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncSaveInProgressSave;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.Country;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.AttendeeWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.SplitItemFormWsm;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptFileIconsEnum;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaveInProgressEditService {
    /**
     * Request code passed to startActivityForResult in showSipEditor, so the launching activity
     * can recognise the editor's result by it.
     */
    private static final int REQUEST_TO_UPDATE_RECEIPT_METADATA = 200;
    private final ReceiptDetailsEditService receiptDetailsEditService = new ReceiptDetailsEditService();
    private final ReceiptImageService receiptImageService = new ReceiptImageService();
    /**
     * The editor this service reads form state from and drives; all UI, dialog and result calls go
     * through it.
     */
    private final ExpClaimItemsAddEditActivity activity;

    /**
     * The draft's dateModified as loaded, or as returned by the last successful save; save sends
     * it back unchanged, and it stays null until the fetch callback runs.
     */
    private Long originalDateModified;
    /**
     * Cached by getReceipt; once set, later calls return it without reading the intent or memory
     * again.
     */
    private Receipt receipt;
    /**
     * Pending preview rotation in degrees, kept at 0, 90, 180 or 270 between rotateImage calls;
     * any value above 0 makes isDirty true.
     */
    private Integer imageRotation = 0;

    /**
     * Snapshots of the splits and attendees as fetched, used by save to detect removals; while
     * null, as before the fetch completes, save sends no deletions.
     */
    private List<SplitItemFormWsm> loadedSplits;
    private List<AttendeeWsm> loadedAttendees;

    public SaveInProgressEditService(ExpClaimItemsAddEditActivity activity) {
        this.activity = activity;
    }

    /**
     * True only when a company is loaded, it is not multi-company, attachments are at claim-item
     * level, and neither invoice processing nor petty cash is enabled.
     */
    public static boolean canSip() {
        Company company = MasterData.getCompany();
        return company != null && !company.getMultiCompany() && company.getAttachmentsAtClaimItem() &&
                !company.getInvoiceProcessingEnabled() && !company.getPettyCashEnabled();
    }

    /**
     * Opens the editor in the save-in-progress route with the receipt as a parcelable extra and,
     * when given, the last-updated time as epoch milliseconds.
     */
    public static void showSipEditor(Activity activity, ReceiptDbm receiptDbm, Date lastUpdated) {
        Intent intent = new Intent(activity, ExpClaimItemsAddEditActivity.class);
        intent.putExtra(JourneyKeyEnum.CLAIM_ITEM_ACCESS_ROUTE.getKey(), ClaimItemRouteValue.SAVE_IN_PROGRESS);
        intent.putExtra(JourneyKeyEnum.SAVE_IN_PROGRESS_RECEIPT.getKey(), receiptDbm);
        if (lastUpdated != null) {
            intent.putExtra(JourneyKeyEnum.RECEIPT_LAST_UPDATED.getKey(), lastUpdated.getTime());
        }
        activity.startActivityForResult(intent, SaveInProgressEditService.REQUEST_TO_UPDATE_RECEIPT_METADATA);
    }

    public Receipt getReceipt() {
        if (receipt != null) {
            return receipt;
        }
        //check activity intent first
        if (activity.getInstanceState().isSip() && (activity.getIntent().hasExtra(JourneyKeyEnum.SAVE_IN_PROGRESS_RECEIPT.getKey()))) {
            ReceiptDbm receiptDbm = activity.getIntent().getParcelableExtra(JourneyKeyEnum.SAVE_IN_PROGRESS_RECEIPT.getKey());
            receipt = new Receipt(receiptDbm);
            if (activity.getIntent().hasExtra(JourneyKeyEnum.RECEIPT_LAST_UPDATED.getKey())) {
                // The default 0 is never used, because the extra was checked with hasExtra first.
                receipt.setLastModified(new Date(activity.getIntent().getLongExtra(JourneyKeyEnum.RECEIPT_LAST_UPDATED.getKey(), 0)));
            }
        } else if (MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class ) != null) {
            ReceiptDbm receiptDbm = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
            if (receiptDbm != null) {
                receipt = new Receipt(receiptDbm);
                receipt.setLastModified(new Date());
            }
        }
        return receipt;
    }

    public String getReceiptGuid() {
        return getReceipt() != null ? getReceipt().getGuid() : null;
    }

    /**
     * The fetch only starts here; the form is filled later in its callback, while the header title
     * is set at once, even when there is no receipt.
     */
    public void setupSipUi() {
        fetchAndDisplay();

        Receipt receipt = getReceipt();

        ((HeaderControl) activity.findViewById(R.id.header)).setText(SubApp.getApp().getString(R.string.SIP_TITLE));
        if (receipt == null) {
            return;
        }
        activity.findViewById(R.id.sip_receipt_name).setVisibility(View.VISIBLE);
        // An image receipt loads its full image into setRotationOnImage; any other file shows the
        // icon chosen from its name's extension, decoded from resources.
        if (receipt.isImage()) {
            receipt.getFullImage(activity, this::setRotationOnImage, false, false, null);
        } else {
            Bitmap temp = BitmapFactory.decodeResource(activity.getResources(), ReceiptFileIconsEnum.getFromString(ReceiptUtil.getExtension(receipt.getReceiptDbm().getReceiptName())).getResource());
            if (temp != null) {
                this.setRotationOnImage(temp);
            }
        }
    }

    /**
     * Import is allowed only when the coordinator holds at least one receipt and the
     * corporate-card option is unchecked.
     */
    public boolean importToClaimValidation() {
        return activity.getReceiptCoordinatorService().hasReceipts() && !activity.isCorporateCardChecked();
    }

    public void importToClaim(boolean mandatoryImport, boolean corporateCardSip) {
        // A dirty form is saved first with startImport true, so the import screen opens only after
        // the save succeeds; otherwise import opens directly, using the cached receipt's GUID.
        if (activity.isDirty()) {
            save(true,  corporateCardSip);
        } else {
            ReceiptImportService.showImportActivity(activity, receipt.getGuid(), mandatoryImport);
        }
    }

    /**
     * Does nothing outside the SIP route or without a receipt GUID.
     */
    private void fetchAndDisplay() {
        if (!activity.getInstanceState().isSip() || getReceiptGuid() == null) {
            return;
        }

        new AsyncFetchDraftClaimItem(getReceiptGuid(), claimItem -> {
            // When the server has no draft, an empty one stamped with the current time is built,
            // with the no-VAT rate for the company's country, or for a null country id when that
            // is unknown.
            if (claimItem == null) {
                claimItem = new ClaimItemFormWsm();
                claimItem.setDateModified(new Date().getTime());
                Country country = MasterData.getCompany() != null ? MasterData.getCompany().getCountry():null;
                claimItem.setVatRateId(activity.getNoVatRateId(country != null && country.getId() != null ? country.getId().toString() : null));
            }

            // Fresh lists on each load, so the snapshot reflects what this fetch returned, not
            // later edits to the claim item's own lists.
            loadedSplits = new ArrayList<>();
            if (claimItem.getSplitItemList() != null && claimItem.getSplitItemList().size() > 0) {
                loadedSplits.addAll(claimItem.getSplitItemList());
            }

            loadedAttendees = new ArrayList<>();
            if (claimItem.getAttendees() != null && claimItem.getAttendees().size() > 0) {
                loadedAttendees.addAll(claimItem.getAttendees());
            }
            originalDateModified = claimItem.getDateModified();

            // The form is filled first; then the receipt is registered with the coordinator, the
            // details service is set up with the current connectivity, and the entry state and
            // category handling are applied.
            activity.applyClaimItemToForm(claimItem);

            activity.getReceiptCoordinatorService().addReceipt(receipt);
            receiptDetailsEditService.setup(receipt, false, BaseActivity.checkInternetConnection(), activity);

            activity.expensesEntryStateLoader();
            activity.setSipOnCategorySelection();
        }, () -> activity.displayAlertDialog(new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.SIP_FETCHING_ERROR))),
                () -> activity).execute();
    }

    public void save(boolean startImport, boolean corporateCardSip) {
        // The form is read fresh on each save; the source is set to "WEB", and the stamp restored
        // from the load overrides whatever the form holds.
        ClaimItemFormWsm claimItemFormWsm = activity.getClaimItemFromForm();
        claimItemFormWsm.setSource("WEB");
        claimItemFormWsm.setDateModified(originalDateModified);
        claimItemFormWsm.setCorporateCardSIP(corporateCardSip);

        //check for splits removed since loading; send them flagged as deleted
        if (loadedSplits != null && loadedSplits.size() > 0) {
            // Current form splits are keyed by id; splits without an id are left out of the map.
            // Example: loaded ids 5 and 7, form holds 5 plus a new split with no id; 7 is not
            // found, so it is appended with deleted set, giving 5, the new split and 7.
            LongSparseArray<SplitItemFormWsm> checked = new LongSparseArray<>();
            if (claimItemFormWsm.getSplitItemList() != null && claimItemFormWsm.getSplitItemList().size() > 0) {
                for (SplitItemFormWsm split : claimItemFormWsm.getSplitItemList()) {
                    if (split.getId() != null) {
                        checked.put(split.getId(), split);
                    }
                }
            }
            for (SplitItemFormWsm split : loadedSplits) {
                if (checked.get(split.getId()) == null) {
                    // If every split was removed, the form may have no list, so one is created so
                    // the deletions can still be sent.
                    if (claimItemFormWsm.getSplitItemList() == null) {
                        claimItemFormWsm.setSplitItemList(new ArrayList<>());
                    }
                    // The flag is set on the snapshot object itself, so that entry in loadedSplits
                    // stays marked as deleted after this save.
                    split.setDeleted(true);
                    claimItemFormWsm.getSplitItemList().add(split);
                }
            }
        }

        //check for attendees removed since loading; send them flagged as deleted
        if (loadedAttendees != null && loadedAttendees.size() > 0) {
            // Same removal check for attendees, keyed by attendee id.
            LongSparseArray<AttendeeWsm> checked = new LongSparseArray<>();
            if (claimItemFormWsm.getAttendees() != null && claimItemFormWsm.getAttendees().size() > 0) {
                for (AttendeeWsm attendee : claimItemFormWsm.getAttendees()) {
                    if (attendee.getId() != null) {
                        checked.put(attendee.getId(), attendee);
                    }
                }
            }
            for (AttendeeWsm attendee : loadedAttendees) {
                if (checked.get(attendee.getId()) == null) {
                    if (claimItemFormWsm.getAttendees() == null) {
                        claimItemFormWsm.setAttendees(new ArrayList<>());
                    }
                    attendee.setDeleted(true);
                    claimItemFormWsm.getAttendees().add(attendee);
                }
            }
        }
        AsyncTaskDelegate<AsyncResultWrapper<ClaimItemFormWsm>, ClaimItemFormWsm> callback = new AsyncTaskDelegate<AsyncResultWrapper<ClaimItemFormWsm>, ClaimItemFormWsm>() {
            @Override
            public void onAsyncTaskSuccess(ClaimItemFormWsm claimItem) {
                // On success, the description and payment method are saved first, then the image
                // is saved with the receipt's own rotation when nonzero, or else with the pending
                // imageRotation; the import or finish step runs only once the image save
                // completes.
                receiptDetailsEditService.validateAndSaveReceiptDescription();
                receiptDetailsEditService.validateAndSavePaymentMethodNonAsync();
                receiptImageService.saveRotatedReceiptImage(() -> activity, receipt, (int) (receipt.getRotation() != 0 ? receipt.getRotation() : imageRotation), () -> {
                    if (startImport) {
                        ReceiptImportService.showImportActivity(activity, receipt.getGuid(), true);
                    } else {
                        setActivityMetaDataChangedResult();
                        // The server's new stamp replaces the original, so a later save on this
                        // screen sends the stamp of this save.
                        originalDateModified = claimItem.getDateModified();
                        activity.applyClaimItemToForm(claimItem);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onAsyncTaskFail(AsyncResultWrapper<ClaimItemFormWsm> asyncResultWrapper) {
                String failMessage = asyncResultWrapper.getFailMessage();
                String messageText;
                // A generic labelled message is used when an exception occurred or the server
                // message is null or empty; otherwise the server text is shown, with HTML stripped
                // in either case.
                if (asyncResultWrapper.getException() != null || failMessage == null || failMessage.isEmpty()) {
                    messageText = new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.SIP_SAVING_ERROR));
                } else {
                    messageText = failMessage;
                }
                activity.displayAlertDialog(StringUtil.stripHtml(messageText));
            }
        };

        // Sent under the receipt's GUID; the result comes back through the callback above.
        new AsyncSaveInProgressSave(getReceiptGuid(), claimItemFormWsm, callback, () -> activity).execute();
    }

    //set the activity result if the attachment metadata has been changed
    public void setActivityMetaDataChangedResult() {
        // Acts only when the details service reports a metadata change: it clears the cached
        // updated-receipts entry and sets the metadata-changed result code with an empty intent.
        if (receiptDetailsEditService.isMetaDataChanged()) {
            MemoryUtil.remove(JourneyKeyEnum.UPDATED_RECEIPTS.getKey());
            Intent intent = new Intent();
            activity.setResult(ReceiptMetaDataService.RESULT_RECEIPT_METADATA_CHANGED, intent);
        }
    }

    public boolean isDirty() {
        // Dirty only in the SIP route, and only when the payment method or description changed or
        // a rotation is pending.
        return activity.getInstanceState().isSip() && (receiptDetailsEditService.isPaymentMethodChanged() || receiptDetailsEditService.isDescriptionChanged() || imageRotation > 0);
    }

    public boolean isPaymentMethodChanged() {
        return receiptDetailsEditService.isPaymentMethodChanged();
    }

    public void updatePaymentMethod() {
        receiptDetailsEditService.validateAndSavePaymentMethodNonAsync();
    }

    /**
     * Steps in 90-degree turns. Anticlockwise from 0 goes to 270 and from 90 to 0; clockwise from
     * 270 gives 360, which is passed to the preview and then stored as 0.
     */
    public void rotateImage(boolean anticlockwise) {
        if (anticlockwise) {
            if (imageRotation > 0) {
                imageRotation -= 90;
            } else {
                imageRotation = 270;
            }
        } else {
            imageRotation += 90;
        }

        this.rotatePreviewImage(imageRotation);
        if (imageRotation == 360) {
            imageRotation = 0;
        }
    }

    /**
     * Rotates the full original image by the total angle given, not by one more step, so each call
     * reloads the image and applies the whole rotation.
     */
    private void rotatePreviewImage(int degrees) {
        if (receipt == null) {
            getReceipt();
        }

        if (receipt == null || !receipt.isImage()) {
            return;
        }

        receipt.getFullImage(activity, (bitmap) -> {
            this.setRotationOnImage(receiptImageService.rotateReceiptImage(bitmap, degrees));
        }, false, false, null);
    }

    private void setRotationOnImage(Bitmap bitmap) {
        // Skips the update when no receipt is selected in the coordinator or no bitmap was
        // produced.
        if (activity.getReceiptCoordinatorService().getSelectedReceipt() == null || activity == null || bitmap == null) {
            return;
        }
        // Compresses to JPEG at quality 100, stores those bytes as the receipt's full image, and
        // records the current imageRotation on both the selected receipt and this receipt.
        byte[] bytes = ReceiptUtil.compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100);
        activity.getReceiptCoordinatorService().getSelectedReceipt().rotate(imageRotation);
        receipt.getReceiptDbm().setReceiptFullImage(bytes);
        receipt.setRotation(imageRotation);
    }
}
