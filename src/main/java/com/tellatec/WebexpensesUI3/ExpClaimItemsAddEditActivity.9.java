package com.tellatec.WebexpensesUI3;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCategory;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDualRadio;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.VehicleSizeAndFuel;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ExpClaimItemsAddEditActivity extends BaseActivity
		implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity
	{
	/**
	 * Entry values for the claim item, indexed by the index fields below.
	 */
	private final String[] strEntryExpenses;

    /**
     * These indexes are static, so every instance of this activity shares them.
     */
    private static int intClientApproverIndex;
    private boolean wantClientApproverSpinnerRefresh;
    private boolean wantClientAccountsSpinnerRefresh;
    private static int intSubVendorEntryIndex;
    private static int intSubClientEntryIndex;
    private static int intVendorEntryIndex;
    private boolean boolVatOffState;
    private int intSpinnerVatRate;
    private int intSpinnerCountry;
    private boolean boolSpinnerVatrateStatus;
    private boolean boolSpinnerCountryStatus;
    private boolean boolFromCategorySet;

    private final ApplicationSettingsSp applicationSettingsSp;
    private Integer countrySelectedPosition;
    private Boolean initialClientSelection;
    private String claimApproverId;
    private Boolean hasApproverBeenDefaulted;

    private void setOnCountrySelection() {
        spinnerCountry.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

                // Counts every selection event, including the ones the spinner fires while it is
                // being set up. For a new item the first two events are ignored and handling
                // starts at the third. For an existing item, a true boolSpinnerCountryStatus
                // suppresses exactly one event, because both branches reset it to false.
                intSpinnerCountry++;
                if ((!instanceState.hasSelectedClaimItemPk() && intSpinnerCountry > 2)
                        || (instanceState.hasSelectedClaimItemPk() && !boolSpinnerCountryStatus)) {

                    // Closing the keyboard stops it from covering the fields that are refreshed by
                    // the country change.
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(spinnerCountry.getWindowToken(), 0);

                    String strcountryNameId = null;

                    try {
                        strcountryNameId = MasterDataSecondaryCache.getCountryNameId(position);
                    } catch (Exception e) {
                        ErrorLogger.log(e, "Claim items add / edit country item selected error");
                    }

                    // When the category code has just set the country to the position it already
                    // had, the VAT rate list is not reloaded. The flag is consumed either way, so
                    // it only affects one event.
                    if (boolFromCategorySet && countrySelectedPosition != null && countrySelectedPosition == position) {
                        boolFromCategorySet = false;
                    } else {
                        loadSpinnerVatRate(strcountryNameId); // populate VAT rate spinner based on country NameId
                        setVatrateSpinner(getSelectedCategory());
                        boolFromCategorySet = false;
                    }
                    boolSpinnerCountryStatus = false;
                } else {
                    boolSpinnerCountryStatus = false;
                    boolFromCategorySet = false;
                }
                // Stored after handling, so the next event compares against the previously
                // selected country.
                countrySelectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void setEditTextFxRate() {
        // The FX rate cannot be edited on this screen.
        editTextFxRate.setEnabled(false);
    }

    private void setCountry() {

        setOnCountrySelection();
    }

    private void setOnVatRateSelection() {

        spinnerVatRate.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

                // For a new item this count is at least 1 after the increment, so every event is
                // handled. For an existing item, a true boolSpinnerVatrateStatus skips one event
                // and is then cleared.
                intSpinnerVatRate++;
                if ((!instanceState.hasSelectedClaimItemPk() && intSpinnerVatRate >= 1)
                        || (instanceState.hasSelectedClaimItemPk() && !boolSpinnerVatrateStatus)) {

                    // The VAT amount is recomputed from the trimmed amount. A null amount is reset
                    // to "0.00" without recomputing the VAT.
                    if (editTextAmount.getText() != null) {
                        setVatAmount(editTextAmount.getText().trim());
                    } else {
                        editTextAmount.setText("0.00");
                    }

                    // In the VAT-off state the radio buttons are left as they are.
                    if (!boolVatOffState) {
                        setRadioButtonVatRateOnState();
                    }
                    boolSpinnerVatrateStatus = false;
                } else {
                    boolSpinnerVatrateStatus = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void setVatRate() {

        setOnVatRateSelection();
    }

    private void setRadioButtonVatAmount() {
        vatRadio.setRadio2OnClickListener(view -> {
				if (!boolVatOffState) {
                    if (isVatAmountChecked()) {
                        // Switching to amount mode resets the VAT rate spinner to its first entry,
                        // but only when the spinner, its adapter and the VAT rate map all exist.
                        if ((spinnerVatRate != null)
                                && (arrAdapterVatrate != null)
                                && (MasterData.getVatratesIdName() != null)) {
                            spinnerVatRate.setSelection(0);
                        }
                        setRadioButtonVatAmountOnState();
                    }
                }
			});
    }

    private void setRadioButtonVatRate() {
        vatRadio.setRadio1OnClickListener(view -> {
				if (!boolVatOffState) {
                    if (isVatRateChecked()) {
                        if (editTextAmount.getText() != null) {
                            setVatAmount(editTextAmount.getText().trim());
                        } else {
                            editTextAmount.setText("0.00");
                        }
                        setRadioButtonVatRateOnState();
                    }
                }
			});
    }

    /**
     * intPosition is -1 when nothing is selected. strVendorId is assigned before the sub-vendor
     * lookup, so it is updated even if that lookup throws. When the lookup fails, the names stay
     * null and the row is hidden.
     */
    private void setSubVendor(final int intPosition) {
        String[] strVendorSubNames = null;
        try {
            strVendorId = MasterDataSecondaryCache.getVendorNameId(intPosition);
            strVendorSubNames = MasterDataSecondaryCache.getSubVendorNames(strVendorId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get sub-vendor names error");
        }
        if (strVendorSubNames != null) {
            adapterSubVendor = new ArrayAdapter<String>(this, R.layout.list_item, strVendorSubNames);
            if (adapterSubVendor.getCount() == 0)  // no info
            {
                enableOrDisableSubVendor(View.GONE);
                strEntryExpenses[intSubVendorEntryIndex] = null;
            } else {
                spinnerSubVendor.setAdapter(adapterSubVendor);

                // set selected sub vendor
                String strCurrentSubVendor = applicationSettingsSp.getSubVendor();
                if (strCurrentSubVendor != null) // sub vendor is selected in claim
                {
                    HashMap<String, String> hashMap = MasterData.getSubVendorsNameId();
                    // With a sub vendor stored in settings and only one possibility, the first
                    // entry is selected whatever the stored value is. Otherwise the stored ID is
                    // mapped to its name, and the name to an adapter position.
                    if ((adapterSubVendor != null) && (adapterSubVendor.getCount() == 1))
                        spinnerSubVendor.setSelection(0); // only 1 sub vendor possible so we have to select the first possibility in the spinner
                    else {
                        if (hashMap != null
                                && hashMap.get(strCurrentSubVendor) != null)
                            spinnerSubVendor.setSelection(adapterSubVendor.getPosition(hashMap.get(strCurrentSubVendor)));
                    }
                }

            }
            enableOrDisableSubVendor(View.VISIBLE);
            try {
                strEntryExpenses[intSubVendorEntryIndex] = MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition());
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit set sub-vendor error");
            }
        } else // no info - sub vendor is hidden
        {
            enableOrDisableSubVendor(View.GONE);
            strEntryExpenses[intSubVendorEntryIndex] = null;
        }

    }

    private void setClient() {
        setClientSpinner();
    }

    private void setOnClientSelection() {

        spinnerClient.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(spinnerClient.getWindowToken(), 0);

                setSubClient(position);

                wantClientApproverSpinnerRefresh = !initialClientSelection;
                wantClientApproverSpinnerRefresh = true;
                // The refresh flag is true for the duration of this call so the approver adapter
                // is rebuilt for the newly chosen client. It is switched off again afterwards.
                setClientApprovers(position);
                wantClientApproverSpinnerRefresh = false;

                wantClientAccountsSpinnerRefresh = !initialClientSelection;
                wantClientAccountsSpinnerRefresh = true;
                setClientAccountsClerk(position);
                // Same pattern for the accounts clerk spinner.
                wantClientAccountsSpinnerRefresh = false;

                // Cleared after the first client selection has been handled.
                initialClientSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With no client selected, the sub-client lookup receives -1.
                setSubClient(-1);
            }
        });
    }

    /**
     * Same rules as setSubVendor, applied to the client. -1 means no client is selected.
     */
    private void setSubClient(final int intPosition) {
        String[] strClientSubNames = null;
        try {
            strClientId = MasterDataSecondaryCache.getClientNameId(intPosition);
            strClientSubNames = MasterDataSecondaryCache.getSubClientNames(strClientId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get sub-client names error");
        }
        if (strClientSubNames != null) {
            adapterSubclient = new ArrayAdapter<String>(this, R.layout.list_item, strClientSubNames);
            if (adapterSubclient.getCount() == 0)  // no info
            {
                enableOrDisableSubclient(View.GONE);
                strEntryExpenses[intSubClientEntryIndex] = null;
            } else {
                spinnerSubclient.setAdapter(adapterSubclient);

                // set selected sub client
                String strCurrentSubClient = applicationSettingsSp.getSubClient();
                if (strCurrentSubClient != null) // sub client is selected in claim
                {
                    HashMap<String, String> hashMap = MasterData.getSubClientsNameId();
                    if ((adapterSubclient != null) && (adapterSubclient.getCount() == 1))
                        spinnerSubclient.setSelection(0); // only 1 sub client possible so we have to select the first possibility in the spinner
                    else {
                        if (hashMap != null
                                && hashMap.get(strCurrentSubClient) != null)
                            spinnerSubclient.setSelection(adapterSubclient.getPosition(hashMap.get(strCurrentSubClient)));
                    }
                }
            }
            // The row is shown only when a category is selected and that category does not hide
            // the client.
            if (
                    (spinnerCategory.getSelectedItemPosition() != -1)
                            && (MasterData.getCategories().get(spinnerCategory.getSelectedItemPosition()) != null)
                            && (!MasterData.getCategories().get(spinnerCategory.getSelectedItemPosition()).getHideClient())
                    ) // if category has attribute hide client, do nothing
            {
                enableOrDisableSubclient(View.VISIBLE);
            }
            try {
                strEntryExpenses[intSubClientEntryIndex] = MasterDataSecondaryCache.getSubClientNameId(spinnerSubclient.getSelectedItemPosition());
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit set sub-client error");
            }
        } else // no info - sub client is hidden
        {
            enableOrDisableSubclient(View.GONE);
            strEntryExpenses[intSubClientEntryIndex] = null;
        }

        // With no category selected, a selected sub client keeps the row visible.
        if ((spinnerSubclient.getSelectedItem() != null)
                && (spinnerCategory.getSelectedItem() == null)) {
            enableOrDisableSubclient(View.VISIBLE);
        }

    }

    private void setClientApprovers(final int intPosition) {

        String[] strClientApproverNames = null;
       // Both flags are reset so a previous client's state does not carry over.
       hasApproverBeenDefaulted = false;
        isClaimApproverId = false;

        try {
            strClientId = MasterDataSecondaryCache.getClientNameId(intPosition);
            strClientApproverNames = MasterDataSecondaryCache.getClientApproverNames(strClientId);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit get approver names error");
        }

        // With no approvers for the client, the approver already saved on the claim is shown as a
        // one-entry list, and isClaimApproverId marks that case. Failing that, the SIP or claimant
        // journey hides the approver spinner and records that the client has no approvers.
        if (strClientApproverNames == null || strClientApproverNames.length == 0) {
				isClaimApproverId = true;
				// display the approver saved in the claim, if known
				if (claimApproverId != null && MasterData.getApproversIdName() != null &&
						MasterData.getApproversIdName().get(claimApproverId) != null) {
					strClientApproverNames = new String[]{MasterData.getApproversIdName().get(claimApproverId)};
				} else if (isSipOrCj()) {
					spinnerClientApprovers.setVisibility(View.GONE);
					cjhasClientApprovers = false;
				}
        }

        // set the client approvers spinner list
        if ((strClientApproverNames == null)
                || (strClientApproverNames.length == 0)) {
            strEntryExpenses[intClientApproverIndex] = null;
        } else {cjhasClientApprovers=true;
            if (isSipOrCj()) {
                // In the SIP or claimant journey the approver spinner is reshown only when line
                // item approval is on and either: cost centres are enabled and the client approval
                // box is ticked, or cost centres are disabled and client approval is enabled.
                if (isLineItemApproveEnabled && ((isClientCostCenterEnabled && checkboxClientApproval.isChecked()) || (!isClientCostCenterEnabled && this.isClientApprovalEnabled))){
							if (spinnerClientApprovers.getVisibility() != View.VISIBLE) {
								spinnerClientApprovers.setVisibility(View.VISIBLE);
					}
					}
            }

            // A single approver counts as defaulted. The flag is passed to the ID lookup below.
            if (strClientApproverNames.length == 1) {
                strClientApproverNames = new String[]{strClientApproverNames[0]};
                this.hasApproverBeenDefaulted = true;
            }

            // The adapter is replaced only when a refresh is wanted. Otherwise the current list
            // stays and the flag is armed for the next call.
            if (wantClientApproverSpinnerRefresh) {
                adapterClientApprovers = new ArrayAdapter<String>(this, R.layout.list_item, strClientApproverNames);
                spinnerClientApprovers.setAdapter(adapterClientApprovers);
            } else {
                wantClientApproverSpinnerRefresh = true;
            }
        }

        // set the start selection in the approvers spinner
        try {
            // The approver ID is read from the spinner's current position. A failed lookup is
            // logged and leaves the entry as it was before this statement.
            strEntryExpenses[intClientApproverIndex] = MasterDataSecondaryCache.getClientApproverId(spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted);
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim items add / edit set client approver error");
        }
    }

    private void setVendor() {
        setVendorSpinner();
    }

    private void setVendorSpinner() {
        // set the vendor spinner list
        CompanySettingsDao csDao = new CompanySettingsDao();
        // The vendor row is shown only when master data has vendor names and the company has
        // vendors enabled. Otherwise it is hidden.
        if (MasterData.getVendorNames() != null
                && csDao.isCompanyVendorEnabled()) {
            // prepare array for spinner
            ArrayList<String> listStrEntryVendors = new ArrayList<String>(Arrays.asList(MasterData.getVendorNames()));
            String[] arrstrEntryVendors = listStrEntryVendors.toArray(new String[listStrEntryVendors.size()]);
            adapterVendor = new ArrayAdapter<String>(this, R.layout.list_item, arrstrEntryVendors);

            if (adapterVendor.getCount() == 0) { // the spinner is empty
                enableOrDisableVendor(View.GONE);
            } else {
                spinnerVendor.setAdapter(adapterVendor);
                // set initial selected vendor spinner
                String strAppSetVendor = applicationSettingsSp.getVendor();
                HashMap<String, String> vendorIdMapName = MasterData.getVendorsNameId();
                // A vendor stored on the claim takes precedence. The company default vendor is
                // tried only when none is stored. A stored ID missing from master data leaves the
                // spinner at its current position.
                if (strAppSetVendor != null) // vendor is selected in claim
                {
                    if (vendorIdMapName != null
                            && vendorIdMapName.get(strAppSetVendor) != null) { // vendor ID is well recognized as ID contained in master data
                        // set vendor in spinner, spinner values and select it
                        spinnerVendor.setSelection(adapterVendor.getPosition(vendorIdMapName.get(strAppSetVendor)));
                    }
                } else {// otherwise select the company's default vendor
                    String defaultVendorId = csDao.getDefaultVendorId();
                    if (defaultVendorId != null
                            && vendorIdMapName != null
                            && vendorIdMapName.get(defaultVendorId) != null) // vendor ID is well recognized as ID contained in master data
                    {
                        // set vendor in spinner, spinner values and select it
                        if (vendorIdMapName.get(defaultVendorId) != null) { // vendor ID is well recognized as ID contained in master data
                            // set vendor in spinner, spinner values and select it
                            spinnerVendor.setSelection(adapterVendor.getPosition(vendorIdMapName.get(defaultVendorId)));
                        }
                    }
                }

                // set vendor in entry array
                try {
                    strEntryExpenses[intVendorEntryIndex] = MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition());
                } catch (Exception e) {
                    ErrorLogger.log(e, "Claim items add / edit set vendor error");
                }
                // hide keyboard
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(spinnerVendor.getWindowToken(), 0);
            }

            enableOrDisableVendor(View.VISIBLE);
        } else {
            enableOrDisableVendor(View.GONE);
        }
    }

    private void setOnVendorSelection() {
        spinnerVendor.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

                // close keyboard if opened
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(spinnerVendor.getWindowToken(), 0);
                setSubVendor(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setSubVendor(-1);
            }
        });
    }

    /**
     * True for either the claimant journey or SIP.
     */
    private boolean isSipOrCj() {
        return instanceState.isClaimantJourney() || instanceState.isSip();
    }

	private  FormListRowEditText editTextAmount;
	private  FormListRowEditText editTextFxRate;
    private  FormListRowSpinner spinnerCountry;
    private  FormListRowSpinner spinnerVatRate;
    private  FormListRowSpinner spinnerCo2Vehicle;
    private  FormListRowSpinner spinnerClientApprovers;
    private  FormListRowCategory spinnerCategory;
	private  FormListRowSpinner spinnerVendor;
	private  FormListRowSpinner spinnerSubVendor;
	private  FormListRowSpinner spinnerClient;
	private  FormListRowSpinner spinnerSubclient;


    private ArrayAdapter<String> arrAdapterVatrate;
    private ArrayAdapter<VehicleSizeAndFuel> arrAdapterCo2VehiculeSizeAndFuel;
    private ArrayAdapter<String> adapterVendor;
    private ArrayAdapter<String> adapterSubVendor;
    private ArrayAdapter<String> adapterSubclient;
	private ArrayAdapter<String> adapterClientApprovers;
    private FormListRowCheckbox checkboxClientApproval;
    private ClaimItemStateService instanceState;

	public CO2Service co2Service;

	private String strVendorId;
	private String strClientId;
	private boolean isClientApprovalEnabled;
    private boolean isLineItemApproveEnabled;
    private boolean isClaimApproverId;
    private boolean isClientCostCenterEnabled;


    private FormListRowDualRadio vatRadio;

    /**
     * null until setClientApprovers decides whether the client has approvers in the SIP or
     * claimant journey.
     */
    Boolean cjhasClientApprovers = null;

    /**
     * Order matters: setCategory runs before setClient because setSubClient reads the selected
     * category to decide whether the sub-client row is shown. setAttendeeViewInCreate also reads
     * the selected category. Selection listeners are attached after the spinners are populated.
     */
    private void setSpinners() {
        loadSpinnerCountry();
        setVatRateChecked(true);
        setRadiobuttonBehavior();
        setCurrency();
        setCategory();
        setClient();
        setVendor();
        setCountry();
        setRadioButtonVatRate();
        setRadioButtonVatAmount();
        setVatRate();
        setEditTextFxRate();

        setAttendeeViewInCreate();

        setOnMileageRateSelection();
        setCo2CarVehiculeSpinner();
        setOnPerDiemRateSelection();
        loadSpinnerCountryVisited();
        loadSpinnerOffsetMileageType();
        setOnCountryVisitedSelection();
    }

	private void setCo2CarVehiculeSpinner()
	{
		// Without vehicle master data, the CO2 spinner gets no adapter and no listener.
		if (MasterData.getVehicleSizeAndFuels() != null) {
			arrAdapterCo2VehiculeSizeAndFuel = new ArrayAdapter<VehicleSizeAndFuel>(
					this, R.layout.list_item, MasterData.getVehicleSizeAndFuels());
			spinnerCo2Vehicle.setAdapter(arrAdapterCo2VehiculeSizeAndFuel);
			spinnerCo2Vehicle.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(
					AdapterView<?> adapterView, View view, int pos, long l) {
					// The item at the selected position is passed to co2Service so it can react to
					// the vehicle change.
					VehicleSizeAndFuel vehicleSizeAndFuel =
						(VehicleSizeAndFuel) ExpClaimItemsAddEditActivity.this
							.arrAdapterCo2VehiculeSizeAndFuel.getItem(pos);
					ExpClaimItemsAddEditActivity.this.co2Service
						.handleVehicleChange(vehicleSizeAndFuel);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {}
			});
		}
	}

	/**
	 * Without a selected category id the attendee view is left unchanged. Failures are logged,
	 * with number format errors logged separately.
	 */
	private void setAttendeeViewInCreate() {
		try {
			String categoryId = getSelectedCategoryId();
			if (categoryId != null) {
				setAttendeeView(categoryId);
			}
		} catch (NumberFormatException nfe) {
			ErrorLogger.log(nfe, "Claim items add / edit set attendee view number format error");
		} catch (Exception exc) {
			ErrorLogger.log(exc, "Claim items add / edit set attendee view error");
		}
	}

}
