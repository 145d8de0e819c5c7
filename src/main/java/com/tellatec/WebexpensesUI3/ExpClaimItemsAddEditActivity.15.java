package com.tellatec.WebexpensesUI3;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.LinearLayoutWithVisibilityEvent;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncDeleteAllLocalReceipts;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncFxRate;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Client;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.models.Vendor;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemConverterService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.SaveInProgressEditService;
import com.tellatec.WebexpensesUI3.rewrite.service.SplitClaimItemConverterService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {

    // other
    private String dataLostAlertMessage;
    private String dataLostAndNewReceiptsAlertMessage;
    private FormListRowDatePicker ciDatePicker;
    private boolean isReadOnly;

    // main
    private FormListRowSpinner spinnerCurrency;
    private FormListRowEditText editTextAmount;
    private FormListRowEditText textVatAmount;
    private LinearLayout linearLayoutVatrateView;
    private FormListRowEditText editTextFxRate;
    private int intSpinnerCurrency;
    private boolean boolSpinnerCurrencyStatus;
    private ArrayAdapter<String> adapterCurrency;

    // main > per diem
    private MileageService mileage;
    private PerDiemService perDiemService;
    private LinearLayout linearLayoutPerDiemV2;
    private FormListRowSpinner spinnerCountryVisited;
    private FormListRowSpinner spinnerCountry;
    private FormListRowEditText editTextPerDiemUnits;
    private FormListRowSpinner spinnerPerDiemRate;

    // main > per diem v3
    private LinearLayout perdiemv3Layout;
    private FormListRowDatePicker perDiemV3Start;
    private FormListRowDatePicker perDiemV3End;
    private FormListRowEditText perDiemV3Breakfast;
    private FormListRowEditText perDiemV3Lunch;
    private FormListRowEditText perDiemV3Dinner;

    // main > per diem v1
    private LinearLayoutWithVisibilityEvent linearLayoutPerDiemV1;
    private ClaimItemStateService instanceState;
    private boolean wantClientApproverSpinnerRefresh;
    private boolean wantClientAccountsSpinnerRefresh;

    // vendor, client and travel
    public CO2Service co2Service;
    private FormListRowSpinner spinnerVendor;
    private FormListRowSpinner spinnerSubVendor;
    private FormListRowSpinner spinnerClient;
    private FormListRowSpinner spinnerSubclient;
    private FormListRowAutoComplete editTravelFrom;
    private FormListRowAutoComplete editTravelTo;
    private LinearLayoutWithVisibilityEvent linearLayoutTravel;
    private TravelService travel;

    // mileage
    private LinearLayoutWithVisibilityEvent linearLayoutMileageUnitsView;
    private FormListRowEditText editMileageunits;
    private FormListRowSpinner spinnerMileageRate;
    private FormListRowSpinner spinnerMileageOffsetType;

    // attendees and split items
    private List<AttendeeDbm> listAttendee;
    private List<SplitPm> listSplit;

    // save in progress
    private SaveInProgressEditService saveInProgressEdit;
    private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;
    private boolean loading;

    @Override
    public void perDiemSpinnerAdapterRefresh() {
        // A null filtered list leaves the current adapter in place. An empty list installs the
        // adapter but disables the spinner.
        if (perDiemService.getPerDiemRatesFiltered() != null) {
            ArrayAdapter adapter = new ArrayAdapter(ExpClaimItemsAddEditActivity.this,
                    R.layout.list_item, perDiemService.getPerDiemRatesFiltered());
            spinnerPerDiemRate.setAdapter(adapter);
            spinnerPerDiemRate.setEnabled(adapter.getCount() > 0);
        }
    }

    @Override
    public void reloadFxRate(String newPositionCurrenciesIdName) {
        // A null or empty id does nothing. An id missing from the currency adapter gives position
        // -1 from ArrayAdapter.getPosition.
        if (newPositionCurrenciesIdName == null || newPositionCurrenciesIdName.isEmpty()) return;
        int result = adapterCurrency.getPosition(MasterData.getCurrenciesNameId().get(newPositionCurrenciesIdName));
        // The rate is only fetched while the FX rate field is shown.
        if (editTextFxRate.getVisibility() == View.VISIBLE) {
            new LoadAsyncFxRate(result, getWindow(), ()->{ return this; }, this::getApplicationContext).execute();
        }
    }

    @Override
    public void clearFxRate() {
        // Resets the field to the text "0.00" rather than clearing it.
        editTextFxRate.setText("0.00");
    }

    @Override
    public void onUpdatePerDiemAmount(String amount) {
        // The amount is always written, even while loading. VAT is recalculated only after
        // loading, with the VAT row visible and isVatAmountChecked() false.
        editTextAmount.setText(amount);
        if(!loading){
            if(linearLayoutVatrateView.getVisibility() == View.VISIBLE && !isVatAmountChecked()) {
                textVatAmount.setText(calculateVatAmount(amount));
            }
        }
    }

    @Override
    public FormListRowEditText getPerDiemUnitsEditText() {
        return editTextPerDiemUnits;
    }

    @Override
    public FormListRowSpinner getPerDiemRateSpinner() {
        return spinnerPerDiemRate;
    }

    @Override
    public FormListRowSpinner getPerDiemCountryVisitedSpinner() {
        return spinnerCountryVisited;
    }

    /**
     * Any failure reading the date is logged and gives null, so callers must handle a null date.
     */
    @Override
    public Date getExpenseDate() {
        try {
            return ciDatePicker.getDate();
        } catch (Throwable e) {
            ErrorLogger.log(e, "Claim items add / edit set detail date parse error");
        }
        return null;
    }

    /**
     * Returns -1 when the selected position has no id or the id is not a valid long.
     */
    @Override
    public long getCountryVisitedId() {
        long perDiemCountryVisitedId;
        try {
            perDiemCountryVisitedId = Long.parseLong(MasterDataSecondaryCache.getCountryNameId(spinnerCountryVisited.getSelectedItemPosition()));
        } catch (Exception e) {
            perDiemCountryVisitedId = -1;
        }
        return perDiemCountryVisitedId;
    }

    private void setOnPerDiemRateSelection() {
        spinnerPerDiemRate.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                perDiemService.rateSelectionChanged(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Clearing the selection reports -1 as the rate id.
                perDiemService.rateSelectionChanged(-1);
            }
        });
    }

    /**
     * Only per diem V2 or V3 uses the country-visited spinner.
     */
    private void loadSpinnerCountryVisited() {
        if (!perDiemService.isPerDiemEnabled()) {
            return;
        }
        if (!perDiemService.isPerDiemV2() && !perDiemService.isPerDiemV3()) {
            return;
        }
        if (MasterData.getCountryNames() != null) {
            ArrayAdapter adapter = new ArrayAdapter(ExpClaimItemsAddEditActivity.this,
                    R.layout.list_item, MasterData.getCountryNames());
            // An empty or missing country list disables the spinner and tints its background. No
            // adapter is set.
            if (adapter.getCount() > 0) {
                spinnerCountryVisited.setAdapter(adapter);
            } else {
                spinnerCountryVisited.setEnabled(false);
                spinnerCountryVisited.setBackgroundColor(Color.parseColor("#ebfdff"));
            }
        } else {
            spinnerCountryVisited.setEnabled(false);
            spinnerCountryVisited.setBackgroundColor(Color.parseColor("#ebfdff"));
        }
    }

    /**
     * Choices come straight from the OffsetMileageTypes enum, in declaration order.
     */
    private void loadSpinnerOffsetMileageType() {
        ArrayAdapter adapter = new ArrayAdapter(ExpClaimItemsAddEditActivity.this,
                R.layout.list_item, OffsetMileageTypes.values());
        spinnerMileageOffsetType.setAdapter(adapter);
        // Read-only forms get a disabled spinner and no listener, so the amount is never
        // recalculated from here.
        if (isReadOnly) {
            spinnerMileageOffsetType.setEnabled(false);
        } else {
            spinnerMileageOffsetType.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Any selection change recalculates the mileage amount from the current units,
                    // category, card source and sign.
                    mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // Clearing the selection recalculates in the same way.
                    mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
                }
            });
        }
    }

    /**
     * The listener is attached only for per diem V2 or V3, matching loadSpinnerCountryVisited.
     */
    private void setOnCountryVisitedSelection() {
        if (!perDiemService.isPerDiemEnabled()) {
            return;
        }
        if (!perDiemService.isPerDiemV2() && !perDiemService.isPerDiemV3()) {
            return;
        }
        spinnerCountryVisited.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    perDiemService.countryVisitedSelectionChanged(Long.parseLong(MasterDataSecondaryCache.getCountryNameId(position)));
                } catch (Exception e) {
                    // A position without a parseable country id is reported as -1.
                    perDiemService.countryVisitedSelectionChanged(-1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                perDiemService.countryVisitedSelectionChanged(-1);
            }
        });
    }

    @Override
    public void onCalculateV3Result(PerDiemFormWsm perDiemFormModel) {//result from per diem V3 calculation
        perDiemService.onCalculateV3Result(perDiemFormModel);
    }

    public LinearLayout getLinearLayoutPerDiemV1() {
        return linearLayoutPerDiemV1;
    }

    public LinearLayout getLinearLayoutPerDiemV2() {
        return linearLayoutPerDiemV2;
    }

    public FormListRowSpinner getSpinnerCountry() {
        return spinnerCountry;
    }

    public LinearLayout getLinearLayoutVatrateView() {
        return linearLayoutVatrateView;
    }

    public FormListRowEditText getEditTextFxRate() {
        return editTextFxRate;
    }

    public FormListRowSpinner getSpinnerCurrency() {
        return spinnerCurrency;
    }


    public LinearLayout getPerdiemV3Layout() {
        return perdiemv3Layout;
    }

    public FormListRowSpinner getSpinnerPerDiemRate() {
        return spinnerPerDiemRate;
    }

    public FormListRowDatePicker getPerDiemV3StartDateTime() {
        return perDiemV3Start;
    }

    public FormListRowDatePicker getPerDiemV3EndDateTime() {
        return perDiemV3End;
    }

    public FormListRowEditText getPerDiemV3Breakfast() {
        return perDiemV3Breakfast;
    }

    public FormListRowEditText getPerDiemV3Lunch() {
        return perDiemV3Lunch;
    }

    public FormListRowEditText getPerDiemV3Dinner() {
        return perDiemV3Dinner;
    }

    public ArrayAdapter<String> getAdapterCurrency() {
        return adapterCurrency;
    }

    private boolean boolFromCategorySet;

    public boolean isBoolFromCategorySet() {
        return boolFromCategorySet;
    }

    public void setBoolFromCategorySet(boolean boolFromCategorySet) {
        this.boolFromCategorySet = boolFromCategorySet;
    }

    /**
     * Request code 5 identifies this result when the claims list returns.
     */
    public void getClaimHeaderDetailsForClaimItem() {
        Intent i = new Intent(getApplicationContext(), ExpClaimsListActivity.class);
        i.putExtra("isClaimantJourney", instanceState.isClaimantJourney());
        startActivityForResult(i, 5);
    }

    private void handleLeavingScreenNoSave(MenuNavigationToken token) {
        // Read-only forms and forms with no changes leave at once without a prompt.
        if (isDirty() && !isReadOnly) {
            AlertDialog.Builder alert = AlertDialogUtil.build(this);

            // find if there are any receipts we need to delete prior
            List localReceipts = new ArrayList<>();
            for (Receipt receipt : receiptCoordinatorService.getAttachedReceipts()) {
                // Only receipts with a stored row and a row id but no guid are collected. Ones
                // without a receipt record, with a guid, or without a row id are left alone.
                if (receipt.getReceiptDbm() == null || receipt.getReceiptDbm().getGuid() != null || receipt.getReceiptDbm().getRowId() == null) continue;
                localReceipts.add(receipt.getReceiptDbm());
            }
            boolean thereAreLocalReceipts = !localReceipts.isEmpty();

            String alertMessage = dataLostAlertMessage;
            // Save-in-progress edits, and ACR items with no selected claim item pk, always get the
            // relabelled data-loss message. The new-receipts message is used only when neither
            // applies and local receipts exist.
            if (instanceState.isSip() || (instanceState.isAcr() && !instanceState.hasSelectedClaimItemPk())) {
                // manually create message for relabel
                alertMessage = new CustomLabelService().applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.data_loss_sip_edit));
            } else if (thereAreLocalReceipts) {
                alertMessage = dataLostAndNewReceiptsAlertMessage;
            }

            alert.setMessage(alertMessage);
            alert.setPositiveButton("OK", (dialog, which) -> {
                if (thereAreLocalReceipts) {
                    // Exiting runs in the completion callback, so navigation waits until all
                    // collected local receipts have been deleted.
                    new AsyncDeleteAllLocalReceipts(() -> this, localReceipts.size(), localReceipts, () -> {
                        exitAfterWarningAlreadyShown(instanceState.isClaimantJourney(), this, token);
                    }).execute();
                } else {
                    exitAfterWarningAlreadyShown(instanceState.isClaimantJourney(), this, token);
                }
            });
            // Cancelling only closes the dialog. The user stays on the form and nothing is
            // deleted.
            alert.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            alert.create().show();
        } else {
            exitAfterWarningAlreadyShown(instanceState.isClaimantJourney(), this, token);
        }
    }

    private void exitAfterWarningAlreadyShown(Boolean isClaimantJourney, BaseActivity baseActivity, MenuNavigationToken token) {
        // In both journeys a pending navigation token takes priority over the default exit.
        if (isClaimantJourney) {
            MemoryUtil.clearMemory();
            if (token != null) {
                token.resumeNavigation();
            } else if (!instanceState.isClaimAttached()) {
                BackUtil.backToHome(baseActivity);
            } else {
                Intent i = new Intent(ExpClaimItemsAddEditActivity.this.getApplicationContext(), ExpClaimClaimItemsListActivity.class);
                i.putExtra("strSelectedClaimPk", instanceState.getSelectedClaimPk());
                startActivity(i);
                finish();
            }
        } else {
            // The result is set before finishing or resuming, so the caller sees it whichever way
            // the screen closes.
            saveInProgressEdit.setActivityMetaDataChangedResult();
            if (token != null) {
                token.resumeNavigation();
            } else {
                finish();
            }
        }
    }

    public ClaimItemFormWsm getClaimItemFromForm() {
        Long claimPkId = getClaimId();

        ClaimItemDbm claimItem = getClaimItem();

        // Attendees and split items are updated before conversion, so the form model is built from
        // the lists as they stand after those updates.
        updateAttendees();
        updateSplitClaimItems();

        ClaimItemFormWsm result = ClaimItemConverterService.convertDbmToForm(claimPkId, claimItem, listAttendee, listSplit);
        return result;
    }

    /**
     * Takes in a model that was converted from save in progress or a section
     * and fills the UI
     */
    public void applyClaimItemToForm(ClaimItemFormWsm claimItemFormModel) {
        // A null model leaves the form untouched.
        if (claimItemFormModel == null) return;
        try {
            ClaimItemDbm dbm = ClaimItemConverterService.convertFormToDbm(claimItemFormModel);

            if (!instanceState.isSip()) {
                // Save-in-progress models keep their date as given. Only other models get today's
                // date filled in when it is missing.
                setDefaultExpenseDate(dbm);
            }

            // Both refresh flags are set before setDetails, so they are already true while details
            // are applied.
            setClientApprovalSpinnerRefresh(true);

            // this will set the detail as well
            setDetails(dbm, true);

            if (instanceState.isSip()) {
                // if it is a new item, update subclient based on client selected in form
                if (dbm.getClaimItemId() == null) {
                    setSubClient(spinnerClient.getSelectedItemPosition());
                }

                // set listeners again
                setOnClientSelection();
                setOnVendorSelection();
            }

            // This sets intSpinnerCurrency to 0 and the status to true. The save-in-progress reset
            // below must come after it, or those values win.
            applyCurrencyAndFxRate(dbm);

            // reset the currency spinner state for save in progress
            if (instanceState.isSip()) {
                intSpinnerCurrency = 1;
                boolSpinnerCurrencyStatus = false;
            }

            replaceAttendees(dbm.getAttendees());

            // Each split is converted against the parent amount, so the amount must be parsed
            // before the splits are built.
            replaceSplitItems(dbm.getSplitItems(), ConversionUtil.toDouble(dbm.getAmount()));

            // clear and reset the travel fields
            co2Service.setTravelFrom("");
            co2Service.setTravelTo("");
            co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit applying save in progress to form error");
            finish();
        }
    }

    private void setDefaultExpenseDate(ClaimItemDbm dbm) {
        // a missing expense date defaults to today
        if (dbm.getExpenseDate() == null) {
            try {
                // Locale.US keeps the English month abbreviation whatever the device locale. The
                // digits 00:00:00 are not pattern letters, so they come out literally as a
                // midnight time.
                dbm.setExpenseDate(new SimpleDateFormat("MMM dd, yyyy 00:00:00", Locale.US).format(new java.util.Date()));
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit default expense date to today date error");
            }
        }
    }

    /**
     * Approver and accounts refresh flags always change together.
     */
    private void setClientApprovalSpinnerRefresh(boolean boolNewVal) {
        wantClientApproverSpinnerRefresh = boolNewVal;
        wantClientAccountsSpinnerRefresh = boolNewVal;
    }

    private void applyCurrencyAndFxRate(ClaimItemDbm dbm) {
        // These values are set before the edit-mode currency and FX rate are applied.
        intSpinnerCurrency = 0;
        boolSpinnerCurrencyStatus = true;
        setCurrencyAndFxRateInEditClaimItem(dbm);
    }

    /**
     * The existing list instance is reused and cleared in place. Attendees must not be null.
     */
    private void replaceAttendees(List<AttendeeDbm> attendees) {
        if (listAttendee == null) {
            listAttendee = new ArrayList<>();
        } else {
            listAttendee.clear();
        }

        listAttendee.addAll(attendees);
        initiateAttendeeView();
    }

    /**
     * Reuses and clears the existing split list. The incoming list must not be null.
     */
    private void replaceSplitItems(List<ClaimItemDbm> newSplitClaimItems, Double parentAmount) {
        if (listSplit == null) {
            listSplit = new ArrayList<>();
        } else {
            listSplit.clear();
        }

        // parent amount used for splits
        for (ClaimItemDbm dbm : newSplitClaimItems) {
            listSplit.add(SplitClaimItemConverterService.convertDbmToPm(dbm, parentAmount));
        }
        initiateSplitViewCount();
    }

    public Client getSelectedClient() {
        // Treats the spinner position as an index into MasterData.getClients(). Gives null when
        // nothing is selected or the cache holds no id for that position.
        return spinnerClient.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()) != null ? (Client) MasterData.getClients().get(spinnerClient.getSelectedItemPosition()) : null;
    }

    public Client getSelectedSubClient() {
        Client client = getSelectedClient();
        // Gives null when there is no client, the client has no subclients, or no subclient is
        // selected.
        if (client == null || client.getSubClients() == null || client.getSubClients().size() <= 0 || spinnerSubclient.getSelectedItemPosition() < 0) {
            return null;
        }
        return (Client) client.getSubClients().get(spinnerSubclient.getSelectedItemPosition());
    }

    public Vendor getSelectedVendor() {
        return spinnerVendor.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()) != null ? (Vendor) MasterData.getVendors().get(spinnerVendor.getSelectedItemPosition()) : null;
    }

    public Vendor getSelectedSubVendor() {
        Vendor vendor = getSelectedVendor();
        // Gives null when there is no vendor, the vendor has no subvendors, or either spinner has
        // no selection.
        if (vendor == null || vendor.getSubVendors() == null || vendor.getSubVendors().size() <= 0 || spinnerVendor.getSelectedItemPosition() < 0 || spinnerSubVendor.getSelectedItemPosition() < 0 || vendor.getSubVendors().size() <= 0) {
            return null;
        }
        return (Vendor) vendor.getSubVendors().get(spinnerSubVendor.getSelectedItemPosition());
    }

    public boolean isAmountViewVisible() {
        return editTextAmount.getVisibility() == View.VISIBLE;
    }

    public boolean isMileageUnitsVisible() {
        return linearLayoutMileageUnitsView.getVisibility() == View.VISIBLE;
    }

    public boolean isMileageRateSpinnerVisible() {
        return spinnerMileageRate.getVisibility() == View.VISIBLE;
    }

    public String getAmountText() {
        return editTextAmount.getText();
    }

    public String getMileageUnitsText() {
        // Gives null, not empty text, while the mileage units row is hidden.
        if (isMileageUnitsVisible()) return editMileageunits.getText();
        return null;
    }

    public TravelService getTravel() {
        return travel;
    }

    public MileageService getMileage() {
        return mileage;
    }

    public boolean isTravelVisible() {
        return linearLayoutTravel.getVisibility() == View.VISIBLE;
    }

    public FormListRowSpinner getSpinnerMileageRate() {
        return spinnerMileageRate;
    }
}
