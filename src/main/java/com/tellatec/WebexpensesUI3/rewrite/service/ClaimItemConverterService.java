/*
 * Maps a claim item between three shapes: the stored row ClaimItemDbm, whose fields
 * convertFormToDbm fills with strings; the typed web-service form ClaimItemFormWsm; and the
 * ClaimItem model. Each static method returns null for null input. Otherwise it builds a new
 * target and copies fields one by one, converting types through ConversionUtil. Each method then
 * builds the nested attendee and split-item lists, skipping null entries and always setting a
 * list, empty rather than null. Attendee and split conversions are handed to
 * AttendeeConverterService and SplitClaimItemConverterService. The class holds no state.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.AttendeeWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.SplitItemFormWsm;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class ClaimItemConverterService {

    /**
     * Builds an upload form from a stored row plus its attendee rows and split items, which are
     * passed in separately. The claim id comes from the argument, not from the row. Returns null
     * only when the row is null; null attendee or split lists give empty lists.
     */
    public static ClaimItemFormWsm convertDbmToForm(Long claimId, ClaimItemDbm claimItemDbm, List<AttendeeDbm> attendees, List<SplitPm> splitItems) {
        if (claimItemDbm == null)
            return null;
        ClaimItemFormWsm claimItemFormWsm = new ClaimItemFormWsm();
        claimItemFormWsm.setClaimId(claimId);
        // The row's claim item id becomes the form id, while the local row id goes separately into
        // mobileId below.
        claimItemFormWsm.setId(ConversionUtil.toLong(claimItemDbm.getClaimItemId()));
        claimItemFormWsm.setItemNumber(claimItemDbm.getItemNumber());
        claimItemFormWsm.setActualDistance(ConversionUtil.toDouble(claimItemDbm.getActualDistance()));
        claimItemFormWsm.setAirDistance(ConversionUtil.toDouble(claimItemDbm.getAirDistance()));
        // The row's single fxRate fills both amendFxRate and fxRate on the form.
        claimItemFormWsm.setAmendFxRate(ConversionUtil.toDouble(claimItemDbm.getFxRate()));
        claimItemFormWsm.setAmount(ConversionUtil.toDouble(claimItemDbm.getAmount()));
        claimItemFormWsm.setCarbonEmission(ConversionUtil.toDouble(claimItemDbm.getCarbonEmission()));
        claimItemFormWsm.setCategoryId(ConversionUtil.toLong(claimItemDbm.getCategoryId()));
        claimItemFormWsm.setCcAdditionalDescription(claimItemDbm.getAdditionalDescription());
        claimItemFormWsm.setClientApprovalEnabled(ConversionUtil.toBoolean(claimItemDbm.getClientApprovalEnabled()));
        claimItemFormWsm.setClientId(ConversionUtil.toLong(claimItemDbm.getClientId()));
        claimItemFormWsm.setCountryId(ConversionUtil.toLong(claimItemDbm.getCountryId()));
        claimItemFormWsm.setCurrencyId(ConversionUtil.toLong(claimItemDbm.getCurrencyId()));
        claimItemFormWsm.setDateModified(ConversionUtil.toLong(claimItemDbm.getDateModified()));
        claimItemFormWsm.setDeleted(ConversionUtil.toBoolean(claimItemDbm.getDeletion()));
        claimItemFormWsm.setDescription(claimItemDbm.getDescription());
        claimItemFormWsm.setDistanceChanged(ConversionUtil.toBoolean(claimItemDbm.getDistanceChanged()));
        claimItemFormWsm.setDraft(ConversionUtil.toBoolean(claimItemDbm.getDraft()));
        // The stored date string is parsed to a Date and then to a long. convertFormToDbm reverses
        // this with convertLongToDateString.
        claimItemFormWsm.setExpenseDate(ConversionUtil.convertDateToLong(ConversionUtil.convertStringToDate(claimItemDbm.getExpenseDate())));
        claimItemFormWsm.setFreeText(claimItemDbm.getExtraDetail());
        claimItemFormWsm.setFxRate(ConversionUtil.toDouble(claimItemDbm.getFxRate()));
        claimItemFormWsm.setHasClaimItemAttachment(claimItemDbm.getHasAttachment());
        claimItemFormWsm.setInvalidClient(claimItemDbm.getInvalidClient());
        claimItemFormWsm.setMileageRateDurationId(ConversionUtil.toLong(claimItemDbm.getMileageratedurationid()));
        claimItemFormWsm.setMileageRateId(ConversionUtil.toLong(claimItemDbm.getMileagerateid()));
        // Row id maps to mobileId, which is kept apart from the id set from claimItemId.
        claimItemFormWsm.setMobileId(ConversionUtil.toLong(claimItemDbm.getRowId()));
        claimItemFormWsm.setNoOfSpentUnits(ConversionUtil.toInteger(claimItemDbm.getNoOfSpentUnits()));
        claimItemFormWsm.setNumberofMileageUnits(ConversionUtil.toDouble(claimItemDbm.getMileageUnits()));
        claimItemFormWsm.setPrivateMileage(claimItemDbm.getPrivateMileage());
        claimItemFormWsm.setReturnJourney(ConversionUtil.toBoolean(claimItemDbm.getTravelReturn()));
        claimItemFormWsm.setSource(claimItemDbm.getSource());
        claimItemFormWsm.setSubClientId(ConversionUtil.toLong(claimItemDbm.getSubclientId()));
        claimItemFormWsm.setSubVendorId(ConversionUtil.toLong(claimItemDbm.getSubVendorId()));
        claimItemFormWsm.setTravelFrom(claimItemDbm.getTravelFrom());
        claimItemFormWsm.setTravelTo(claimItemDbm.getTravelTo());
        claimItemFormWsm.setTravelVia(claimItemDbm.getTravelVia());
        claimItemFormWsm.setTravelDetails(claimItemDbm.getTravelDetails());
        claimItemFormWsm.setVatAmount(ConversionUtil.toDouble(claimItemDbm.getVatAmount()));
        claimItemFormWsm.setVatRate(ConversionUtil.toDouble(claimItemDbm.getVatRate()));
        claimItemFormWsm.setVatRateId(ConversionUtil.toLong(claimItemDbm.getVatRateId()));
        claimItemFormWsm.setVehicleSizeandFuel(claimItemDbm.getVehicleSizeandFuel());
        claimItemFormWsm.setVendorId(ConversionUtil.toLong(claimItemDbm.getVendorId()));
        claimItemFormWsm.setUserByApprover(ConversionUtil.toLong(claimItemDbm.getApproverId()));
        claimItemFormWsm.setUserByAccountsClerk(ConversionUtil.toLong(claimItemDbm.getAccountsClerkId()));

        // Form PerDiem

        PerDiemFormWsm perDiemFormWsm = new PerDiemFormWsm();
        // A per-diem form is always attached, even when the row has no per-diem values.
        // convertFormToDbm, by contrast, skips per-diem fields when the form has none.
        perDiemFormWsm.setNumberofPerdiemUnits(ConversionUtil.toDouble(claimItemDbm.getPerDiemUnits()));
        perDiemFormWsm.setPerDiemCode(claimItemDbm.getPerDiemCode());
        perDiemFormWsm.setId(ConversionUtil.toLong(claimItemDbm.getPerDiemId()));
        // Start and end times go through the month-day-year string setters. The reverse direction
        // copies getStartTime and getEndTime without reparsing.
        perDiemFormWsm.setStartTimeFromMonthDayYearString(claimItemDbm.getPerDiemStartTime());
        perDiemFormWsm.setEndTimeFromMonthDayYearString(claimItemDbm.getPerDiemEndTime());
        // Meal counts are turned into strings here and back into integers in convertFormToDbm.
        perDiemFormWsm.setNoOfBreakfast(ConversionUtil.toString(claimItemDbm.getPerDiemBreakfast()));
        perDiemFormWsm.setNoOfLunch(ConversionUtil.toString(claimItemDbm.getPerDiemLunch()));
        perDiemFormWsm.setNoOfDinner(ConversionUtil.toString(claimItemDbm.getPerDiemDinner()));
        // The rate is copied as is, without ConversionUtil.
        perDiemFormWsm.setRate(claimItemDbm.getPerDiemRate());
        claimItemFormWsm.setPerDiemForm(perDiemFormWsm);

        //Form attendees
        List<AttendeeWsm> attendeeWsmList = new ArrayList<>();
        // The size check skips the loop for empty lists. Null entries are dropped, so the form
        // list can be shorter than the input.
        if (attendees != null && attendees.size() > 0)
            for (AttendeeDbm attendeeDbm : attendees)
                if (attendeeDbm != null)
                    attendeeWsmList.add(AttendeeConverterService.convertDbmToWsm(attendeeDbm));
        claimItemFormWsm.setAttendees(attendeeWsmList);

        //Form split items
        List<SplitItemFormWsm> splitItemFormWsmList = new ArrayList<>();
        // Split items come from the parcelable models, each converted by convertPmToWsm, with
        // nulls dropped as for attendees.
        if (splitItems != null && splitItems.size() > 0)
            for (SplitPm split : splitItems)
                if (split != null)
                    splitItemFormWsmList.add(SplitClaimItemConverterService.convertPmToWsm(split));
        claimItemFormWsm.setSplitItemList(splitItemFormWsmList);
        // These three fields are copied straight from the row after the lists are set. Their order
        // relative to the lists does not affect the result.
        claimItemFormWsm.setOutOfPolicyDescription(claimItemDbm.getOutOfPolicyDescription());
        claimItemFormWsm.setReceiptAvailable(claimItemDbm.getReceiptAvailable());
        claimItemFormWsm.setCreditCardItemId(claimItemDbm.getCreditCardItemId());
        return claimItemFormWsm;
    }

    /**
     * Turns a form back into a new stored row, converting typed values to strings through
     * ConversionUtil. Returns null for a null form. Per-diem fields are filled only when the form
     * carries a per-diem form.
     */
    public static ClaimItemDbm convertFormToDbm(ClaimItemFormWsm form) {
        if (form == null)
            return null;
        ClaimItemDbm claimItemDbm = new ClaimItemDbm();
        // Form id becomes claimItemId. The row id is not set in this method.
        claimItemDbm.setClaimItemId(ConversionUtil.toString(form.getId()));
        claimItemDbm.setItemNumber(form.getItemNumber());
        claimItemDbm.setActualDistance(ConversionUtil.toString(form.getActualDistance()));
        claimItemDbm.setAirDistance(ConversionUtil.toString(form.getAirDistance()));
        claimItemDbm.setAmount(ConversionUtil.toString(form.getAmount()));
        claimItemDbm.setCarbonEmission(ConversionUtil.toString(form.getCarbonEmission()));
        claimItemDbm.setCategoryId(ConversionUtil.toString(form.getCategoryId()));
        claimItemDbm.setAdditionalDescription(form.getCcAdditionalDescription());
        claimItemDbm.setClientApprovalEnabled(ConversionUtil.toString(form.getClientApprovalEnabled()));
        claimItemDbm.setClientId(ConversionUtil.toString(form.getClientId()));
        claimItemDbm.setCountryId(ConversionUtil.toString(form.getCountryId()));
        claimItemDbm.setCurrencyId(ConversionUtil.toString(form.getCurrencyId()));
        claimItemDbm.setDateModified(ConversionUtil.toString(form.getDateModified()));
        claimItemDbm.setDeletion(ConversionUtil.toString(form.getDeleted()));
        claimItemDbm.setDescription(form.getDescription());
        claimItemDbm.setDistanceChanged(ConversionUtil.toString(form.getDistanceChanged()));
        claimItemDbm.setDraft(ConversionUtil.toString(form.getDraft()));
        // Converts the epoch-style long back into the date string format that convertDbmToForm
        // parses.
        claimItemDbm.setExpenseDate(ConversionUtil.convertLongToDateString(form.getExpenseDate()));
        claimItemDbm.setExtraDetail(form.getFreeText());
        // Uses the two-argument toString overload, unlike the other numeric fields here.
        claimItemDbm.setFxRate(ConversionUtil.toString(form.getFxRate(), false));
        claimItemDbm.setHasAttachment(form.getHasClaimItemAttachment());
        claimItemDbm.setInvalidClient(form.getInvalidClient());
        claimItemDbm.setMileageratedurationid(ConversionUtil.toString(form.getMileageRateDurationId()));
        claimItemDbm.setMileagerateid(ConversionUtil.toString(form.getMileageRateId()));
        claimItemDbm.setNoOfSpentUnits(ConversionUtil.toString(form.getNoOfSpentUnits()));
        claimItemDbm.setMileageUnits(ConversionUtil.toString(form.getNumberofMileageUnits()));
        claimItemDbm.setPrivateMileage(form.getPrivateMileage());
        claimItemDbm.setTravelReturn(ConversionUtil.toString(form.getReturnJourney()));
        claimItemDbm.setSource(form.getSource());
        claimItemDbm.setSubclientId(ConversionUtil.toString(form.getSubClientId()));
        claimItemDbm.setSubVendorId(ConversionUtil.toString(form.getSubVendorId()));
        claimItemDbm.setTravelFrom(form.getTravelFrom());
        claimItemDbm.setTravelTo(form.getTravelTo());
        claimItemDbm.setTravelVia(form.getTravelVia());
        claimItemDbm.setTravelDetails(form.getTravelDetails());
        claimItemDbm.setVatAmount(ConversionUtil.toString(form.getVatAmount()));
        claimItemDbm.setVatRate(ConversionUtil.toString(form.getVatRate()));
        claimItemDbm.setVatRateId(ConversionUtil.toString(form.getVatRateId()));
        claimItemDbm.setVehicleSizeandFuel(form.getVehicleSizeandFuel());
        claimItemDbm.setVendorId(ConversionUtil.toString(form.getVendorId()));
        claimItemDbm.setApproverId(ConversionUtil.toString(form.getUserByApprover()));
        claimItemDbm.setAccountsClerkId(ConversionUtil.toString(form.getUserByAccountsClerk()));

        // dbm PerDiem
        PerDiemFormWsm perdiemForm = form.getPerDiemForm();
        // Without a per-diem form, the row's per-diem fields keep whatever a new ClaimItemDbm
        // starts with.
        if (perdiemForm != null) {
            claimItemDbm.setPerDiemUnits(ConversionUtil.toString(perdiemForm.getNumberofPerdiemUnits()));
            claimItemDbm.setPerDiemCode(perdiemForm.getPerDiemCode());
            claimItemDbm.setPerDiemId(ConversionUtil.toString(perdiemForm.getId()));
            // Times are copied as returned by the getters, with no conversion.
            claimItemDbm.setPerDiemStartTime(perdiemForm.getStartTime());
            claimItemDbm.setPerDiemEndTime(perdiemForm.getEndTime());
            // Meal counts go from string to integer, the inverse of the ConversionUtil.toString
            // calls in convertDbmToForm.
            claimItemDbm.setPerDiemBreakfast(ConversionUtil.toInteger(perdiemForm.getNoOfBreakfast()));
            claimItemDbm.setPerDiemLunch(ConversionUtil.toInteger(perdiemForm.getNoOfLunch()));
            claimItemDbm.setPerDiemDinner(ConversionUtil.toInteger(perdiemForm.getNoOfDinner()));
            claimItemDbm.setPerDiemRate(perdiemForm.getRate());
        }

        //dbm attendees
        List<AttendeeDbm> attendeeDbmList = new ArrayList<>();
        // Each non-null attendee goes through convertWsmToDbm, and an empty list is stored when
        // there are none.
        if (form.getAttendees() != null && form.getAttendees().size() > 0)
            for (AttendeeWsm form2 : form.getAttendees())
                if (form2 != null)
                    attendeeDbmList.add(AttendeeConverterService.convertWsmToDbm(form2));
        claimItemDbm.setAttendees(attendeeDbmList);

        //dbm split items
        List<ClaimItemDbm> splitItemDbm = new ArrayList<>();
        // Split items are stored as ClaimItemDbm objects themselves, nested inside the parent
        // row's split list.
        if (form.getSplitItemList() != null && form.getSplitItemList().size() > 0)
            for (SplitItemFormWsm splitPm : form.getSplitItemList())
                if (splitPm != null)
                    splitItemDbm.add(SplitClaimItemConverterService.convertWsmToDbm(splitPm));
        claimItemDbm.setSplitItems(splitItemDbm);

        // Copied after the lists; it is the only field set from the form after the nested
        // collections.
        claimItemDbm.setReceiptAvailable(form.getReceiptAvailable());
        return claimItemDbm;
    }

    /**
     * Builds an upload form from the ClaimItem model. Each related object (category, client,
     * country, currency, VAT rate, vendor, users) is reduced to its id, or to null when the object
     * is missing. Returns null for a null model.
     */
    public static ClaimItemFormWsm convertModelToForm(ClaimItem claimItem) {
        if (claimItem == null)
            return null;
        ClaimItemFormWsm claimItemFormWsm = new ClaimItemFormWsm();
        // Explicitly null, unlike convertDbmToForm, which takes the claim id as an argument.
        claimItemFormWsm.setClaimId(null);
        claimItemFormWsm.setId(ConversionUtil.toLong(claimItem.getId()));
        claimItemFormWsm.setItemNumber(claimItem.getItemNumber());
        claimItemFormWsm.setActualDistance(ConversionUtil.toDouble(claimItem.getActualDistance()));
        // Air distance and carbon emission are passed through without ConversionUtil, unlike most
        // numeric fields.
        claimItemFormWsm.setAirDistance(claimItem.getAirDistance());
        claimItemFormWsm.setAmendFxRate(ConversionUtil.toDouble(claimItem.getFxRate()));
        claimItemFormWsm.setAmount(ConversionUtil.toDouble(claimItem.getAmount()));
        claimItemFormWsm.setCarbonEmission(claimItem.getCarbonEmission());
        // Each ternary guards the related object so that a missing one yields a null id instead of
        // a NullPointerException.
        claimItemFormWsm.setCategoryId((claimItem.getCategory() != null) ? claimItem.getCategory().getId() : null);
        claimItemFormWsm.setCcAdditionalDescription(claimItem.getCcAdditionalDescription());
        claimItemFormWsm.setClientApprovalEnabled(ConversionUtil.toBoolean(claimItem.getClientApprovalEnabled()));
        claimItemFormWsm.setClientId((claimItem.getClientByClient() != null) ? ConversionUtil.toLong(claimItem.getClientByClient().getId()) : null);
        claimItemFormWsm.setCountryId((claimItem.getCountry() != null) ? claimItem.getCountry().getId() : null);
        claimItemFormWsm.setCurrencyId((claimItem.getCurrency() != null) ? ConversionUtil.toLong(claimItem.getCurrency().getId()) : null);
        claimItemFormWsm.setDateModified(ConversionUtil.toLong(claimItem.getDateModified()));
        claimItemFormWsm.setDeleted(claimItem.getDeleted());
        claimItemFormWsm.setDescription(claimItem.getDescription());
        claimItemFormWsm.setDistanceChanged(claimItem.getDistanceChanged());
        // Draft is always false here, whatever the model holds.
        claimItemFormWsm.setDraft(false);
        claimItemFormWsm.setExpenseDate(ConversionUtil.convertDateToLong(ConversionUtil.convertStringToDate(claimItem.getExpenseDate())));
        claimItemFormWsm.setFreeText(claimItem.getFreeText());
        claimItemFormWsm.setFxRate(ConversionUtil.toDouble(claimItem.getFxRate()));
        claimItemFormWsm.setHasClaimItemAttachment(ConversionUtil.toBoolean(claimItem.getHasAttachments()));
        claimItemFormWsm.setInvalidClient(claimItem.getInvalidClient());
        // Only the mileage rate id is set from the model. This method does not set the mileage
        // rate duration id.
        claimItemFormWsm.setMileageRateId((claimItem.getMileageRateRef() != null) ? claimItem.getMileageRateRef().getId() : null);
        claimItemFormWsm.setNoOfSpentUnits(ConversionUtil.toInteger(claimItem.getNumberofSpentUnits()));
        claimItemFormWsm.setNumberofMileageUnits(ConversionUtil.toDouble(claimItem.getNumberofMileageUnits()));
        claimItemFormWsm.setPrivateMileage(claimItem.getPrivateMileage());
        claimItemFormWsm.setReturnJourney(claimItem.getReturnJourney());
        claimItemFormWsm.setSource(claimItem.getSource());
        claimItemFormWsm.setSubClientId((claimItem.getClientBySubClient() != null) ? ConversionUtil.toLong(claimItem.getClientBySubClient().getId()) : null);
        claimItemFormWsm.setSubVendorId((claimItem.getVendorBySubVendor() != null) ? ConversionUtil.toLong(claimItem.getVendorBySubVendor().getId()) : null);
        claimItemFormWsm.setTravelFrom(claimItem.getTravelFrom());
        claimItemFormWsm.setTravelTo(claimItem.getTravelTo());
        claimItemFormWsm.setTravelVia(claimItem.getTravelVia());
        claimItemFormWsm.setTravelDetails(claimItem.getTravelDetails());
        claimItemFormWsm.setVatAmount(ConversionUtil.toDouble(claimItem.getVatAmount()));
        // Rate and id both come from the object returned by getVatRateId, so both are null when it
        // is missing.
        claimItemFormWsm.setVatRate((claimItem.getVatRateId() != null) ? claimItem.getVatRateId().getRate() : null);
        claimItemFormWsm.setVatRateId((claimItem.getVatRateId() != null) ? claimItem.getVatRateId().getId() : null);
        // The vehicle object is reduced to its size-and-fuel value.
        claimItemFormWsm.setVehicleSizeandFuel((claimItem.getVehicleSizeandFuel() != null) ? claimItem.getVehicleSizeandFuel().getVehicleSizeandFuel() : null);
        claimItemFormWsm.setVendorId((claimItem.getVendor() != null) ? ConversionUtil.toLong(claimItem.getVendor().getId()) : null);
        claimItemFormWsm.setUserByApprover((claimItem.getUserByApprover() != null) ? claimItem.getUserByApprover().getId() : null);
        claimItemFormWsm.setUserByAccountsClerk((claimItem.getUserByAccountsClerk() != null) ? claimItem.getUserByAccountsClerk().getId() : null);

        //Form attendees
        List<AttendeeWsm> attendeeWsmList = new ArrayList<>();
        // The model's attendees are already AttendeeWsm instances, so they are added to a new list
        // without conversion. The list is new, but the attendee objects are shared with the model.
        if (claimItem.getAttendees() != null && claimItem.getAttendees().size() > 0)
            attendeeWsmList.addAll(claimItem.getAttendees());
        claimItemFormWsm.setAttendees(attendeeWsmList);

        //Form split items
        List<SplitItemFormWsm> splitItemFormWsmList = new ArrayList<>();
        // Split items are ClaimItem objects themselves, each converted by convertClaimItemToWsm,
        // with null entries dropped.
        if (claimItem.getSplitItems() != null && claimItem.getSplitItems().size() > 0)
            for (ClaimItem split : claimItem.getSplitItems())
                if (split != null)
                    splitItemFormWsmList.add(SplitClaimItemConverterService.convertClaimItemToWsm(split));
        claimItemFormWsm.setSplitItemList(splitItemFormWsmList);
        // Receipt availability is copied last, straight from the model.
        claimItemFormWsm.setReceiptAvailable(claimItem.getReceiptAvailable());
        return claimItemFormWsm;
    }
}
