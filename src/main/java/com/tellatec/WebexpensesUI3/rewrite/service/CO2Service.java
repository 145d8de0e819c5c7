/*
 * Keeps an expense claim item form's carbon-emission section in step with its category and travel
 * fields, and fills the form's distance and kg fields from carbon calculations. The activity calls
 * onCategoryChange to pick a mode (air, rail, car, cycle or none), then the handle methods as
 * fields change. Each of these updates cached inputs and calls handleCo2, which builds a
 * CarbonTravelCriteria and runs LoadAsyncCarbonResponse with this object as delegate, so results
 * return through onCarbonsResponse. setDetails loads a saved item's values into this state and
 * getCo2ClaimItem copies them back into an item for saving. Most handlers do nothing while the
 * activity is loading or in approver mode.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customListAdapter.CarbonAutoCompleteAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncCarbonResponse;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICarbonResponseDelegate;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Airport;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.RailStation;
import com.tellatec.WebexpensesUI3.rewrite.models.VehicleSizeAndFuel;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CarbonTravelCriteria;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the carbon response delegate, so LoadAsyncCarbonResponse calls back onCarbonsResponse
 * and getWindow on this instance.
 */
public class CO2Service implements ICarbonResponseDelegate {

    private ExpClaimItemsAddEditActivity activity;
    private boolean isCo2Rail = false;

    public CO2Service(ExpClaimItemsAddEditActivity activity) {
        this.activity = activity;
    }

    private boolean isCo2Air = false;
    private boolean isCo2Car = false;

    private boolean isCo2Cycle = false;
    private boolean isReturn = false;
    /**
     * True when any of the four mode flags is set. Because each setter clears the others when set
     * true, at most one mode is active.
     */
    private boolean isCo2() {
        if(isCo2Air() || isCo2Car() || isCo2Rail() || isCo2Cycle()) {
            return true;
        }
        return false;
    }

    /**
     * Clears all four modes. Passing false to each setter triggers no cascading calls.
     */
    private void setNotCo2() {
        setCo2Air(false);
        setCo2Car(false);
        setCo2Cycle(false);
        setCo2Rail(false);
    }

    private boolean isCo2Rail() {
        return isCo2Rail;
    }
    /**
     * Setting true clears the other three modes. Those calls pass false and return at once, so the
     * setters never recurse into each other.
     */
    private void setCo2Rail(boolean isco2Rail) {
        this.isCo2Rail = isco2Rail;
        if(isco2Rail) {
            setCo2Air(false);
            setCo2Car(false);
            setCo2Cycle(false);
        }
    }

    private boolean isCo2Air() {
        return isCo2Air;
    }
    private void setCo2Air(boolean isco2Air) {
        this.isCo2Air = isco2Air;
        if(isco2Air) {
            setCo2Rail(false);
            setCo2Car(false);
            setCo2Cycle(false);
        }
    }

    public boolean isCo2Car() {
        return isCo2Car;
    }
    private void setCo2Car(boolean isco2Car) {
        this.isCo2Car = isco2Car;
        if(isco2Car) {
            setCo2Rail(false);
            setCo2Air(false);
            setCo2Cycle(false);
        }
    }

    private boolean isCo2Cycle() {
        return isCo2Cycle;
    }
    private void setCo2Cycle(boolean isco2Cycle) {
        this.isCo2Cycle = isco2Cycle;
        if(isco2Cycle) {
            setCo2Rail(false);
            setCo2Air(false);
            setCo2Car(false);
        }
    }

    /**
     * Cached route text used by handleCo2 for air and rail requests and by
     * handleTravelFieldsChange to detect changes. It is null when no air or rail mode is active.
     */
    public String getTravelFrom() {
        return travelFrom;
    }
    public void setTravelFrom(String travelFrom) {
        this.travelFrom = travelFrom;
    }
    public String getTravelTo() {
        return travelTo;
    }
    public void setTravelTo(String travelTo) {
        this.travelTo = travelTo;
    }

    private String travelFrom = null;
    private String travelTo = null;

    /**
     * The vehicle sent with car requests. Its id is written to the claim item by getCo2ClaimItem.
     */
    private VehicleSizeAndFuel getSelectedVehicle() {
        return selectedVehicle;
    }
    public void setSelectedVehicle(VehicleSizeAndFuel selectedVehicle) {
        this.selectedVehicle = selectedVehicle;
    }
    private VehicleSizeAndFuel selectedVehicle;

    private CarbonAutoCompleteAdapter<Airport> airportAdapter = null;
    /**
     * Built once from the airport master data on first use, then cached for the life of this
     * service and shared by both travel fields.
     */
    private CarbonAutoCompleteAdapter<Airport> getAirportAdapater() {
        if(airportAdapter == null) {
            List<Airport> airports = MasterData.getAirports(activity);
            airportAdapter = new CarbonAutoCompleteAdapter<Airport>(activity, android.R.layout.simple_dropdown_item_1line, airports);
        }
        return airportAdapter;
    }

    private CarbonAutoCompleteAdapter<RailStation> railStationAdapter = null;
    /**
     * Built lazily and cached like the airport adapter, using the rail station master data.
     */
    private CarbonAutoCompleteAdapter<RailStation> getRailStationAdapater() {
        if(railStationAdapter == null) {
            List<RailStation> railStations = MasterData.getRailStations(activity);
            railStationAdapter = new CarbonAutoCompleteAdapter<RailStation>(activity, android.R.layout.simple_dropdown_item_1line, railStations);
        }
        return railStationAdapter;
    }

    /**
     * Last mileage value sent for car calculations. It is null until entered, and onCategoryChange
     * clears it.
     */
    private Double carMileageUnits;
    public Double getCarMileageUnits() {
        return carMileageUnits;
    }
    public void setCarMileageUnits(Double carMileageUnits) {
        this.carMileageUnits = carMileageUnits;
    }
    /**
     * Only acts in air or rail mode. In any other mode the cached route is cleared so a later
     * switch to air or rail starts fresh.
     */
    public void handleTravelFieldsChange(FormListRowAutoComplete travelFromField, FormListRowAutoComplete travelToField) {
        if(!activity.isLoading() && !activity.isApprover()) {
            if (isCo2Air() || isCo2Rail()) {
                String newTravelFrom = travelFromField.getText().toString();
                String newTravelTo = travelToField.getText().toString();
                boolean toFromChanged = false;
                // A request is sent only when both ends are non-blank and at least one differs
                // from the cached value. The comparison is case-sensitive and does not trim.
                if (!newTravelFrom.trim().equals("")
                        && !newTravelTo.trim().equals("")
                        && (!newTravelFrom.equals(travelFrom)
                        || !newTravelTo.equals(travelTo))) {
                    toFromChanged = true;

                }
                // The cache is updated even when no request is made, so blank values are
                // remembered too.
                travelFrom = newTravelFrom;
                travelTo = newTravelTo;
                if (toFromChanged) {
                    handleCo2();
                } else {
                    // When either end is blank, an empty criteria object goes straight to
                    // onCarbonsResponse without any request. This lets the displayed figures be
                    // refreshed from an empty result instead of staying at the old route's values.
                    if (newTravelFrom.trim().equals("") || newTravelTo.trim().equals("")) {
                        CarbonTravelCriteria csc = new CarbonTravelCriteria();
                        onCarbonsResponse(csc);
                    }
                }
            } else {
                this.travelFrom = null;
                this.travelTo = null;
            }
        }
    }

    /**
     * Scales the shown figures instead of requesting a new calculation. Example: a distance of 120
     * becomes 240 when return is ticked and goes back to 60 when it is cleared.
     */
    public void handleReturnCHange() {
        if(!activity.isLoading() && !activity.isApprover()) {
            boolean newIsReturn = activity.getCheckBoxTravelReturn().isChecked();
            boolean returnStatusChanged = false;
            // isReturn holds the last seen checkbox state. A repeated call with the same state
            // changes nothing.
            if (newIsReturn != isReturn) {
                returnStatusChanged = true;
            }
            isReturn = newIsReturn;
            if (returnStatusChanged && (isCo2Rail() || isCo2Air())) {
                String co2DistanceText = activity.getCo2DistanceText().getText();
                String co2KgText = activity.getCo2KgText().getText();
                if (!co2DistanceText.trim().equals("")) {
                    // Text that cannot be parsed falls back to 0.0 and fails the positive check
                    // below, so blank, zero or unparsable values are left untouched.
                    Double d = NumberHandlerDao.safeMoneyStringToDouble(co2DistanceText, 0.0);
                    if (d > 0) {
                        if (isReturn) {
                            d = d * 2;
                        } else {
                            d = d / 2;
                        }
                        // Commas are stripped from the rounded text so the field holds a plain
                        // number that parses back the same way on the next toggle.
                        activity.getCo2DistanceText().setText(
                                NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(d).replace(",", ""));
                    }
                }
                if (!co2KgText.trim().equals("")) {
                    Double d = NumberHandlerDao.safeMoneyStringToDouble(co2KgText, 0.0);
                    if (d > 0) {
                        if (isReturn) {
                            d = d * 2;
                        } else {
                            d = d / 2;
                        }
                        activity.getCo2KgText().setText(
                                NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(d).replace(",", ""));
                    }
                }
            }
        }
    }

    public void handleVehicleChange(VehicleSizeAndFuel vehicle) {
        if(isCo2Car() && !activity.isLoading() && !activity.isApprover()) {
            // Compares by reference, so a different object holding the same vehicle still counts
            // as a change. A null vehicle is ignored and keeps the previous selection.
            if(getSelectedVehicle() != vehicle) {
                if(vehicle != null) {
                    setSelectedVehicle(vehicle);
                    handleCo2();
                }
            }
        }
    }

    /**
     * Always recalculates when editing is allowed, even if the date has not changed. The date goes
     * into every request type.
     */
    public void handleExpenseDateChange(Date date) {
        if(!activity.isLoading() && !activity.isApprover()) {
            setExpenseDate(date);
            handleCo2();
        }
    }

    /**
     * Blank text is ignored. Unparsable text becomes 0.0. A request is sent only when the parsed
     * value differs from the cached one; a null cache never equals a parsed value, so the first
     * entry always triggers one.
     */
    public void handleMileageUnitsChange() {
        String co2MileageText = activity.getEditTextMileageUnits().getText().toString();
        if(isCo2Car() && !co2MileageText.trim().equals("")
                && !activity.isLoading() && !activity.isApprover()) {
            Double newMileageVal = NumberHandlerDao.safeMoneyStringToDouble(co2MileageText, 0.0);
            if(!newMileageVal.equals(carMileageUnits)) {
                carMileageUnits = newMileageVal;
                handleCo2();
            }
        }
    }

    /**
     * Mileage is reset based on the mode that was active before this call, because the mode flags
     * are changed only further down.
     */
    public void onCategoryChange(Category cat) {
        if (cat != null && isCo2()) {
            if(!activity.isLoading()) {
                activity.getEditTextMileageUnits().setText("");
                setCarMileageUnits(null);
            }
        }
        FormListRowAutoComplete travelFrom = activity.getEditTravelFrom();
        FormListRowAutoComplete travelTo = activity.getEditTravelTo();
        // Travel fields are cleared only when switching into air from another mode. Re-selecting
        // an air category keeps the route already typed.
        if (cat != null && cat.getCarbon() && cat.isCarbonAir()) {
            if(!isCo2Air() && !activity.isLoading()) {
                travelFrom.setText("");
                travelTo.setText("");
            }
            setCo2Air(true);
            travelFrom.setAdapter(getAirportAdapater());
            travelTo.setAdapter(getAirportAdapater());
            // Air and rail show the distance field and hide the vehicle spinner.
            activity.getCo2Layout().setVisibility(View.VISIBLE);
            activity.getCo2VehicleSpinner().setVisibility(View.GONE);
            activity.getCo2DistanceText().setVisibility(View.VISIBLE);
        } else if (cat != null && cat.getCarbon() && cat.isCarbonRail()) {
            if(!isCo2Rail() && !activity.isLoading()) {
                travelFrom.setText("");
                travelTo.setText("");
            }
            setCo2Rail(true);
            travelFrom.setAdapter(getRailStationAdapater());
            travelTo.setAdapter(getRailStationAdapater());
            activity.getCo2Layout().setVisibility(View.VISIBLE);
            activity.getCo2VehicleSpinner().setVisibility(View.GONE);
            activity.getCo2DistanceText().setVisibility(View.VISIBLE);
        } else {
            // Unlike air and rail, car and cycle clear the travel fields every time when not
            // loading, even when the mode is unchanged.
            if (cat != null && cat.getCarbon() && cat.isCarbonCar()) {
                setCo2Car(true);
                activity.getCo2Layout().setVisibility(View.VISIBLE);
                activity.getCo2VehicleSpinner().setVisibility(View.VISIBLE);
                if(!activity.isLoading()) {
                    travelFrom.setText("");
                    travelTo.setText("");
                }
                // Starts from whatever the spinner currently shows, so car requests have a vehicle
                // before the user touches the spinner.
                setSelectedVehicle((VehicleSizeAndFuel) activity.getCo2VehicleSpinner().getSelectedItem());
            } else if (cat != null && cat.getCarbon() && cat.isCarbonCycle()) {
                setCo2Cycle(true);
                activity.getCo2Layout().setVisibility(View.VISIBLE);
                activity.getCo2VehicleSpinner().setVisibility(View.GONE);
                if(!activity.isLoading()) {
                    // Cycle travel is given zero emissions directly, and handleCo2 sends no
                    // request for it.
                    activity.getCo2KgText().setText("0.00");
                    travelFrom.setText("");
                    travelTo.setText("");
                }
            } else {
                setNotCo2();
                activity.getCo2Layout().setVisibility(View.GONE);
            }
            // Car, cycle and non-carbon categories all hide the distance field and remove the
            // autocomplete lists from the travel fields.
            activity.getCo2DistanceText().setVisibility(View.GONE);
            travelFrom.setAdapter(null);
            travelTo.setAdapter(null);
        }
    }

    /**
     * Exactly one branch runs, chosen by the active mode. Each request branch sets
     * loadingCo2Values before starting the async task, and onCarbonsResponse clears it.
     */
    private void handleCo2() {
        if (isCo2()) {
            loadingCo2Values = true;
            if (isCo2Air()) {
                CarbonTravelCriteria csc = new CarbonTravelCriteria();
                String travelFromText = travelFrom;
                String travelToText = travelTo;
                // Display names found in the airport map are replaced by their IATA codes. Text
                // not in the map is sent exactly as typed.
                if (travelFromText != null &&
                        !travelFromText.trim().equals("")
                        && MasterData.getAirportDisplayNameMap(activity).containsKey(travelFromText)) {
                    travelFromText = MasterData.getAirportDisplayNameMap(activity).get(travelFromText).getIataCode();
                }
                if (travelToText != null &&
                        !travelToText.trim().equals("")
                        && MasterData.getAirportDisplayNameMap(activity).containsKey(travelToText)) {
                    travelToText = MasterData.getAirportDisplayNameMap(activity).get(travelToText).getIataCode();
                }
                csc.setTravelFrom(travelFromText);
                csc.setTravelTo(travelToText);
                csc.setVehicleType(CarbonTravelCriteria.vehicleTypes.Air);
                // A company distance unit type of 1 requests distances not in kilometres; any
                // other value requests kilometres.
                csc.setDistanceInKm(!MasterData.getCompany().getDistanceUnitType().equals(1));
                csc.setCompanyCar(false);
                csc.setExpenseDate(getExpenseDate() != null ? getExpenseDate().getTime() : null);
                LoadAsyncCarbonResponse carbonResponse = new LoadAsyncCarbonResponse(this);
                carbonResponse.execute(csc);
            } else if (isCo2Rail()) {
                CarbonTravelCriteria csc = new CarbonTravelCriteria();
                String travelFromText = travelFrom;
                String travelToText = travelTo;
                // Rail sends the cached station text unchanged, with no code lookup.
                csc.setTravelFrom(travelFromText);
                csc.setTravelTo(travelToText);
                csc.setVehicleType(CarbonTravelCriteria.vehicleTypes.Rail);
                csc.setDistanceInKm(!MasterData.getCompany().getDistanceUnitType().equals(1));
                csc.setCompanyCar(false);
                csc.setExpenseDate(getExpenseDate() != null ? getExpenseDate().getTime() : null);
                LoadAsyncCarbonResponse carbonResponse = new LoadAsyncCarbonResponse(this);
                carbonResponse.execute(csc);
            } else if (isCo2Car()) {
                CarbonTravelCriteria csc = new CarbonTravelCriteria();
                csc.setNumberofMileageUnits(getCarMileageUnits());
                csc.setFuel(getSelectedVehicle() == null ? "" : getSelectedVehicle().getFuelType());
                csc.setSize(getSelectedVehicle() == null ? "" : getSelectedVehicle().getVehicleSize());
                // Car reads the live field text instead of the cached route, which is null outside
                // air and rail mode.
                csc.setTravelFrom(activity.getEditTravelFrom().getText());
                csc.setTravelTo(activity.getEditTravelTo().getText());
                csc.setVehicleType(CarbonTravelCriteria.vehicleTypes.Car);
                csc.setDistanceInKm(!MasterData.getCompany().getDistanceUnitType().equals(1));
                csc.setCompanyCar(false);
                csc.setExpenseDate(getExpenseDate() != null ? getExpenseDate().getTime() : null);
                LoadAsyncCarbonResponse carbonResponse = new LoadAsyncCarbonResponse(this);
                carbonResponse.execute(csc);
            } else {
                activity.getCo2KgText().setText("0.00");
                loadingCo2Values = false;
            }
        }
        // Runs on every call, even when no mode is active, so validateIsCalculationComplete stops
        // reporting a pending route change.
        fromToChanged = false;
    }

    @Override
    public void onCarbonsResponse(CarbonTravelCriteria carbonCalculcations) {
        // A null result in an active mode updates no fields but still clears the loading flag
        // below.
        if (isCo2() && carbonCalculcations != null) {
            // The service returns one-way figures, so a ticked return box doubles them after
            // rounding. Example: a distance of 150.456 rounds to 150.46 and is shown doubled, at
            // about 300.92. A null value shows as 0.00 and is not doubled.
            if((isCo2Air() || isCo2Rail()) && activity.getCheckBoxTravelReturn().isChecked()) {
                activity.getCo2DistanceText().setText(carbonCalculcations.getDistance() == null ? "0.00" : Double.valueOf(
                        NumberHandlerDao.round(carbonCalculcations.getDistance().floatValue(), 2) * 2).toString().replace(",", ""));
                activity.getCo2KgText().setText(carbonCalculcations.getCarbonEmission() == null ? "0.00" :
                        Double.valueOf(
                                NumberHandlerDao.round(
                                        carbonCalculcations.getCarbonEmission().floatValue(), 2) * 2).toString().replace(",", ""));
            }
            else {
                activity.getCo2DistanceText().setText(carbonCalculcations.getDistance() == null ? "0.00" : Double.valueOf(
                        NumberHandlerDao.round(carbonCalculcations.getDistance().floatValue(), 2)).toString());
                activity.getCo2KgText().setText(carbonCalculcations.getCarbonEmission() == null ? "0.00" :
                        Double.valueOf(
                                NumberHandlerDao.round(
                                        carbonCalculcations.getCarbonEmission().floatValue(), 2)).toString());
            }
            // Dataset name and year are kept so getCo2ClaimItem can save them with the item.
            setDataSetName(carbonCalculcations.getDataSetName());
            setDataSetYear(carbonCalculcations.getDataSetYear());
        } else if (!isCo2()) {
            activity.getCo2DistanceText().setText(null);
            activity.getCo2KgText().setText(null);
            setDataSetYear(null);
            setDataSetName(null);
        }
        loadingCo2Values = false;
        // When set, a save deferred until the calculation finished resumes here. A failure is
        // logged and not rethrown.
        if(validateAndSaveOnResults) {
            try {
                activity.checkFutureDateThenSave(false);
            } catch (Throwable ex) {
                ErrorLogger.log(ex, "Claim items add / edit validate and save error");
            }
        }
    }

    /**
     * Returns the host activity's window, as the delegate interface requires.
     */
    @Override
    public Window getWindow() {
        return activity.getWindow();
    }

    /**
     * Mutates and returns the same item. Distance is saved for air and rail, the vehicle id for
     * car, and the kg and dataset values for every active mode, cycle included. With no mode
     * active the item is returned unchanged.
     */
    public ClaimItemDbm getCo2ClaimItem(ClaimItemDbm claimItemDbm) {
        if(isCo2()) {
            if(isCo2Air() || isCo2Rail()) {
                claimItemDbm.setAirDistance(activity.getCo2DistanceText().getText());
            }
            else if(isCo2Car()) {
                claimItemDbm.setVehicleSizeandFuel(selectedVehicle.getId().toString());
            }
            claimItemDbm.setCarbonEmission(activity.getCo2KgText().getText());
            //Area - meta data dataset
            claimItemDbm.setCo2DatasetName(getDataSetName());
            claimItemDbm.setCo2DatasetYear(getDataSetYear());
        }
        return claimItemDbm;
    }

    /**
     * Restores state from a saved item without sending a request. Missing distance or emission
     * values show as empty text.
     */
    public void setDetails(ClaimItemDbm claimItemDbm) {
        activity.getCo2DistanceText().setText(claimItemDbm.getAirDistance() != null ? claimItemDbm.getAirDistance() : "");
        activity.getCo2KgText().setText(claimItemDbm.getCarbonEmission() != null ? claimItemDbm.getCarbonEmission() : "");
        if (claimItemDbm.getVehicleSizeandFuel() != null) {
            // The vehicle and spinner are only set when the stored id is found in master data;
            // otherwise the current selection stays.
            if (MasterData.getVehicleSizeAndFuelById(claimItemDbm.getVehicleSizeandFuel()) != null) {
                setSelectedVehicle(MasterData.getVehicleSizeAndFuelById(claimItemDbm.getVehicleSizeandFuel()));
                ArrayAdapter<VehicleSizeAndFuel> vehicleSizeAndFuelArrayAdapter = (ArrayAdapter)
                        activity.getCo2VehicleSpinner().getAdapter();
                // getPosition finds the vehicle by equality in the spinner's adapter.
                int pos = vehicleSizeAndFuelArrayAdapter.getPosition(getSelectedVehicle());
                activity.getCo2VehicleSpinner().setSelection(pos);
            }
        }
        try {
            // Saved dates use this fixed US-locale pattern in the device's time zone. If parsing
            // fails the error is logged and the previous expense date is kept.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            setExpenseDate(simpleDateFormat.parse(claimItemDbm.getExpenseDate()));
        } catch (Throwable e) {
            ErrorLogger.log(e, "CO2 expense date parse error");
        }
        setTravelFrom(claimItemDbm.getTravelFrom());
        setTravelTo(claimItemDbm.getTravelTo());
        // Only sets the flag. Any non-blank value other than a case-insensitive false marks the
        // trip as return, and an existing true is never reset here.
        if(claimItemDbm.getTravelReturn() != null && !claimItemDbm.getTravelReturn().trim().equalsIgnoreCase("false")) {
            isReturn = true;
        }
        if (claimItemDbm.getMileageUnits() != null) {
            String milUnits = claimItemDbm.getMileageUnits().trim();
            if(!milUnits.equals("")) {
                // Unparsable stored mileage becomes 0.0, while blank text leaves the cached value
                // unchanged.
                setCarMileageUnits(NumberHandlerDao.safeMoneyStringToDouble(milUnits, 0.0));
            }
        }
        //Area - setting meta data dataset
        setDataSetName(claimItemDbm.getCo2DatasetName());
        setDataSetYear(claimItemDbm.getCo2DatasetYear());
    }

    /**
     * Marks a route edit that has not been sent yet. It is set through setFromToChanged and
     * cleared at the end of each handleCo2 call.
     */
    private boolean fromToChanged = false;

    public void setFromToChanged() {
        this.fromToChanged = true;
    }

    /**
     * True from the start of an async request until onCarbonsResponse runs, or until the cycle
     * branch of handleCo2 clears it.
     */
    private boolean loadingCo2Values = false;
    /**
     * Car, cycle and non-carbon modes always count as complete, since their values are set right
     * away or do not depend on a route.
     */
    public boolean validateIsCalculationComplete() {
        // Air and rail results arrive asynchronously; incomplete while loading or after an unprocessed from/to change
        if(isCo2Air() || isCo2Rail()) {
            return loadingCo2Values || fromToChanged ? false : true;
        }
        return true;
    }

    /**
     * Sent with every request as epoch milliseconds, or as null when unset.
     */
    private Date expenseDate;

    public Date getExpenseDate() {
        return expenseDate;
    }

    public void setExpenseDate(Date expenseDate) {
        this.expenseDate = expenseDate;
    }

    /**
     * When true, onCarbonsResponse starts the activity's save after showing results.
     */
    private boolean validateAndSaveOnResults = false;

    //Area - setting meta data dataset
    private String dataSetName;

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    /**
     * Year of the emission dataset reported with the last result or loaded from the saved item. It
     * is null when no carbon mode is active.
     */
    private Long dataSetYear;

    public Long getDataSetYear() {
        return dataSetYear;
    }

    public void setDataSetYear(Long dataSetYear) {
        this.dataSetYear = dataSetYear;
    }
}
