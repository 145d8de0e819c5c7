package com.tellatec.WebexpensesUI3;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowActionable;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowButton;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCategory;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDualRadio;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.LinearLayoutWithVisibilityEvent;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncGetMapSnapshot;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncFxRate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimItemDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.SplitDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.enums.IntentKeys;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressEditService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.vision.AutoVisionService;

import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {

    private RoutePathEnum routePathEnum;

	private List<AttendeeDbm> listAttendee;

	private AutoVisionService autoVisionService;

	private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;

    private boolean loadReceiptsPermissionsDenied;

    private SaveInProgressEditService saveInProgressEdit;
	// Page Controls
	private FormListRowEditText editTextAmount;
	private FormListRowEditText editSpendUnits;
	private FormListRowEditText editDescription;
	private FormListRowEditText editExtraDetail;
	private FormListRowEditText editAdditionalDescription;
	private FormListRowAutoComplete editTravelFrom;
	private FormListRowAutoComplete editTravelTo;
	private FormListRowCheckbox checkboxClientApproval;
	private FormListRowActionable buttonAddAttendee;
	private FormListRowActionable buttonAddSplit;
	private FormListRowButton buttonViewMap;
	private FormListRowEditText editTextFxRate;

	private ClaimItemStateService instanceState;

    private final CompanySettingsDao companySettingsDao = new CompanySettingsDao();
    private final AttendeeDbDao attendeeDbDao = new AttendeeDbDao();

    private boolean firstRender = true;

    private MileageService mileage;
    private boolean isReadOnly;
    private boolean boolDateStatus;
    private PerDiemService perDiemService;

    private TravelService travel;

    private List<SplitPm> listSplit;

    private boolean isOpeningSplit;
    private boolean isOpeningAttendee;

    private boolean claimItemLevelReceipt;
    private String receiptId;
    private String receiptPathInAmazonS3;
    private boolean isFromDashboardClaimItem;

    private void setSplit() {
        listSplit = getNonDeleteSplitPmFromDb();
        initiateSplitViewCount();
    }
    private List<SplitPm> getNonDeleteSplitPmFromDb() {
        SplitDao splitDao = new SplitDao();

        // An unsaved item has no pk, so it has no splits and null is returned.
        if (instanceState.hasSelectedClaimItemPk()) {
            return splitDao.getSplitPmNonDelete(instanceState.getSelectedClaimItemPk(), "1");
        } else {
            return null;
        }
    }

	private void setAttendee() {
		setArrayListOfAttendee();
		// No attendees shows an empty field rather than "0".
		if (listAttendee != null && listAttendee.size() > 0) {
			editNoOfAttendees.setText(String.valueOf(listAttendee.size()));
		} else {
			editNoOfAttendees.setText("");
		}
	}
	private void setArrayListOfAttendee() {
		listAttendee = getNonDeleteAttendeeFromDb();
	}

    private ArrayList<AttendeeDbm> getArrayListOfAttendee() {
        // Returns null, not an empty list, when there are no attendees.
        if (listAttendee == null || listAttendee.size() <= 0) {
            return null;
        }

        ArrayList<AttendeeDbm> array = new ArrayList<>();
        for (AttendeeDbm value : listAttendee) {
            if (value != null) {
                // Each attendee is copied into a new AttendeeDbm, so changes to the returned list
                // do not touch listAttendee. Null entries are dropped.
                array.add(new AttendeeDbm(value.getRowId(), value.getName(), value.getJobTitle(), value.getNotes(),
                        value.getClaimItemPk(), value.getType(), value.getAttendeeId(), value.getDeletion()));
            }
        }
        return array;

    }

    private List<SplitPm> getArrayListOfSplit() {
        // Returns null, not an empty list, when there are no splits.
        if (listSplit == null || listSplit.size() <= 0) {
            return null;
        }

        SplitDao splitDao = new SplitDao();
        return splitDao.getArrayListOfSplit(listSplit);

    }
    /**
     * Null for an unsaved item. Only attendees not marked deleted are returned.
     */
    private ArrayList<AttendeeDbm> getNonDeleteAttendeeFromDb() {
        return instanceState.hasSelectedClaimItemPk() ? attendeeDbDao.getArrListOfNonDeleteAttendee(instanceState.getSelectedClaimItemPk(), "1") : null;
    }
    /**
     * Unlike getNonDeleteAttendeeFromDb, this does not filter out deleted attendees.
     */
    private ArrayList<AttendeeDbm> getAttendeeFromDb() {
        return instanceState.hasSelectedClaimItemPk() ? attendeeDbDao.getArrListOfAttendee(instanceState.getSelectedClaimItemPk(), "1") : null;
    }
    private List<ClaimItemDbm> getSplitFromDb() {
        return instanceState.hasSelectedClaimItemPk() ? new ClaimItemDao().getSplitClaimItems(instanceState.getSelectedClaimItemPk(), "1") : null;
    }

    /**
     * A null categoryId leaves the spinner as it is. Returns false in every case.
     */
    private boolean setChangeableStatusOfCategory(String categoryId, ICategoryFilter categoryFilter) {
		if (categoryId != null) {
            setCategorySpinnerWithFilteredCategories(categoryFilter);
			spinnerCategory.setEnabled(true);
			spinnerCategory.setClickable(true);
			editTextAmount.setFocusableInTouchMode(true);
			spinnerCategory.setAdapter(adapterCategorySpinner);
		}
		return false;
	}


	/**
	 * Formats in the default locale's medium style. A null date gives "".
	 */
	protected String dateToDisplayString(Date date) {
		if (date != null) {
			DateFormat dformat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			String dateString = dformat.format(date);
			return dateString;
		}
		return "";
	}



	private void updateDisplay(boolean isCalledFromAutoVision) {

		try {

			// When called from auto vision, the date, mileage and per diem refresh is skipped, and
			// only the amount lock state is recomputed.
			if (!isCalledFromAutoVision) {


				ciDatePicker.setDate(getExpenseDate());

				mileage.fetchMileageRates(getSelectedCategoryId(), instanceState.getSelectedClaimPk(),  ExpClaimItemsAddEditActivity.this,
						getExpenseDate());
				// The mileage amount is recomputed from the units with the card-source and
				// negative-category state.
				mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
				// Per diem follows the new date only for a per diem category.
				if(perDiemService.isPerDiemCategory(getSelectedCategoryId(), false))
					perDiemService.expenseDateChanged(getExpenseDate());

			}

			updateAmountEnabledState();

		} catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit update display error");
		}

		// For a new item the FX rate is always reloaded. For a saved item it is reloaded unless
		// boolDateStatus is set, and the flag is cleared right after, so it skips only this one
		// call.
		if ((instanceState.hasSelectedClaimItemPk() && !boolDateStatus) || !instanceState.hasSelectedClaimItemPk()) {
			callFxRate();
		}
		boolDateStatus = false;
	}

	private void callFxRate() {
		// The FX row is looked up again each time, so this works even before the field has been
		// assigned elsewhere.
		editTextFxRate = (FormListRowEditText) findViewById(R.id.edit_fxrate);

		// A hidden FX row means no rate is needed, so no request is made.
		if (editTextFxRate.getVisibility() == View.VISIBLE) {
			LoadAsyncFxRate loadAsyncFxRate = new LoadAsyncFxRate(
					spinnerCurrency.getSelectedItemPosition(),
					getWindow(), () -> ExpClaimItemsAddEditActivity.this, ExpClaimItemsAddEditActivity.this::getApplicationContext);
			loadAsyncFxRate.execute();
		}
	}

	private void setReceiptsView(ClaimItemDbm claimItemDbm) {

		claimItemLevelReceipt = companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel();

		if (claimItemLevelReceipt) {
			setReceiptsAttachmentOfClaimItem(claimItemDbm);
		}
	}

	private void setReceiptsAttachmentOfClaimItem(ClaimItemDbm claimItemDbmInEdit) {

        if (claimItemDbmInEdit != null && claimItemDbmInEdit.getRowId() != null) {

            // Receipts are loaded only if the item's receipts flag is "1" (case-insensitive), its
            // attachment flag is true, or the intent carries a matched card receipt pk.
            if (("1").equalsIgnoreCase(claimItemDbmInEdit.getReceipts())
                    || (claimItemDbmInEdit.getHasAttachment() != null && claimItemDbmInEdit.getHasAttachment())
                    || IntentKeys.CC_MATCHED_RECEIPT_PK.hasValue(this.getIntent())) {

                ReceiptDbDao receiptDbDao = new ReceiptDbDao();
                List<ReceiptDbm> receiptListOfClaimItem = receiptDbDao.getReceipts("claimitempk",
                        instanceState.getSelectedClaimItemPk(), null, null, null, null, null, null);

                // The matched card receipt is added first, before the item's stored receipts,
                // whether or not any stored receipts exist.
                receiptCoordinatorService.addCcMatchedReceipt(this.getIntent(), this.routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM);
                if (receiptListOfClaimItem != null && receiptListOfClaimItem.size() > 0) {
                    receiptCoordinatorService.addAllReceipt(receiptListOfClaimItem, this.routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM);
                } else {
                    // With no local receipts, the company id from settings is used, falling back
                    // to the claim owner id.
                    String companyPk = null;

                    if (companySettingsDao.getCompanyId() != null) {
                        companyPk = companySettingsDao.getCompanyId();
                    } else if (instanceState.hasClaimDbm() && instanceState.getClaimDbm().getOwnerId() != null) {
                        companyPk = instanceState.getClaimDbm().getOwnerId();
                    }

                    String claimItemId = claimItemDbmInEdit.getClaimItemId();
                    Log.d("Claim Item Edit", "\nOw: " + companyPk + "\nClaimId: " + claimItemId);


                    String receiptsPath = null;
                    if (companyPk != null && claimItemId != null) {
                        // For a company pk P and item id I, the path is "P/CI/I/". If either part
                        // is null, the path stays null.
                        receiptsPath = companyPk + "/CI/" + claimItemId + "/";

                    }

                    // The path is kept so that FetchReceiptsPermissionsGranted can run the same
                    // fetch after a later storage grant.
                    receiptPathInAmazonS3 = receiptsPath;
                    if (PermissionsUtil.canWriteClaimItemReceiptsToLocalStorage(this, getApplicationContext())) {
                        LoadFetchApprovalsReceiptsFromAmazonS3 receiptsFromAmazonS3 = new LoadFetchApprovalsReceiptsFromAmazonS3(receiptsPath);
                        receiptsFromAmazonS3.execute();
                    }

                }
            }
        }
    }

    /**
     * Uses the path stored by setReceiptsAttachmentOfClaimItem, which may be null.
     */
    private void FetchReceiptsPermissionsGranted() {
        LoadFetchApprovalsReceiptsFromAmazonS3 receiptsFromAmazonS3 = new LoadFetchApprovalsReceiptsFromAmazonS3(receiptPathInAmazonS3);
        receiptsFromAmazonS3.execute();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 20: storage permission for loading claim item receipts, 24: storage permission for the receipt full view
        if (requestCode == 20 ||
                requestCode == 24) {

            if(grantResults != null){
                // Every result must be granted. An empty grantResults array counts as all granted,
                // because the loop never runs.
                boolean isAllPermissionsGranted = true;
                for (int code :
                        grantResults) {
                    if(code!= PackageManager.PERMISSION_GRANTED){
                        isAllPermissionsGranted = false;
                        break;
                    }
                }
                if(isAllPermissionsGranted){
                    // A grant for code 24 opens the full view. It also retries the receipt fetch
                    // if an earlier code 20 request was denied.
                    if(requestCode == 24)
                        receiptCoordinatorService.showReceiptFullViewModal();

                    if (loadReceiptsPermissionsDenied || requestCode == 20) {
                        loadReceiptsPermissionsDenied = false;
                        FetchReceiptsPermissionsGranted();
                    }
                } else{
                    // A denial for code 24 is ignored. Only code 20 records the denial and tells
                    // the user.
                    if (requestCode == 20) {
                        loadReceiptsPermissionsDenied = true;

                        String message = new CustomLabelService().applyLabels(SubApp.getApp().getString(R.string.exp_ci_receipt_permission_denied_message));
                        AlertDialogUtil.showDialog(ExpClaimItemsAddEditActivity.this, message, null);
                    }
                }
            }
        }

    }

    /**
     * Ask activity to save instance upon kill keeping original data.
     *
     * @param savedInstanceState Current state of activity elements.
     */
    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState) {

        // A failure part way through is logged, and the keys already put are still saved.
        try {
            super.onSaveInstanceState(savedInstanceState);

            savedInstanceState.putString("date", ciDatePicker.getDateText());
            savedInstanceState.putString("amount", editTextAmount.getText());
            savedInstanceState.putString("fxrate", editTextFxRate.getText());
            savedInstanceState.putString("mileageunits", editMileageunits.getText());
            savedInstanceState.putString("description", editDescription.getText());
            savedInstanceState.putString("extraDetail", editExtraDetail.getText());
            savedInstanceState.putString("additionalDescription", editAdditionalDescription.getText());

            if (editNoOfAttendees.getText() != null) {
                savedInstanceState.putString("noOfAttendees", editNoOfAttendees.getText());
            }

            if (editSpendUnits.getText() != null) {
                savedInstanceState.putString("noOfSpendUnits", editSpendUnits.getText());
            }

            if (MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("currencyid", MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()));
            }

            // Stored even when receiptId is null.
            savedInstanceState.putString("receipts", receiptId);

            if (getSelectedCategoryId() != null) {
                savedInstanceState.putString("categoryid", getSelectedCategoryId());
            }

            // A hidden or unresolved spinner is saved as "", not left out, so each of these four
            // keys is always present when the method completes.
            if (spinnerClient.getVisibility() == View.VISIBLE && MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("clientid", MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()));
            } else {
                savedInstanceState.putString("clientid", "");
            }

            if (spinnerSubclient.getVisibility() == View.VISIBLE && MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("subclientid", MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()));
            } else {
                savedInstanceState.putString("subclientid", "");
            }

            if (spinnerVendor.getVisibility() == View.VISIBLE && MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("vendorid", MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()));
            } else {
                savedInstanceState.putString("vendorid", "");
            }

            if (spinnerSubVendor.getVisibility() == View.VISIBLE && MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()) != null) {
                savedInstanceState.putString("subVendorid", MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()));
            } else {
                savedInstanceState.putString("subVendorid", "");
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit save instance state error");
        }

    }

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
        // The opening flags are reset on every return to the screen, before master data is parsed.
        isOpeningSplit = false;
        isOpeningAttendee = false;
        instanceState.setOpeningReceipts(false);
        try {
			// A missing master data file is only printed, and the resume continues.
			parseLocalMasterData();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		super.onResume();

	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus change, when the views have been laid out.
        if (firstRender) {
            firstRender = false;
            travel.setViaViewHightBasedOnChildren();
        }
    }

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so the snapshot task does not outlive the activity.
		cancelAsyncTasks();
		super.onDestroy();
	}

	private void cancelAsyncTasks(){
		if(asyncGetMapSnapshot != null) {
			asyncGetMapSnapshot.cancel(true);
		}
	}

    /**
     * The Activity has detected the user's press of the back key.
     */
    @Override
    public void onBackPressed() {
        if (handleBackPressOnNavigationDrawer()) {

            // A read-only screen never prompts to save. In auto vision mode, back is consumed here
            // and does nothing.
            if(getIntent() != null &&  getIntent().getStringExtra("readOnly")!= null){
                if(!instanceState.isAcr())
                    super.onBackPressed();
               return;
            }


            // Unsaved edits on an editable item, or any item opened from the dashboard, go through
            // the leave-without-save path instead of closing directly.
            if ((isDirty() && !isReadOnly) || isFromDashboardClaimItem) {
                handleLeavingScreenNoSave(null);
            } else {
                saveInProgressEdit.setActivityMetaDataChangedResult();

                // In auto vision mode with a registered back target, navigation is handed to
                // autoVisionService instead of the default back.
                if(instanceState.isAcr() && AutoVisionService.getOnBackActivityClass() != null) {
                    if(instanceState.isAcr())
                        autoVisionService.onBackPressed();
                } else {

                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean isCreditCardSource() {
        // A null source, or exactly "WEB", "SMS" or "OFF" (case-sensitive), is not card-sourced.
        // Any other source counts as a card source.
        return instanceState.hasClaimItemDbm() && instanceState.getClaimItemDbmInEdit().getSource() != null &&
                !instanceState.getClaimItemDbmInEdit().getSource().equals("WEB") &&
                !instanceState.getClaimItemDbmInEdit().getSource().equals("SMS") &&
                !instanceState.getClaimItemDbmInEdit().getSource().equals("OFF");
    }

    private void updateAmountEnabledState() {
        String categoryId = getSelectedCategoryId();

        // The amount is locked when mileage or per diem computes it for the chosen category, when
        // the screen is read-only, or when the item comes from a card.
        if ((mileage.isMileageEnabled() && (categoryId != null && mileage.isMileageCategory(categoryId))) ||
                (perDiemService.isPerDiemEnabled() && (categoryId != null &&
                        perDiemService.isPerDiemCategory(categoryId, false))) || isReadOnly
                || isCreditCardSource()) {
            editTextAmount.setEnabled(false);
        } else {
            editTextAmount.setEnabled(true);
            editTextAmount.setFocusableInTouchMode(true);
        }
    }

    private void disableFieldsForCreditCard(){
        ciDatePicker.setEnabled(false);
        editTextAmount.setEnabled(false);
        spinnerCurrency.setEnabled(false);

        // The description is locked for card items only when the company enables saving the card
        // description.
        if(MasterData.company.getCcDescriptionSaveEnabled()){
            editDescription.setEnabled(false);
		}
	}


	/**
	 * Only the date picker stays enabled. The attendee and split buttons end up hidden.
	 */
	private void allowDateEdit(){

		editTextAmount.setEnabled(false);
		editMileageunits.setEnabled(false);
		editDescription.setEnabled(false);

		spinnerCategory.setEnabled(false);
		spinnerCurrency.setEnabled(false);

		spinnerClient.setEnabled(false);
		checkboxClientApproval.setEnabled(false);
		spinnerSubclient.setEnabled(false);

		spinnerClientApprovers.setEnabled(false);
		spinnerClientAccountsClerk.setEnabled(false);

		spinnerVendor.setEnabled(false);
		spinnerSubVendor.setEnabled(false);
		spinnerCountry.setEnabled(false);

		vatLayout.setEnabled(false);
		spinnerVatRate.setEnabled(false);

		editSpendUnits.setEnabled(false);

		ciDatePicker.setEnabled(true);

		vatRadio.setEnabled(false);
		textVatAmount.setEnabled(false);

		buttonAddSplit.setLabelText("View Split(s)");
		buttonAddAttendee.setVisibility(View.VISIBLE);
		buttonAddAttendee.setLabelText("View Attendee(s)");
		buttonAddAttendee.setText("");
		spinnerMileageRate.setEnabled(false);

		linearLayoutTravel.setEnabled(false);
		buttonViewMap.setVisibility(View.GONE);
		editTravelFrom.setEnabled(false);
		editTravelTo.setEnabled(false);
		travelReturn.setEnabled(false);
		editExtraDetail.setEnabled(false);
		editAdditionalDescription.setEnabled(false);


		buttonAddAttendee.setVisibility(View.GONE);
		buttonAddSplit.setVisibility(View.GONE);
	}

    private LinearLayoutWithVisibilityEvent linearLayoutTravel;
    private LinearLayout vatLayout;

    private AsyncGetMapSnapshot asyncGetMapSnapshot;
    private FormListRowSpinner spinnerVendor, spinnerVatRate;
    private FormListRowSpinner spinnerSubVendor;
    private FormListRowSpinner spinnerMileageRate;
    private FormListRowSpinner spinnerCurrency;
    private CategorySpinnerAdapter adapterCategorySpinner;
    private FormListRowCategory spinnerCategory;
    private FormListRowSpinner spinnerClient;
    private FormListRowSpinner spinnerClientApprovers;
    private FormListRowSpinner spinnerClientAccountsClerk;
    private FormListRowSpinner spinnerSubclient;
    private FormListRowDatePicker ciDatePicker;
    private FormListRowEditText editMileageunits;
    private FormListRowEditText editNoOfAttendees;
    private FormListRowEditText textVatAmount;
    private FormListRowSpinner spinnerCountry;

    private FormListRowDualRadio vatRadio;
    private FormListRowCheckbox travelReturn;


}
