package com.tellatec.WebexpensesUI3;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.core.widget.NestedScrollView;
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
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.util.GroupSpacerUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Add and edit screen for a claim item. It keeps two positional snapshots of the form, one taken
 * when the form is first filled and one taken later, so the two can be set side by side.
 */
public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate,
        IPerDiemActivity, IClaimItemIdActivity {

    /* Native view controls */

    private FormListRowDatePicker ciDatePicker, perDiemV3Start, perDiemV3End;
    private FormListRowEditText editTextAmount, editTextFxRate, editMileageunits, editDescription,
            editExtraDetail, textVatAmount, editCo2Kg, editCo2Distance, afterMileageOffsetTotal,
            mileageOffset, perDiemV3Breakfast, perDiemV3Lunch, perDiemV3Dinner, editSpendUnits, editAdditionalDescription,
            editNoOfAttendees, editTextPerDiemUnits;

    private LinearLayout vatLayout, layoutOffsetMileage, listViewTravelViaWrapper, perdiemv3Layout, linearLayoutPerDiemV2, linearLayoutVatrateView;
    private FormListRowCheckbox isCorporateCardCheckbox, checkboxClientApproval, checkboxReceipt, travelReturn;
    private FormListRowActionable buttonAddSplit, buttonAddAttendee;
    private FormListRowButton buttonViewMap;
    private FormListRowButton perDiemV3CalculateButton;
    private ListView listViewTravelVia;


    private FormListRowSpinner spinnerCurrency, spinnerClient, spinnerSubclient, spinnerSubVendor, spinnerClientAccountsClerk,
            spinnerCountry, spinnerVatRate, spinnerCo2Vehicle, spinnerMileageRate, spinnerPerDiemRate,
            spinnerMileageOffsetType, spinnerCountryVisited, spinnerClientApprovers;

    private FormListRowCategory spinnerCategory;

    private List<AttendeeDbm> listAttendee;
    private List<AttendeeDbm> arrListEntryStateAttendee;
    private List<AttendeeDbm> arrListCurrentStateAttendee;

    private FormListRowDualRadio vatRadio;
    private FormListRowSpinner spinnerVendor;
    private NestedScrollView scrollview;

    private LinearLayoutWithVisibilityEvent linearLayoutAttendee, linearLayoutMileageUnitsView, co2Layout,
            linearLayoutTravel, linearLayoutPerDiemV1;

    private FormListRowAutoComplete editTravelFrom,editTravelTo;

    /* Internal variables */
    private String strClientId, strVendorId;
    private ArrayAdapter<String> adapterVendor;
    private List<SplitPm> listSplit;
    private List<SplitPm> arrListEntryStateSplit;
    private List<SplitPm> arrListCurrentStateSplit;
    private List<String> entryStateReceiptsPath;
    private List<String> currentStateReceiptsPath;
    public int setDetailsForEditClaimItem;

    private int intAttendeeReadOnly;

    private boolean isClearButton;

    private Boolean hasApproverBeenDefaulted;
    private Boolean hasAccountsClerkBeenDefaulted;

    private View spacerCurrencyFx, spacerClientVendorProject, spacerMileageAndCo2, spacerExtraAndPerUnit, spacerPerdiem;

    private ClaimItemStateService instanceState;

    private PerDiemService perDiemService;

    /**
     * Positions in the entry state values at which the client, sub client, vendor, sub vendor,
     * approver and accounts clerk values were stored
     */
    private static int intSubClientEntryIndex, intClientEntryIndex, intVendorEntryIndex, intSubVendorEntryIndex, intClientApproverIndex, intClientAccountsClerkIndex;
    private int intEntryCount, intCurrentCount;
    private final String[] strEntryExpenses;
    private final String[] strCurrentExpenses;

    private void declareView() {

        // Entry, current and working lists for splits, attendees and receipt paths all start
        // empty, so they can be filled in later without null checks.
        listSplit = new ArrayList<SplitPm>();
        arrListEntryStateSplit = new ArrayList<SplitPm>();
        arrListCurrentStateSplit = new ArrayList<SplitPm>();
        listAttendee = new ArrayList<AttendeeDbm>();
        arrListEntryStateAttendee = new ArrayList<AttendeeDbm>();
        arrListCurrentStateAttendee = new ArrayList<AttendeeDbm>();
        entryStateReceiptsPath = new ArrayList<String>();
        currentStateReceiptsPath = new ArrayList<String>();


        this.setDetailsForEditClaimItem = 0;

        /**
         * index to check whether the claimItemDbm in edit has valid subClient,Client,Vendor,subVendor
         */
        intSubClientEntryIndex = 0;
        intClientEntryIndex = 0;
        intVendorEntryIndex = 0;
        intSubVendorEntryIndex = 0;

        // Every lookup below casts to the custom row type. The matching layout ids must use those
        // types or the cast fails at runtime.
        scrollview = (NestedScrollView) findViewById(R.id.scrollView);

        ciDatePicker = (FormListRowDatePicker) findViewById(R.id.ci_date);

        editTextAmount = (FormListRowEditText) findViewById(R.id.ci_amount);

        editMileageunits = (FormListRowEditText) findViewById(R.id.ci_mileage_units);

        editDescription = (FormListRowEditText) findViewById(R.id.ci_description);

        spinnerCurrency = (FormListRowSpinner) findViewById(R.id.spinner_currency);
        editTextFxRate = (FormListRowEditText) findViewById(R.id.edit_fxrate);
        spacerCurrencyFx = findViewById(R.id.spacer_currency_fx);
        // Ties the spacer to the visibility of the listed controls, so a group's spacer is handled
        // together with its rows.
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerCurrencyFx, spinnerCurrency, editTextFxRate);

        checkboxClientApproval = (FormListRowCheckbox) findViewById(R.id.ci_client_approval);

        spinnerClient = (FormListRowSpinner) findViewById(R.id.spinner_client);
        spinnerSubclient = (FormListRowSpinner) findViewById(R.id.spinner_subclient);

        spinnerVendor = (FormListRowSpinner) findViewById(R.id.spinner_vendor);
        spinnerSubVendor = (FormListRowSpinner) findViewById(R.id.spinner_subvendor);

        spinnerClientApprovers = (FormListRowSpinner) findViewById(R.id.spinner_approver);
        spinnerClientAccountsClerk = (FormListRowSpinner) findViewById(R.id.spinner_accounts);
        spacerClientVendorProject = findViewById(R.id.space_client_vendor_project);
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerClientVendorProject,  checkboxClientApproval, spinnerClient, spinnerVendor, spinnerClientApprovers, spinnerClientAccountsClerk);


        spinnerCategory = (FormListRowCategory) findViewById(R.id.spinner_category);
        spinnerCountry = (FormListRowSpinner) findViewById(R.id.spinner_country);
        vatRadio = (FormListRowDualRadio) findViewById(R.id.radioVat);
        spinnerVatRate = (FormListRowSpinner) findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrate);
        linearLayoutVatrateView = (LinearLayout) findViewById(R.id.activity_exp_claimitems_addedit_spinner_vatrateview);
        textVatAmount = (FormListRowEditText) findViewById(R.id.activity_exp_claimitems_addedit_vatamount);
        // The decimal filter is attached to the inner text control of the VAT amount row, not to
        // the row itself.
        textVatAmount.addTextChangedListener(new DecimalFilter(textVatAmount.getTextControl(), this));

        spinnerMileageRate = (FormListRowSpinner) findViewById(R.id.spinner_mileage_rate);

        buttonAddAttendee = (FormListRowActionable) findViewById(R.id.button_add_attendee);

        vatLayout = (LinearLayout) findViewById(R.id.layout_vaterate);

        editNoOfAttendees = (FormListRowEditText) findViewById(R.id.edit_number_attendee);
        linearLayoutAttendee = (LinearLayoutWithVisibilityEvent) findViewById(R.id.ll_attendee);

        buttonAddSplit = (FormListRowActionable) findViewById(R.id.button_add_split);

        buttonViewMap = (FormListRowButton) findViewById(R.id.ci_view_map);

        listViewTravelVia = (ListView) findViewById(R.id.claim_item_travel_via_list);
        listViewTravelViaWrapper = (LinearLayout) findViewById(R.id.claim_item_travel_via_list_wrapper);
        layoutOffsetMileage = (LinearLayout) findViewById(R.id.activity_exp_claimitems_addedit_mileageOffsetView);
        spinnerMileageOffsetType = (FormListRowSpinner) findViewById(R.id.spinner_mileage_offset_type);
        afterMileageOffsetTotal = (FormListRowEditText) findViewById(R.id.ci_mileage_after_offset);
        mileageOffset = (FormListRowEditText) findViewById(R.id.ci_mileage_units_offset);

        spinnerCo2Vehicle = (FormListRowSpinner) findViewById(R.id.spinner_co2vehicle);
        editCo2Distance = (FormListRowEditText) findViewById(R.id.edit_co2distance);
        editCo2Kg = (FormListRowEditText) findViewById(R.id.edit_co2kg);

        linearLayoutTravel = (LinearLayoutWithVisibilityEvent) findViewById(R.id.travel_origin_destination_via);
        linearLayoutMileageUnitsView = (LinearLayoutWithVisibilityEvent) findViewById(R.id.activity_exp_claimitems_addedit_mileage);
        co2Layout = (LinearLayoutWithVisibilityEvent) findViewById(R.id.activity_exp_claimitems_addedit_carbon);
        spacerMileageAndCo2 = findViewById(R.id.spacer_mileage_and_co2);
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerMileageAndCo2, linearLayoutTravel, linearLayoutMileageUnitsView, co2Layout);

        editTravelFrom = (FormListRowAutoComplete) findViewById(R.id.ci_travel_from);
        editTravelTo = (FormListRowAutoComplete) findViewById(R.id.ci_travel_to);

        travelReturn = (FormListRowCheckbox) findViewById(R.id.ci_travel_rtn);

        editExtraDetail = (FormListRowEditText) findViewById(R.id.extra_details);

        editSpendUnits = (FormListRowEditText) findViewById(R.id.edit_per_unit);

        editAdditionalDescription = (FormListRowEditText) findViewById(R.id.edit_additional_description);
        spacerExtraAndPerUnit = findViewById(R.id.spacer_extra_detail_per_unit);
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerExtraAndPerUnit,editExtraDetail,editSpendUnits,editAdditionalDescription);

        editTextPerDiemUnits = (FormListRowEditText) findViewById(R.id.ci_perdiem_units);
        spinnerPerDiemRate = (FormListRowSpinner) findViewById(R.id.spinner_perdiem_rate);
        linearLayoutPerDiemV1 = (LinearLayoutWithVisibilityEvent) findViewById(R.id.activity_exp_claimitems_addedit_perdiem);
        spinnerCountryVisited = (FormListRowSpinner) findViewById(R.id.spinner_perdiem_visited);

        linearLayoutPerDiemV2 = (LinearLayout) findViewById(R.id.layout_perdiem_v2);

        perdiemv3Layout = (LinearLayout) findViewById(R.id.perdiemV3_layout);
        perDiemV3Start = (FormListRowDatePicker) findViewById(R.id.perdiem3_start);
        perDiemV3End = (FormListRowDatePicker) findViewById(R.id.perdiem3_end);
        perDiemV3Breakfast = (FormListRowEditText) findViewById(R.id.ci_perdiem3_breakfast);
        perDiemV3Lunch = (FormListRowEditText) findViewById(R.id.ci_perdiem3_lunch);
        perDiemV3Dinner = (FormListRowEditText) findViewById(R.id.ci_perdiem3_dinner);
        perDiemV3CalculateButton = (FormListRowButton) findViewById(R.id.ci_perdiem3_calculate);
        spacerPerdiem = findViewById(R.id.spacer_perdiem);
        // Only the first per diem layout drives this spacer. The second and third per diem layouts
        // are not tied to it.
        GroupSpacerUtil.setGroupSpacerVisibilityHandler(spacerPerdiem, linearLayoutPerDiemV1 );

        checkboxReceipt = (FormListRowCheckbox) findViewById(R.id.checkbox_receipt);
        isCorporateCardCheckbox = (FormListRowCheckbox) findViewById(R.id.sip_type_checkbox);
    }

    /**
     * Both flags can only be switched on here. An extra that is absent or holds any value other
     * than 1 leaves the field as it was.
     */
    private void setIntentExtra() {
        if (getIntent() != null) {
            if (getIntent().getIntExtra("isAttendeeReadOnly", 0) == 1) {
                intAttendeeReadOnly = 1;
            }
            if (getIntent().getIntExtra("isClear", 0) == 1) {
                isClearButton = true;
            }
            // Approver and accounts clerk ids are taken only when the extra is non-null, so a
            // missing key keeps the current value.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("claimApproverId") != null) {
                    this.claimApproverId = getIntent().getExtras().getString("claimApproverId");
                }
                if (getIntent().getExtras().getString("claimAccountsClerkId") != null) {
                    this.claimAccountsClerkId = getIntent().getExtras().getString("claimAccountsClerkId");
                }
            }
        }

    }

    /**
     * Takes the entry snapshot. If it throws partway, the error is only logged, and the
     * after-set-details step still runs on whatever values were stored up to that point.
     */
    public void expensesEntryStateLoader() {
        try {
            getEntryState(true);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit entry state loader error");
        }
        getEntryStateUpdateAfterSetDetails(true);
    }

    /**
     * Same as the entry loader, but fills the current snapshot, with the same log-and-continue
     * handling of failures.
     */
    public void expensesCurrentStateLoader() {
        try {
            getEntryState(false);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit current state loader error");
        }
        getEntryStateUpdateAfterSetDetails(false);
    }

    public boolean isInitialState() {
        return this.initialState;
    }

    /**
     * Set at the very start of getEntryState, so code running during a pass can tell through
     * isInitialState which snapshot is being filled. Afterwards it keeps the flag of the last
     * pass.
     */
    private boolean initialState;

    /**
     * Every branch below stores exactly one value, except the vendor block. This keeps each field
     * at the same position in both snapshots. Reordering or adding calls changes every later
     * position, including the saved index fields.
     */
    public void getEntryState(boolean initialState) throws Exception {
        this.initialState = initialState;
        // Clears only the snapshot being rebuilt and restarts its count, so the other snapshot
        // stays as it was.
        if(initialState){
            Arrays.fill(strEntryExpenses,null);
            intEntryCount = 0;
        }else {
            Arrays.fill(strCurrentExpenses,null);
            intCurrentCount = 0;
        }
        Category selectedCategory = this.getSelectedCategory();
        // A missing category still takes a slot as null, so later positions do not move.
        addEntryStateValue(selectedCategory!=null?selectedCategory.getId().toString():null,initialState);
        addEntryStateValue(ciDatePicker.getDateText(),initialState);
        // The currency id is looked up by spinner position. The spinner entries must therefore
        // stay in the same order as the cache.
        addEntryStateValue(MasterDataSecondaryCache.getCurrencyNameId(spinnerCurrency.getSelectedItemPosition()),initialState);

        // The client, sub client, approver, accounts clerk, vendor and sub vendor positions are
        // recorded only on the entry pass. They are taken from the count just before that value is
        // stored.
        if(initialState)
            intClientEntryIndex = intEntryCount;
        if (MasterData.getClientNames() != null) {
            // The entry pass records a client id for any non-empty list. The current pass records
            // null when there is exactly one client name. For example, with one client the entry
            // slot holds its id and the current slot holds null.
            if (MasterData.getClientNames().length != (initialState?0:1)) {
                addEntryStateValue(MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()),initialState);
            }else{
                addEntryStateValue(null,initialState);
            }
        } else {
            addEntryStateValue(null,initialState);
        }

        // Sub clients, approvers and accounts clerks are looked up by the strClientId field, not
        // by the client spinner position stored just above.
        String[] subClientNames = MasterDataSecondaryCache.getSubClientNames(strClientId);
        if(initialState)
            intSubClientEntryIndex = intEntryCount;

        if (subClientNames != null && subClientNames.length > 0) {
            addEntryStateValue(MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition()),initialState);
        }else{
            addEntryStateValue(null,initialState);
        }

        String[] clientApprovers = MasterDataSecondaryCache.getClientApproverNames(strClientId);
        if(initialState)
            intClientApproverIndex = intEntryCount;

        if (clientApprovers != null && clientApprovers.length > 0) {
            // The approver id depends on both the spinner position and whether the approver was
            // defaulted.
            addEntryStateValue(MasterDataSecondaryCache.getClientApproverId(spinnerClientApprovers.getSelectedItemPosition(), hasApproverBeenDefaulted),initialState);
        }else{
            addEntryStateValue(null,initialState);
        }

        String[] clientAccounts = MasterDataSecondaryCache.getClientAccountsNames(strClientId);
        if(initialState)
            intClientAccountsClerkIndex = this.intEntryCount;
        // Here only a list of exactly one name stores null. A non-null list of any other length,
        // including zero, reads the spinner.
        if (clientAccounts != null  && clientAccounts.length != 1) {
            addEntryStateValue(MasterDataSecondaryCache.getClientAccountsClerkId(spinnerClientAccountsClerk.getSelectedItemPosition(), hasAccountsClerkBeenDefaulted),initialState);
        }else{
            addEntryStateValue(null,initialState);
        }

        // When vendor names are null or empty, no vendor slot is stored at all. Every later value
        // then sits one position earlier than when vendors exist, and intVendorEntryIndex keeps
        // its old value.
        if (MasterData.getVendorNames() != null && MasterData.getVendorNames().length != 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, MasterData.getVendorNames());
            // The adapter built on the entry pass is kept. A current pass builds one only for its
            // count check.
            if(initialState)
                adapterVendor = adapter;
            if(initialState)
                intVendorEntryIndex = intEntryCount;

            // The same length rule as the client check applies here: zero on the entry pass, one
            // on the current pass.
            if ( adapter.getCount() != (initialState?0:1)) {
                addEntryStateValue(MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()),initialState);
            }else{
                addEntryStateValue(null,initialState);
            }
        }

        // Sub vendors are keyed by the strVendorId field, not by the vendor spinner.
        String[] subVendorNames = MasterDataSecondaryCache.getSubVendorNames(this.strVendorId);

        if(initialState)
            intSubVendorEntryIndex = intEntryCount;

        if(subVendorNames != null && subVendorNames.length > 0) {
            addEntryStateValue(MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()),initialState);
        }else{
            addEntryStateValue(null,initialState);
        }

        String selectedCountryID = null;

        // The edited item's own country takes priority over the category's country.
        if (instanceState.hasClaimItemDbm() && instanceState.getClaimItemDbmInEdit().getCountryId() != null) {
            selectedCountryID = instanceState.getClaimItemDbmInEdit().getCountryId();
        } else {
            selectedCountryID = this.getCategoryCountryId(selectedCategory);
        }
        // in the initial state, use the edited item's country or the category's country when there is one

        if (initialState && selectedCountryID != null) {
            addEntryStateValue(selectedCountryID,initialState);
        } else {
            boolean isCountryFound = false;

            // The current pass never uses the stored item or category country. It prefers the
            // visited country from a per diem category, then the country spinner, and otherwise
            // stores null, so exactly one country slot is always written.
            if (!initialState && perDiemService.isPerDiemEnabled() && perDiemService.isPerDiemCategory() && this.spinnerCountryVisited != null && this.spinnerCountryVisited.getSelectedItemPosition() >= 0) {
                if ( MasterDataSecondaryCache.getCountryNameId(this.spinnerCountryVisited.getSelectedItemPosition()) != null ){
                    addEntryStateValue(MasterDataSecondaryCache.getCountryNameId(this.spinnerCountryVisited.getSelectedItemPosition()),initialState);
                    isCountryFound = true;
                }
            }

            if (!isCountryFound && this.spinnerCountry != null && this.spinnerCountry.getSelectedItemPosition() >= 0) {
                if ( MasterDataSecondaryCache.getCountryNameId(this.spinnerCountry.getSelectedItemPosition()) != null ) {
                    addEntryStateValue(MasterDataSecondaryCache.getCountryNameId(this.spinnerCountry.getSelectedItemPosition()),initialState);
                    isCountryFound = true;
                }
            }
            if (!isCountryFound)
                addEntryStateValue(null,initialState);
        }

        // Flags are stored as "true" or null, never as "false", so an unchecked state and a
        // missing control look the same.
        if (vatRadio != null && isVatRateChecked()) {
            addEntryStateValue("true",initialState);
        }else{
            addEntryStateValue(null,initialState);
        }
        if (vatRadio != null  && isVatAmountChecked() ) {
            addEntryStateValue("true",initialState);
        }else{
            addEntryStateValue(null,initialState);
        }
        if ( checkboxClientApproval!= null && checkboxClientApproval .isChecked() ) {
            addEntryStateValue("true",initialState);
        }else{
            addEntryStateValue(null,initialState);
        }
    }

    private String claimAccountsClerkId;
    private String claimApproverId;

}
