package com.tellatec.WebexpensesUI3;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.tellatec.WebexpensesUI3.customControls.FormListRowActionable;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowButton;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCategory;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.LinearLayoutWithVisibilityEvent;
import com.tellatec.WebexpensesUI3.customListAdapter.ViaListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.CategoryDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.DestinationStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListMileageRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListPerDiemRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Screen for adding or editing a claim item; it hands its form rows to the mileage, travel, per
 * diem and CO2 code through the interfaces it implements.
 */
public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {

    private String strCategoryId;
    private LinearLayoutWithVisibilityEvent linearLayoutTravel;
    private ListView listViewTravelVia;
    private boolean initialState;
    private FormListRowEditText perDiemV3Lunch;
    private FormListRowSpinner spinnerCountry;
    private FormListRowSpinner spinnerCurrency;
    private FormListRowAutoComplete editTravelFrom;
    private FormListRowAutoComplete editTravelTo;
    private TextWatcher travelTextChangedListener;
    private FormListRowSpinner spinnerMileageRate;
    private FormListRowEditText editMileageunits;
    private FormListRowEditText editAdditionalDescription;
    private FormListRowEditText editTextAmount;
    private FormListRowCategory spinnerCategory;
    private FormListRowSpinner spinnerPerDiemRate;
    private FormListRowEditText editTextPerDiemUnits;
    private FormListRowSpinner spinnerCountryVisited;
    private FormListRowSpinner spinnerClient;
    private FormListRowCheckbox checkboxClientApproval;
    private FormListRowSpinner spinnerSubclient;
    private FormListRowSpinner spinnerClientApprovers;
    private FormListRowSpinner spinnerClientAccountsClerk;
    private FormListRowDatePicker ciDatePicker;
    private FormListRowEditText perDiemV3Dinner;
    private FormListRowEditText perDiemV3Breakfast;
    private FormListRowDatePicker perDiemV3Start;
    private FormListRowDatePicker perDiemV3End;
    private FormListRowEditText editExtraDetail;
    // button ui group
    private FormListRowActionable buttonAddSplit;
    private FormListRowActionable buttonAddAttendee;
    private FormListRowButton buttonViewMap;
    private FormListRowCheckbox travelReturn;
    private CompoundButton.OnCheckedChangeListener travelReturnCheckedListener;

    private TravelService travel;
    private FormListRowSpinner spinnerVendor;
    private FormListRowSpinner spinnerSubVendor;

    private View.OnClickListener showMapClickListener;
    private PerDiemService perDiemService;
    private FormListRowButton perDiemV3CalculateButton;
    private Double bingMapsMileageUnits;
    private boolean isMileageInputsEnabled;
    private HashMap<String, String> hashMapCategoryTravelAndMileage;
    private String travelDetails;
    public CO2Service co2Service;
    private MileageService mileage;
    private FormListRowEditText editSpendUnits;
    private FormListRowEditText editDescription;

    // CO2 fields
    private FormListRowSpinner spinnerCo2Vehicle;
    private FormListRowEditText editCo2Distance;
    private FormListRowEditText editCo2Kg;
    private LinearLayoutWithVisibilityEvent co2Layout;

    private boolean loading;
    private ClaimItemStateService instanceState;
    private boolean isReadOnly;

    // Mileage
    private FormListRowSpinner spinnerMileageOffsetType;
    private DestinationStateService destinationStateService;

    /**
     * Puts the form into view-only mode: sets isReadOnly and disables every input. Split and
     * attendee buttons stay usable but are relabelled as view actions, and the map and per diem
     * calculate buttons are hidden.
     */
    private void disableAllViews() {
        isReadOnly = true;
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
        spinnerCo2Vehicle.setEnabled(false);
        editSpendUnits.setEnabled(false);
        ciDatePicker.setEnabled(false);
        buttonAddSplit.setLabelText("View Split(s)");
        buttonAddAttendee.setVisibility(View.VISIBLE);
        buttonAddAttendee.setLabelText("View Attendee(s)");
        buttonAddAttendee.setText("");
        spinnerMileageRate.setEnabled(false);
        linearLayoutTravel.setEnabled(false);
        buttonViewMap.setVisibility(View.GONE);

        this.editTravelFrom.setEnabled(false);
        this.editTravelTo.setEnabled(false);
        this.travelReturn.setEnabled(false);
        editExtraDetail.setEnabled(false);
        editAdditionalDescription.setEnabled(false);
        editTextPerDiemUnits.setEnabled(false);
        spinnerPerDiemRate.setEnabled(false);
        spinnerCountryVisited.setEnabled(false);
        perDiemV3Start.setEnabled(false);
        perDiemV3End.setEnabled(false);
        perDiemV3Breakfast.setEnabled(false);
        perDiemV3Lunch.setEnabled(false);
        perDiemV3Dinner.setEnabled(false);
        perDiemV3CalculateButton.setEnabled(false);
        perDiemV3CalculateButton.setVisibility(View.GONE);

        spinnerMileageOffsetType.setEnabled(false);
        toggleVatView(false);
    }



    /**
     * A null result shows a message only when there is no connection; otherwise it is ignored. On
     * a failed result the rate list is cleared before the adapter is rebuilt, so the spinner shows
     * no stale rates.
     */
    @Override
    public void onMileageRatesLoaded(ListMileageRateWsm rWsm) {

        if (rWsm != null) {
            if (rWsm.isSuccess()) {
                mileage.setMileageRates(rWsm.getMileageRateWsmList());
            } else {
                mileage.setMileageRates(null);

                AlertDialog.Builder builder = AlertDialogUtil.build(this);
                builder.setCancelable(false);
                builder.setMessage(rWsm.getMessage());
                builder.show();
            }

            ArrayAdapter<MileageRateWsm> cRateAdapter = new ArrayAdapter<MileageRateWsm>(this, R.layout.list_item, mileage.getMileageRates());
            spinnerMileageRate.setAdapter(cRateAdapter);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            MileageRateWsm mileageRate = mileage.getSelectedMileageRate();
            boolean found = false;
            // Restores the previously chosen rate by matching its id in the new list. If it is no
            // longer there, the selection is dropped rather than kept pointing at a rate the
            // spinner cannot show.
            if (mileageRate != null && mileage.getMileageRates() != null && mileage.getMileageRates().size() > 0){
                for (int i = 0; i < mileage.getMileageRates().size(); i++) {
                    if (mileage.getMileageRates().get(i).getMileageRateId().equals(mileageRate.getMileageRateId())) {
                        spinnerMileageRate.setSelection(i);
                        found = true;
                        // A null disableEdit flag counts as editable; only an explicit true locks
                        // the mileage fields.
                        if (mileage.getMileageRates().get(i).getDisableEdit() != null && mileage.getMileageRates().get(i).getDisableEdit()) {
                            setMileageRelatedFieldsEnabled(false);
                        } else {
                            setMileageRelatedFieldsEnabled(true);
                        }
                        break;
                    }
                }

                if (!found)
                    mileage.setSelectedMileageRate(null);
            } else {
                mileage.setSelectedMileageRate(null);
            }


            // Recomputes the amount after every rate refresh, whether or not the old selection
            // survived.
            mileage.updateMileageAmount(editTextAmount, editMileageunits.getText(), getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());
        } else {
            if (!checkInternetConnection()) {
                AlertDialog.Builder builder = AlertDialogUtil.build(this);
                builder.setMessage(new CustomLabelService().applyStringLabel("mileagerate.rate",
                        new CustomLabelService().applyStringLabel("mileagerate.title",
                                SubApp.getApp().getString(R.string.error_fetch_mileagerate_no_internet))));
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        }
    }

    /**
     * True only when mileage inputs are enabled and the selected category has its
     * travel-and-mileage flag set; a missing category or a null flag gives false.
     */
    private boolean shouldShowMapOnDestClick() {
        boolean shouldShowMapOnDestClick = false;
        if (isMileageInputsEnabled) {
            Category category = getSelectedCategory();
            if(category != null && category.getTravelandMileage() != null) {
                shouldShowMapOnDestClick = category.getTravelandMileage();
            }
        }
        return shouldShowMapOnDestClick;
    }

    private void assignTravelHandlers() {

        // Later code reads units and vias from the current distance without null checks, so an
        // empty one is created: 0.0 units and an empty via list.
        if (this.travel.getCurrentMileageDistance() == null) {
            this.travel.setCurrentMileageDistance(new MileageDistance());
            this.travel.getCurrentMileageDistance().setNumberofMileageUnits(0.0);
            this.travel.getCurrentMileageDistance().setTravelVia(new ArrayList<>());
        }

        if (MasterDataSecondaryCache.isDistanceVerification()) {
            // Prepare the adapter
            if (this.travel.getAdapterTravelVia() == null) {
                this.travel.setAdapterTravelVia(new ViaListAdapter(ExpClaimItemsAddEditActivity.this, R.layout.via_list_item, travel.getTravelViaList()));
                this.listViewTravelVia.setAdapter(this.travel.getAdapterTravelVia());
                this.travel.setViaListView(listViewTravelVia);
            }
        } else {
            this.listViewTravelVia.setVisibility(View.GONE);
            this.buttonViewMap.setVisibility(View.GONE);
        }

        if (this.travelTextChangedListener == null) {
            this.travelTextChangedListener = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fields filled in while loading must not mark from/to as changed for CO2, or
                    // an untouched item would look edited.
                    if (!loading) {
                        co2Service.setFromToChanged();
                    }
                }
            };
        }

        // This value is captured once for the read-only state. The click listener below asks again
        // at click time, because the category can change after this runs.
        final boolean shouldShowMapOnDestClick = shouldShowMapOnDestClick();
        final View.OnClickListener mapshowListener = (v) -> {
            if (shouldShowMapOnDestClick()) {
                showMap();
            }
        };

        if (this.editTravelFrom != null) {

            // When destinations are picked on the map, the text fields are read-only and a click
            // opens the map instead.
            this.editTravelFrom.setReadonly(shouldShowMapOnDestClick);
            if (MasterDataSecondaryCache.isDistanceVerification()) {
                // Gaining focus snapshots the current value; losing focus compares against it.
                // Vias and travel details are cleared only if the text really changed.
                this.editTravelFrom.setOnFocusChangeListener((view, hasFocus) -> {
                    if (shouldShowMapOnDestClick()) {
                        return;
                    }

                    // Here from/to changes go straight to CO2 handling, with no snapshot and no
                    // via clearing.
                    if(isSipOrCj()) {
                        co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
                    } else {
                        String value = ((TextView) view).getText().toString();
                        if (hasFocus) {
                            warnDestinationChanges();
                            destinationStateService.setFrom(value);

                        } else {
                            try {
                                travel.beginUpdate();
                                // have the destination changed?
                                if (destinationStateService.isFromChanged(value)) {
                                    clearTravelDetailsAndVias();
                                }
                                destinationStateService.clearState();
                            } finally {
                                // In a finally block so an update started by beginUpdate is always
                                // closed, even if clearing the vias throws.
                                travel.endUpdate(true);

                                co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
                            }
                        }
                    }

                });
                this.editTravelFrom.addTextChangedListener(this.travelTextChangedListener);
            }
            this.editTravelFrom.setOnClickListener(mapshowListener);
        }

        if (this.editTravelTo != null) {

            this.editTravelTo.setReadonly(shouldShowMapOnDestClick);

            if (MasterDataSecondaryCache.isDistanceVerification()) {
                this.editTravelTo.setOnFocusChangeListener((view, hasFocus) -> {
                    if (shouldShowMapOnDestClick()) {
                        return;
                    }

                    if(isSipOrCj()) {
                        co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
                    } else {
                        String value = ((TextView) view).getText().toString();
                        if (hasFocus) {
                            warnDestinationChanges();
                            destinationStateService.setTo(value);
                        } else {
                            try {
                                travel.beginUpdate();
                                if (destinationStateService.isToChanged(value)) {
                                    clearTravelDetailsAndVias();
                                }
                                destinationStateService.clearState();
                            } finally {
                                travel.endUpdate(true);

                                co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
                            }
                        }
                    }
                });
                this.editTravelTo.addTextChangedListener(this.travelTextChangedListener);
            }
            this.editTravelTo.setOnClickListener(mapshowListener);
        }

        if (this.showMapClickListener == null) {

            this.showMapClickListener = v -> showMap();
        }

        if (this.buttonViewMap != null) {

            this.buttonViewMap.setOnClickListener(this.showMapClickListener);
        }
        if (this.travelReturnCheckedListener == null) {
            // Keeps the offset type in step with the return box: checking it turns a single-trip
            // offset into a return-trip one, and unchecking does the reverse. setSelection uses
            // the enum ordinal, so the spinner items must follow the OffsetMileageTypes order.
            this.travelReturnCheckedListener = (buttonView, isChecked) -> {
                // Sync offset on return trip

                OffsetMileageTypes offsetMileageType = getOffsetMileageType();
                if(offsetMileageType != OffsetMileageTypes.NO_OFFSET) {
                    if(isChecked && offsetMileageType == OffsetMileageTypes.SINGLE_TRIP) {
                        spinnerMileageOffsetType.setSelection(OffsetMileageTypes.RETURN_TRIP.ordinal());
                    } else if(!isChecked && offsetMileageType == OffsetMileageTypes.RETURN_TRIP) {
                        spinnerMileageOffsetType.setSelection(OffsetMileageTypes.SINGLE_TRIP.ordinal());
                    }
                }

                // With distance verification, the stored one-way or return figure is shown, so
                // toggling never compounds rounding.
                if (MasterDataSecondaryCache.isDistanceVerification()) {
                    if (isChecked) {
                        travel.updateMileageOnView(travel.getCurrentMileageDistance()
                                .getReturnMileage());
                    } else {
                        travel.updateMileageOnView(travel.getCurrentMileageDistance()
                                .getNumberofMileageUnits());
                    }

                } else {
                    // Without verification, typed units are doubled or halved instead; an empty
                    // field is left alone. Unparseable text counts as 0.0.
                    if (!getEditTextMileageUnits().getText().trim().equals("")) {

                        Double mileageUnits =
                                NumberHandlerDao.safeMoneyStringToDouble(
                                        getEditTextMileageUnits().getText().toString(), 0.0);

                        String newUnits = null;

                        // Example: 12.5 checked gives "25.00", and unchecking then gives "12.50".
                        if (isChecked) {
                            newUnits = NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(
                                    (double) mileageUnits * 2);
                        }
                        else {
                            newUnits = NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(
                                    (double) mileageUnits / 2);
                        }

                        getEditTextMileageUnits().setText(newUnits);
                        mileage.updateMileageAmount(
                                getEditTextAmount(), newUnits,
                                getSelectedCategoryId(),
                                isCreditCardSource(), isNegativeCategory()
                        );
                    }
                }




                // Runs on every toggle, after the units have been updated.
                co2Service.handleReturnCHange();

            };
        }

        if (this.travelReturn != null) {
            this.travelReturn.setOnCheckedChangeListener(travelReturnCheckedListener);
        }
    }

    /**
     * Stale vias from an earlier from/to must not be sent to the map. They are cleared first if
     * either endpoint differs from the focus snapshot.
     */
    private void showMap() {

        // have the destination change the via need to be cleared and
        // destination need to be reset?
        if (this.destinationStateService.isFromChanged(this.editTravelFrom.getText())
                || this.destinationStateService.isToChanged(this.editTravelTo.getText())) {
            clearTravelDetailsAndVias();
            this.destinationStateService.clearState();
        }

        if (this.checkInternetConnection()) {
            Intent travelMapIntent =
                    new Intent(getApplicationContext(), TravelMapActivity.class);
            // 12 is the request code for the travel map; the result handling must check for the
            // same number.
            populateIntentWithTravelInformation(travelMapIntent);
            // 12: travel map request code
            startActivityForResult(travelMapIntent, 12);
        } else {
            // show no Internet connection
            showNoInternetConnectionMessage();
        }
    }

    // helper method to clear out the travel and details
    private void clearTravelDetailsAndVias() {
        // clear the travel details
        travelDetails = "[]";
        travel.clearVia();
        toggleMileageWarningIndicator(false);
    }

    // Method to warn that destination has changed
    private void warnDestinationChanges() {
        // isTravelAndMileage
        final boolean isTravelAndMileage = hashMapCategoryTravelAndMileage.get(strCategoryId) != null
                && Boolean.parseBoolean(hashMapCategoryTravelAndMileage.get(strCategoryId));
        if (isTravelAndMileage) {
            if (!editTravelFrom.getText().isEmpty()
                    && !editTravelTo.getText().isEmpty()) {
                ToastUtil.showToastWarning(this, SubApp.getApp().getString(R.string.travel_destination_warning), Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * called when Asyncronous operation is complete
     */
    @Override
    public void onAsyncDistanceComplete(MileageDistance mileageDistance) {

        // Cleared first so the distance counts as settled whatever the outcome below.
        this.travel.setDistanceChanged(false);

        // verify the mileage
        if (mileageDistance.getNumberofMileageUnits() != null &&
                (mileageDistance.getErrors() == null || !mileageDistance.isMilageUnitsNull())) {

            bingMapsMileageUnits = mileageDistance.getNumberofMileageUnits();

            // The via list is copied, so later edits to the live list do not change the stored
            // distance.
            travel.updateCurrentMileageDistance(
                    mileageDistance.getTravelFrom(), mileageDistance.getTravelTo(),
                    new ArrayList<>(travel.getTravelViaList()), mileageDistance.getClaimId(),
                    mileageDistance.getNumberofMileageUnits()
            );
            //update amount
            if (travel.getIsReturnJourney()) {
                travel.updateMileageOnView(mileageDistance.getReturnMileage());
            } else {
                travel.updateMileageOnView(mileageDistance.getNumberofMileageUnits());
            }
        } else {
            travel.updateMileageOnView(0.0);
            travel.setDistanceCheckFailed(true);
        }

        // Errors are shown even when the distance was accepted above.
        if (mileageDistance.getErrors() != null) {
            // display the errors you got back...
            travel.displayDistanceCalculationError(mileageDistance);
        }

    }

    /** Interface implementation for the IMileageActivity **/


    @Override
    public FormListRowAutoComplete getEditTravelFrom() {
        return this.editTravelFrom;
    }

    @Override
    public FormListRowAutoComplete getEditTravelTo() {
        return this.editTravelTo;
    }

    @Override
    public String getTravelDetails() {
        return this.travelDetails;
    }

    @Override
    public void setTravelDetails(String details) {
        this.travelDetails = details;
    }

    @Override
    public FormListRowEditText getEditTextMileageUnits() {
        return this.editMileageunits;
    }

    @Override
    public Locale getLocale() {
        return getResources().getConfiguration().locale;
    }

    @Override
    public MileageService getMileageService() {
        return this.mileage;
    }

    @Override
    public FormListRowEditText getEditTextAmount() {
        return this.editTextAmount;
    }

    @Override
    public FormListRowCheckbox getCheckBoxTravelReturn() {
        return this.travelReturn;
    }

    @Override
    public ListView getListViewTravelVia() {
        return this.listViewTravelVia;
    }

    /**
     * Forwards to the activity so the service can be reached through the interface.
     */
    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name);
    }

    @Override
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public boolean isMileageCategory() {
        return this.mileage.isMileageCategory(getSelectedCategoryId());
    }

    @Override
    public boolean isNegativeCategory() {
        // New DAO objects on each call; the negate flag is looked up for whatever category is
        // selected at call time.
        CategoryDao categoryDao = new CategoryDao();
        CategoryDaoEi categoryDaoHeaders = new CategoryDaoEi();
        boolean isNegativeCategory = false;
        isNegativeCategory = categoryDao.getBoolCategoryHeader(getSelectedCategoryId(), categoryDaoHeaders.getNegateCategory(), false);
        return isNegativeCategory;
    }

    // region CO2
    public LinearLayout getCo2Layout() {
        return co2Layout;
    }

    public FormListRowSpinner getCo2VehicleSpinner() {
        return spinnerCo2Vehicle;
    }

    public FormListRowEditText getCo2DistanceText() {
        return editCo2Distance;
    }

    public FormListRowEditText getCo2KgText() {
        return editCo2Kg;
    }

    @Override
    public CO2Service getCo2Service() {
        return co2Service;
    }
    // endregion

    public FormListRowDatePicker getCiDatePicker() {
        return ciDatePicker;
    }

    /** Interface implementation for the IPerDiemActivity **/
    /** Per Diem **/
    @Override
    public void onPerDiemRatesLoaded(ListPerDiemRateWsm perDiemRates) {
        // A null result is dropped silently, with no connection message as in the mileage case.
        if(perDiemRates == null) {
            return;
        }

        if (perDiemRates.isSuccess()) {
            this.perDiemService.setPerDiemRates(perDiemRates.getPerDiemRateWsmList());
        } else {
            this.perDiemService.setPerDiemRates(null);

            AlertDialog.Builder builder = AlertDialogUtil.build(this);
            builder.setCancelable(false);
            builder.setMessage(perDiemRates.getMessage());
            builder.show();
        }

        perDiemSpinnerAdapterRefresh();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.spinnerPerDiemRate.getWindowToken(), 0);

        // When editing an existing item, its stored per diem code and rate are restored, but only
        // if the filtered rate list has entries. parseDouble throws on a null or non-numeric
        // stored rate.
        if (instanceState.hasClaimItemDbm() && perDiemService.getPerDiemRatesFiltered() != null && perDiemService.getPerDiemRatesFiltered().size() > 0) {
            this.perDiemService.setSpinner(instanceState.getClaimItemDbmInEdit().getPerDiemCode(), Double.parseDouble(instanceState.getClaimItemDbmInEdit().getPerDiemRate()));
        }
        else {
            this.perDiemService.setSelectedPerDiemRate(null);
        }

        // Units text that cannot be parsed goes through the safe converter; initialState is passed
        // on with it.
        this.perDiemService.updatePerDiemAmount(ConversionUtil.safeStringToDouble(editTextPerDiemUnits.getText()), initialState);
    }
}
