/*
 * Builds the web-service form for a claim item from locally stored rows, and saves the claim and
 * its items to the server in a background task that then brings local data in line with the reply.
 * getClaimItemFormWsm turns the new claim item's text fields into typed form fields. It pulls the
 * trip route, attendees, split items and receipt entries from local DAOs keyed by the item's
 * mobile id. The inner task gets the combined claim form from ClaimsUdiwDao, sends it through
 * WSFetchAndUploadHelper, writes the returned data back to local tables and verifies receipts,
 * then on the UI thread continues, closes, alerts, or handles an already-submitted claim. The task
 * reads the outer fields set by the five-argument constructor, sets the outer activity in its own
 * constructor, and sets isReceiptError in the background for onPostExecute to read.
 */
package com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.HomeActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimItemDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.SplitDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.TripMasterDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.TripsDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.TripMasterDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.TripsDbm;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.HttpReceiptException;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItemReceipt;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.models.VerifyResult;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MessageTranslationService;
import com.tellatec.WebexpensesUI3.rewrite.sp.ScreenCredentialsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.AttendeeWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimAndClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.SplitItemFormWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import com.tellatec.WebexpensesUI3.ws.WSFetchAndUploadHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ClaimItemSdiwDao {

    /**
     * When true, the save task shows no progress dialog and skips receipt verification, both after
     * an OK reply and after an HTTP receipt error.
     */
    private boolean isClaimantJourney;
    /**
     * Assigned only by the task constructor; displaySubmittedAlertDialog and the task's navigation
     * use it, so an activity must be set before either runs.
     */
    private Activity objActivity;
    /**
     * Passed to saveClaimAndClaimItemsInWeb to build the combined claim form that is sent to the
     * server.
     */
    private String selectedClaimPk;
    /**
     * After an OK reply, this key selects the cloud receipts that are marked as uploaded; if it is
     * null that step is skipped.
     */
    private String selectedClaimItemPk;
    /**
     * The save task does nothing while this is null; its claim key drives
     * handleAlreadySubmittedClaimItem, and it is replaced by a freshly read row when the item's
     * date modified is updated.
     */
    private ClaimItemDbm claimItemDbm;
    /**
     * Local row id of the claim item; parsed as a long to match the mobile id of the first date
     * model in the reply, and used to reload the row and its receipts.
     */
    private String claimItemRowId;
    /**
     * Set to true in the background when receipt verification fails; onPostExecute checks it first
     * and then shows the message and finishes the activity.
     */
    private boolean isReceiptError;

    /**
     * Leaves every field unset; this is enough for getClaimItemFormWsm and its helpers, which read
     * only their parameters and local tables.
     */
    public ClaimItemSdiwDao() {

    }

    public ClaimItemSdiwDao(String selectedClaimPk, String selectedClaimItemPk, ClaimItemDbm claimItemDbm,
                            String claimItemRowId, boolean isClaimantJourney) {
        this.selectedClaimPk = selectedClaimPk;
        this.selectedClaimItemPk = selectedClaimItemPk;
        this.claimItemDbm = claimItemDbm;
        this.claimItemRowId = claimItemRowId;
        this.isClaimantJourney = isClaimantJourney;
    }

    /**
     * Marks each receipt as uploaded, web-sourced and of type "1", then writes it back by its row
     * id. Run after an OK reply, this keeps the same files from being offered again, since
     * getCloudReceiptsForUpload skips receipts already flagged as uploaded.
     */
    private void updateReceipts(List<ReceiptDbm> objReceiptDbMs) {
        ReceiptDbDao objReceiptDBDao = new ReceiptDbDao();
        for (ReceiptDbm objReceiptDbMi : objReceiptDbMs) {
            objReceiptDbMi.setReceiptUploaded(true);
            objReceiptDbMi.setResourceRootType(ReceiptSourceType.WEB);
            objReceiptDbMi.setReceiptType("1");
            objReceiptDBDao.manipulateReceipt(objReceiptDbMi, objReceiptDbMi.getRowId(), CrudOperation.UPDATE, null, null, null, null);
        }
    }

    /**
     * Selects receipts of this claim item whose receipt type is "1" and whose root type is the WEB
     * value; the trailing null pair is where getAmazonReceiptsForDeletion passes its deletion
     * filter instead.
     */
    private List<ReceiptDbm> getCloudReceiptsClaimItem(String claimItemPk) {
        ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();
        return objReceiptDbDao.getReceipts("claimitempk", claimItemPk, "receipttype", "1",
                "resourceroottype", ReceiptSourceType.WEB.getValue(), null, null);
    }

    /**
     * Returns null when the new row is null; otherwise every non-null field of that row is parsed
     * into the form. Numbers are parsed with Long.parseLong, Double.parseDouble or
     * Integer.parseInt, and only a ParseException on the expense date is caught, so any other
     * non-numeric value throws out of this method. mobileId keys the attendee, split and receipt
     * lookups and becomes the form's mobile id.
     */
    public ClaimItemFormWsm getClaimItemFormWsm(String selectedClaimItemPk, ClaimItemDbm objClaimItemDbmEdit,
                                                ClaimItemDbm objClaimItemDbmNew, String mobileId) {
        ClaimItemFormWsm wsmResult = null;

        if (objClaimItemDbmNew != null) {
            wsmResult = new ClaimItemFormWsm();

            // Only an edit of an existing item sends the server id and date modified, both taken
            // from the edit row; a new item leaves them unset.
            if (selectedClaimItemPk != null && objClaimItemDbmEdit != null) {
                if (objClaimItemDbmEdit.getClaimItemId() != null) {
                    wsmResult.setId(Long.parseLong(objClaimItemDbmEdit.getClaimItemId()));
                }
                if (objClaimItemDbmEdit.getDateModified() != null) {
                    wsmResult.setDateModified(Long.parseLong(objClaimItemDbmEdit.getDateModified()));
                }
            }

            if (objClaimItemDbmNew.getCategoryId() != null) {
                wsmResult.setCategoryId(Long.parseLong(objClaimItemDbmNew.getCategoryId()));
            }
            if (objClaimItemDbmNew.getCountryId() != null) {
                wsmResult.setCountryId(Long.parseLong(objClaimItemDbmNew.getCountryId()));
            }
            // The stored text must match "MMM dd, yyyy HH:mm:ss" in the US locale and is read as
            // GMT, then sent as epoch milliseconds. If parsing fails the error is logged, the
            // expense date stays unset and the rest of the form is still built.
            if (objClaimItemDbmNew.getExpenseDate() != null) {
                String expenseDateStr = objClaimItemDbmNew.getExpenseDate();
                Long longAddedDate = null;
                Date addedDate = null;
                SimpleDateFormat sdf = null;

                try {
                    sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
                    // Reading the text as GMT gives the same milliseconds whatever the device's
                    // time zone is.
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    addedDate = sdf.parse(expenseDateStr);
                    if (addedDate != null) {
                        longAddedDate = addedDate.getTime();
                    }
                    if (longAddedDate != null) {
                        wsmResult.setExpenseDate(longAddedDate);
                    }
                } catch (ParseException objParseException) {
                    ErrorLogger.log(objParseException, "Claim items SDIW DAO get claim item parse error");
                }
            }
            if (objClaimItemDbmNew.getAmount() != null) {
                wsmResult.setAmount(Double.parseDouble(objClaimItemDbmNew.getAmount()));
            }
            if (objClaimItemDbmNew.getMileageUnits() != null) {
                wsmResult.setNumberofMileageUnits(Double.parseDouble(objClaimItemDbmNew.getMileageUnits()));
            }
            // The stored value may be the literal text "null"; it is skipped because
            // Double.parseDouble would throw on it.
            if (objClaimItemDbmNew.getBingMileageUnits() != null) {
                if (!objClaimItemDbmNew.getBingMileageUnits().trim().equals("null")) {
                    wsmResult.setBingMapsMileageUnits(Double.parseDouble(objClaimItemDbmNew.getBingMileageUnits()));
                }
            }
            if (objClaimItemDbmNew.getMileageratedurationid() != null) {
                wsmResult.setMileageRateDurationId(Long.parseLong(objClaimItemDbmNew.getMileageratedurationid()));
            }
            if (objClaimItemDbmNew.getMileagerateid() != null) {
                wsmResult.setMileageRateId(Long.parseLong(objClaimItemDbmNew.getMileagerateid()));
            }
            // Add NoOfSpentUnits
            if (objClaimItemDbmNew.getNoOfSpentUnits() != null && !objClaimItemDbmNew.getNoOfSpentUnits().isEmpty()) {
                wsmResult.setNoOfSpentUnits(Integer.parseInt(objClaimItemDbmNew.getNoOfSpentUnits()));
            }
            if (objClaimItemDbmNew.getCurrencyId() != null) {
                wsmResult.setCurrencyId(Long.parseLong(objClaimItemDbmNew.getCurrencyId()));
            }
            // The one stored rate is sent both as the exchange rate and as the amended exchange
            // rate.
            if (objClaimItemDbmNew.getFxRate() != null) {
                wsmResult.setFxRate(Double.parseDouble(objClaimItemDbmNew.getFxRate()));
                wsmResult.setAmendFxRate(Double.parseDouble(objClaimItemDbmNew.getFxRate()));
            }
            if (objClaimItemDbmNew.getDescription() != null) {
                wsmResult.setDescription(objClaimItemDbmNew.getDescription());
            }

            if (objClaimItemDbmNew.getClientId() != null) {
                wsmResult.setClientId(Long.parseLong(objClaimItemDbmNew.getClientId()));
            }
            if (objClaimItemDbmNew.getSubclientId() != null) {
                wsmResult.setSubClientId(Long.parseLong(objClaimItemDbmNew.getSubclientId()));
            }
            if (objClaimItemDbmNew.getVendorId() != null) {
                wsmResult.setVendorId(Long.parseLong(objClaimItemDbmNew.getVendorId()));
            }
            if (objClaimItemDbmNew.getSubVendorId() != null) {
                wsmResult.setSubVendorId(Long.parseLong(objClaimItemDbmNew.getSubVendorId()));
            }

            if (objClaimItemDbmNew.getVatRate() != null) {
                wsmResult.setVatRate(Double.parseDouble(objClaimItemDbmNew.getVatRate()));
            }
            if (objClaimItemDbmNew.getVatAmount() != null) {
                wsmResult.setVatAmount(Double.parseDouble(objClaimItemDbmNew.getVatAmount()));
            }
            if (objClaimItemDbmNew.getVatRateId() != null) {
                wsmResult.setVatRateId(Long.parseLong(objClaimItemDbmNew.getVatRateId()));
            }

            if (objClaimItemDbmNew.getApproverId() != null) {
                wsmResult.setUserByApprover(Long.parseLong(objClaimItemDbmNew.getApproverId()));
            }
            if (objClaimItemDbmNew.getAccountsClerkId() != null) {
                wsmResult.setUserByAccountsClerk(Long.parseLong(objClaimItemDbmNew.getAccountsClerkId()));
            }

            if (objClaimItemDbmNew.getClientApprovalEnabled() != null) {
                wsmResult.setClientApprovalEnabled(Boolean.parseBoolean(objClaimItemDbmNew.getClientApprovalEnabled()));
            }

            // Route data from the trip master fills travel from, to, via, return flag and
            // distance; fields applied later in this method can overwrite these.
            if (objClaimItemDbmNew.getTripMasterPk() != null) {

                TripMasterDbm objTripMasterDbm = getTripMasterFromDb(objClaimItemDbmNew.getTripMasterPk());

                if (objTripMasterDbm != null) {
                    if (objTripMasterDbm.getStart() != null) {
                        wsmResult.setTravelFrom(objTripMasterDbm.getStart());
                    }
                    if (objTripMasterDbm.getEnd() != null) {
                        wsmResult.setTravelTo(objTripMasterDbm.getEnd());
                    }
                    // Built from the trips that hang off this trip master; left unset when there
                    // are no trips.
                    String strTravelVia = getTripVia(objClaimItemDbmNew.getTripMasterPk());
                    if (strTravelVia != null) {
                        wsmResult.setTravelVia(strTravelVia);
                    }

                    // Only "true", ignoring case, counts as a return journey; any other text or a
                    // null value sends false.
                    if (objTripMasterDbm.getReturnJourney() != null) {
                        if (objTripMasterDbm.getReturnJourney().equalsIgnoreCase("true")) {
                            wsmResult.setReturnJourney(true);
                        } else {
                            wsmResult.setReturnJourney(false);
                        }
                    } else {
                        wsmResult.setReturnJourney(false);
                    }
                    if (objTripMasterDbm.getDistance() != null) {
                        wsmResult.setDistance(Double.parseDouble(objTripMasterDbm.getDistance()));
                    }
                }

            }

            if (objClaimItemDbmNew.getCarbonEmission() != null) {
                wsmResult.setCarbonEmission(Double.parseDouble(objClaimItemDbmNew.getCarbonEmission()));
            }

            // Air distance fills both air distance and distance, so it replaces the trip master's
            // distance when both are present.
            if (objClaimItemDbmNew.getAirDistance() != null) {
                wsmResult.setAirDistance(Double.parseDouble(objClaimItemDbmNew.getAirDistance()));
                wsmResult.setDistance(Double.parseDouble(objClaimItemDbmNew.getAirDistance()));
            }

            if (objClaimItemDbmNew.getVehicleSizeandFuel() != null) {
                wsmResult.setVehicleSizeandFuel(objClaimItemDbmNew.getVehicleSizeandFuel());
            }

            if (objClaimItemDbmNew.getCo2DatasetName() != null) {
                wsmResult.setCo2DatasetName(objClaimItemDbmNew.getCo2DatasetName());
            }

            if (objClaimItemDbmNew.getCo2DatasetYear() != null) {
                wsmResult.setCo2DatasetYear(objClaimItemDbmNew.getCo2DatasetYear());
            }

            if (objClaimItemDbmNew.getExtraDetail() != null) {
                wsmResult.setFreeText(objClaimItemDbmNew.getExtraDetail());
            }

            if (objClaimItemDbmNew.getAdditionalDescription() != null) {
                wsmResult.setCcAdditionalDescription(objClaimItemDbmNew.getAdditionalDescription());
            }

            // The item's own travel fields are applied after the trip master's, so a non-null
            // value here takes precedence over the route values set above.
            if (objClaimItemDbmNew.getTravelFrom() != null) {
                wsmResult.setTravelFrom(objClaimItemDbmNew.getTravelFrom());
            }

            if (objClaimItemDbmNew.getTravelTo() != null) {
                wsmResult.setTravelTo(objClaimItemDbmNew.getTravelTo());
            }

            if (objClaimItemDbmNew.getTravelVia() != null) {
                wsmResult.setTravelVia(objClaimItemDbmNew.getTravelVia());
            }

            if (objClaimItemDbmNew.getTravelDetails() != null) {
                wsmResult.setTravelDetails(objClaimItemDbmNew.getTravelDetails());
            }

            // Only the exact text "true" sets a return journey; null or any other text sends
            // false.
            if (objClaimItemDbmNew.getTravelReturn() != null) {
                if (objClaimItemDbmNew.getTravelReturn().equals("true")) {
                    wsmResult.setReturnJourney(true);
                } else {
                    wsmResult.setReturnJourney(false);
                }
            } else {
                wsmResult.setReturnJourney(false);
            }

            // Same rule as the return flag: only the exact text "true" marks the distance as
            // changed.
            if (objClaimItemDbmNew.getDistanceChanged() != null) {
                if (objClaimItemDbmNew.getDistanceChanged().equals("true")) {
                    wsmResult.setDistanceChanged(true);
                } else {
                    wsmResult.setDistanceChanged(false);
                }
            } else {
                wsmResult.setDistanceChanged(false);
            }

            if (objClaimItemDbmNew.getActualDistance() != null) {
                wsmResult.setActualDistance(Double.parseDouble(objClaimItemDbmNew.getActualDistance()));
            }

            // #PerDiemDbMs
            PerDiemFormWsm objPerDiemFormWsm = new PerDiemFormWsm();

            if (objClaimItemDbmNew.getPerDiemUnits() != null) {
                objPerDiemFormWsm.setNumberofPerdiemUnits(Double.parseDouble(objClaimItemDbmNew.getPerDiemUnits()));
            } else {
                objPerDiemFormWsm.setNumberofPerdiemUnits(0.0);
            }

            if (objClaimItemDbmNew.getPerDiemCode() != null) {
                objPerDiemFormWsm.setPerDiemCode(objClaimItemDbmNew.getPerDiemCode());
            } else {
                objPerDiemFormWsm.setPerDiemCode("");
            }

            if (objClaimItemDbmNew.getCurrencyId() != null) {
                objPerDiemFormWsm.setCurrencyId(Long.parseLong(objClaimItemDbmNew.getCurrencyId()));
            }

            if (objClaimItemDbmNew.getCountryId() != null) {
                objPerDiemFormWsm.setCountryId(Long.parseLong(objClaimItemDbmNew.getCountryId()));
            }

            if (objClaimItemDbmNew.getPerDiemStartTime() != null) {
                // Start and end times are passed as stored text; turning them into values is left
                // to the form's setters.
                objPerDiemFormWsm.setStartTimeFromMonthDayYearString(objClaimItemDbmNew.getPerDiemStartTime());
            }

            if (objClaimItemDbmNew.getPerDiemEndTime() != null) {
                objPerDiemFormWsm.setEndTimeFromMonthDayYearString(objClaimItemDbmNew.getPerDiemEndTime());
            }

            if (objClaimItemDbmNew.getPerDiemBreakfast() != null) {
                // Meal counts are sent as text through toString.
                objPerDiemFormWsm.setNoOfBreakfast(objClaimItemDbmNew.getPerDiemBreakfast().toString());
            }

            if (objClaimItemDbmNew.getPerDiemLunch() != null) {
                objPerDiemFormWsm.setNoOfLunch(objClaimItemDbmNew.getPerDiemLunch().toString());
            }

            if (objClaimItemDbmNew.getPerDiemDinner() != null) {
                objPerDiemFormWsm.setNoOfDinner(objClaimItemDbmNew.getPerDiemDinner().toString());
            }

            wsmResult.setPerDiemForm(objPerDiemFormWsm);
            //#END - PerDiemDbMs

            if (objClaimItemDbmNew.isFirstReceiptAdded()) {
                wsmResult.setFirstReceiptAdded(false);
                wsmResult.setHasClaimItemAttachment(false);
            } else {
                if ((objClaimItemDbmNew.getReceipts() != null && objClaimItemDbmNew.getReceipts().equalsIgnoreCase("1")) ||
                        (objClaimItemDbmNew.getHasAttachment() != null && objClaimItemDbmNew.getHasAttachment())) {
                    wsmResult.setHasClaimItemAttachment(true);
                }
            }

            // Only "1", ignoring case, marks the item as a draft; null or any other value sends
            // false.
            if (objClaimItemDbmNew.getDraft() != null && objClaimItemDbmNew.getDraft().equalsIgnoreCase("1")) {
                wsmResult.setDraft(true);
            } else {
                wsmResult.setDraft(false);
            }

            wsmResult.setInvalidClient(objClaimItemDbmNew.getInvalidClient());

            // Attendees are looked up by the item's mobile id with the flag "1" and attached only
            // when at least one converts.
            ArrayList<AttendeeDbm> lstAttendees = getAttendeeFromLocalDb(mobileId);

            if (lstAttendees != null && lstAttendees.size() > 0) {
                List<AttendeeWsm> lstAttendeesWsm = getListOfAttendeeWsm(lstAttendees);
                if (lstAttendeesWsm != null && lstAttendeesWsm.size() > 0) {
                    wsmResult.setAttendees(lstAttendeesWsm);
                }
            }

            // Splits are looked up by the same mobile id; the parent amount is needed to work out
            // each split's percentage.
            List<SplitItemFormWsm> lstSplitItemFormWsms = getSplitItemFormWsm(mobileId, objClaimItemDbmNew);
            if (lstSplitItemFormWsms != null && lstSplitItemFormWsms.size() > 0) {
                wsmResult.setSplitItemList(lstSplitItemFormWsms);
            }

            // Deletion entries go in first; upload entries are added only when the company setting
            // attaches receipts at claim-item level, and the list is set on the form only if it
            // holds at least one entry.
            List<ReceiptModelWsm> lstReceiptModelWsms = new ArrayList<>();
            List<ReceiptModelWsm> lstReceiptModelWsmForDeletion = getAmazonReceiptsForDeletion(mobileId);
            if (lstReceiptModelWsmForDeletion != null && lstReceiptModelWsmForDeletion.size() > 0) {
                lstReceiptModelWsms.addAll(lstReceiptModelWsmForDeletion);
            }
            CompanySettingsDao objCompanySettingsDao = new CompanySettingsDao();
            if (objCompanySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel()) {
                List<ReceiptModelWsm> lstCloudReceiptModelWsmsForUpload = getCloudReceiptsForUpload(mobileId);
                if (lstCloudReceiptModelWsmsForUpload != null && lstCloudReceiptModelWsmsForUpload.size() > 0) {
                    lstReceiptModelWsms.addAll(lstCloudReceiptModelWsmsForUpload);
                }
            }
            if (lstReceiptModelWsms.size() > 0) {
                wsmResult.setReceipts(lstReceiptModelWsms);
            }

            if (objClaimItemDbmNew.getDeletion() != null && objClaimItemDbmNew.getDeletion().equalsIgnoreCase("1")) {
                wsmResult.setDeleted(true);
            } else {
                wsmResult.setDeleted(false);
            }

            // The mobile id must be numeric, because it is sent as a long.
            if (mobileId != null) {
                wsmResult.setMobileId(Long.parseLong(mobileId));
            }
            // A row with no source is sent as "SMS".
            if (objClaimItemDbmNew.getSource() != null) {
                wsmResult.setSource(objClaimItemDbmNew.getSource());
            } else {
                wsmResult.setSource("SMS");
            }
            wsmResult.setFxRateExchange(false); //set as not exchange rate
            wsmResult.setReceiptAvailable(objClaimItemDbmNew.getReceiptAvailable());
            wsmResult.setOffsetMiles(objClaimItemDbmNew.getOffsetMiles());
            // A missing offset type becomes NO_OFFSET, and both the enum value and its ordinal are
            // sent.
            var offsetMileageType = objClaimItemDbmNew.getOffsetMileageType() != null
                    ? objClaimItemDbmNew.getOffsetMileageType() : OffsetMileageTypes.NO_OFFSET;
            wsmResult.setOffsetMileageType(offsetMileageType);
            wsmResult.setOffsetMileageTypeOrdinal(offsetMileageType.ordinal());
        }

        return wsmResult;
    }

    /**
     * Returns null when mobileId is null or no rows match; otherwise it returns a list that may be
     * empty. Each receipt with a non-empty name that is neither uploaded nor flagged for deletion
     * becomes a moved entry. For example, with three rows, one already uploaded, one flagged "1"
     * for deletion and one fresh, only the fresh one is sent.
     */
    private List<ReceiptModelWsm> getCloudReceiptsForUpload(String mobileId) {
        if (mobileId != null) {
            List<ReceiptDbm> lstIReceiptDbMs = getCloudReceiptsClaimItem(mobileId);
            if (lstIReceiptDbMs != null && lstIReceiptDbMs.size() > 0) {
                List<ReceiptModelWsm> lstReceiptModelWsms = new ArrayList<>();
                for (ReceiptDbm objIReceiptDbM : lstIReceiptDbMs) {
                    if (objIReceiptDbM != null) {
                        if (objIReceiptDbM.getReceiptName() != null && objIReceiptDbM.getReceiptName().length() > 0 &&
                                !(objIReceiptDbM.getReceiptUploaded() != null && objIReceiptDbM.getReceiptUploaded()) &&
                                !(objIReceiptDbM.getDeletion() != null && objIReceiptDbM.getDeletion().equalsIgnoreCase("1"))) {
                            ReceiptModelWsm objReceiptModelWsm = new ReceiptModelWsm();
                            objReceiptModelWsm.setFileName(objIReceiptDbM.getReceiptName());
                            objReceiptModelWsm.setMoved(true);
                            objReceiptModelWsm.setPath("UTOCI"); //"Upload to claim-item"
                            lstReceiptModelWsms.add(objReceiptModelWsm);
                        }
                    }
                }
                return lstReceiptModelWsms;
            }
        }
        return null;
    }

    /**
     * claimItemId is the parent's mobile id. Returns null when any input or the parent amount is
     * missing, or when no split rows are found for the flag "1"; null split rows are skipped.
     */
    private List<SplitItemFormWsm> getSplitItemFormWsm(String claimItemId, ClaimItemDbm objClaimItemDbmNew) {
        SplitItemFormWsm objSplitItemFormWsm;
        List<SplitItemFormWsm> lstSplitItemFormWsms;
        List<ClaimItemDbm> lstSplitClaimItems;
        Double claimItemAmount = null;
        String strSplitPercentage;

        if (claimItemId != null && objClaimItemDbmNew != null && objClaimItemDbmNew.getAmount() != null) {
            // The parent amount is parsed once and used as the divisor base for each split's
            // percentage.
            claimItemAmount = Double.parseDouble(objClaimItemDbmNew.getAmount());
            ClaimItemDao objClaimItemDao = new ClaimItemDao();
            lstSplitClaimItems = objClaimItemDao.getSplitClaimItems(claimItemId, "1");
            if (lstSplitClaimItems != null && lstSplitClaimItems.size() > 0) {
                lstSplitItemFormWsms = new ArrayList<>();
                SplitDao objSplitDao = new SplitDao();
                for (ClaimItemDbm objSplitClaimItem : lstSplitClaimItems) {
                    if (objSplitClaimItem != null) {
                        objSplitItemFormWsm = new SplitItemFormWsm();
                        if (objSplitClaimItem.getClaimItemId() != null) {
                            objSplitItemFormWsm.setId(Long.parseLong(objSplitClaimItem.getClaimItemId()));
                        }
                        if (objSplitClaimItem.getCategoryId() != null) {
                            objSplitItemFormWsm.setCategoryId(Long.parseLong(objSplitClaimItem.getCategoryId()));
                        }
                        if (objSplitClaimItem.getAmount() != null) {
                            objSplitItemFormWsm.setAmount(Double.parseDouble(objSplitClaimItem.getAmount()));
                            // SplitDao turns the split amount and the parent amount into a
                            // percentage string; a null result leaves the percentage unset.
                            strSplitPercentage = objSplitDao.getPercentageOfAmount(objSplitClaimItem.getAmount(), claimItemAmount);
                            if (strSplitPercentage != null) {
                                objSplitItemFormWsm.setPercentage(Double.parseDouble(strSplitPercentage));
                            }
                        }
                        if (objSplitClaimItem.getDescription() != null) {
                            objSplitItemFormWsm.setDescription(objSplitClaimItem.getDescription());
                        }
                        if (objSplitClaimItem.getAdditionalDescription() != null) {
                            objSplitItemFormWsm.setAdditionalDescription(objSplitClaimItem.getAdditionalDescription());
                        }
                        if (objSplitClaimItem.getClientId() != null) {
                            objSplitItemFormWsm.setClientId(Long.parseLong(objSplitClaimItem.getClientId()));
                        }
                        if (objSplitClaimItem.getSubclientId() != null) {
                            objSplitItemFormWsm.setSubClientId(Long.parseLong(objSplitClaimItem.getSubclientId()));
                        }
                        if (objSplitClaimItem.getVendorId() != null) {
                            objSplitItemFormWsm.setVendorId(Long.parseLong(objSplitClaimItem.getVendorId()));
                        }
                        if (objSplitClaimItem.getSubVendorId() != null) {
                            objSplitItemFormWsm.setSubVendorId(Long.parseLong(objSplitClaimItem.getSubVendorId()));
                        }

                        // A split may be saved with its VAT left blank.
                        if (objSplitClaimItem.getVatAmount() != null && !objSplitClaimItem.getVatAmount().isEmpty()) {
                            objSplitItemFormWsm.setVatAmount(Double.parseDouble(objSplitClaimItem.getVatAmount()));
                        }

                        if (objSplitClaimItem.getVatRateId() != null) {
                            objSplitItemFormWsm.setVatRateId(Long.parseLong(objSplitClaimItem.getVatRateId()));
                        }

                        // The split number must be an integer string, because it is parsed with
                        // Integer.parseInt.
                        if (objSplitClaimItem.getSplitItemNumber() != null) {
                            objSplitItemFormWsm.setSplitItemNumber(Integer.parseInt(objSplitClaimItem.getSplitItemNumber()));
                        }

                        // A split whose deletion flag is "1" is still sent, but marked as deleted.
                        if (objSplitClaimItem.getDeletion() != null && objSplitClaimItem.getDeletion().equalsIgnoreCase("1")) {
                            objSplitItemFormWsm.setDeleted(true);
                        } else {
                            objSplitItemFormWsm.setDeleted(false);
                        }

                        lstSplitItemFormWsms.add(objSplitItemFormWsm);
                    }
                }
            } else {
                lstSplitItemFormWsms = null;
            }
        } else {
            lstSplitItemFormWsms = null;
        }
        return lstSplitItemFormWsms;
    }

    /**
     * Returns null for a null or empty list and skips null entries. The local row id becomes the
     * attendee's mobile id and the stored attendee id becomes the server id; both must be numeric.
     */
    private List<AttendeeWsm> getListOfAttendeeWsm(ArrayList<AttendeeDbm> lstAttendees) {
        List<AttendeeWsm> lstAttendeesWsm;
        if (lstAttendees != null && lstAttendees.size() > 0) {
            lstAttendeesWsm = new ArrayList<>();
            for (AttendeeDbm objAttendeeDbm : lstAttendees) {
                AttendeeWsm objAttendeeWsm = null;
                if (objAttendeeDbm != null) {
                    objAttendeeWsm = new AttendeeWsm();
                    if (objAttendeeDbm.getRowId() != null) {
                        objAttendeeWsm.setMobileId(Long.parseLong(objAttendeeDbm.getRowId()));
                    }
                    if (objAttendeeDbm.getAttendeeId() != null) {
                        objAttendeeWsm.setId(Long.parseLong(objAttendeeDbm.getAttendeeId()));
                    }
                    if (objAttendeeDbm.getName() != null) {
                        objAttendeeWsm.setName(objAttendeeDbm.getName());
                    }
                    if (objAttendeeDbm.getJobTitle() != null) {
                        objAttendeeWsm.setJobTitle(objAttendeeDbm.getJobTitle());
                    }
                    if (objAttendeeDbm.getNotes() != null) {
                        objAttendeeWsm.setNotes(objAttendeeDbm.getNotes());
                    }
                    if (objAttendeeDbm.getDeletion() != null && objAttendeeDbm.getDeletion().equalsIgnoreCase("1")) {
                        objAttendeeWsm.setDeleted(true);
                    } else {
                        objAttendeeWsm.setDeleted(false);
                    }
                    lstAttendeesWsm.add(objAttendeeWsm);
                }
            }
        } else {
            lstAttendeesWsm = null;
        }
        return lstAttendeesWsm;
    }

    /**
     * Returns null when mobileId is null; otherwise it returns whatever the attendee DAO holds for
     * that item with the flag "1".
     */
    private ArrayList<AttendeeDbm> getAttendeeFromLocalDb(String mobileId) {
        ArrayList<AttendeeDbm> lstAttendees = null;
        if (mobileId != null) {
            AttendeeDbDao objAttendeeDbDao = new AttendeeDbDao();
            lstAttendees = objAttendeeDbDao.getArrListOfAttendee(mobileId, "1");
        }
        return lstAttendees;
    }

    /**
     * Same query as getCloudReceiptsClaimItem plus the filter deletion "1"; each returned row is
     * checked again for a non-empty name and the flag. Returns null when mobileId is null or
     * nothing matches, and otherwise a list of file names marked as deleted.
     */
    private List<ReceiptModelWsm> getAmazonReceiptsForDeletion(String mobileId) { //return all receipts marked for deletion from amazon cloud
        List<ReceiptModelWsm> lstReceiptModelWsm = null;

        if (mobileId != null) {

            ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();

            List<ReceiptDbm> lstIReceiptDbMs = objReceiptDbDao.getReceipts("claimitempk", mobileId, "receipttype", "1",
                    "resourceroottype", ReceiptSourceType.WEB.getValue(), "deletion", "1");

            if (lstIReceiptDbMs != null && lstIReceiptDbMs.size() > 0) {
                lstReceiptModelWsm = new ArrayList<>();
                for (ReceiptDbm objIReceiptDbM : lstIReceiptDbMs) {
                    if (objIReceiptDbM != null) {
                        if (objIReceiptDbM.getReceiptName() != null && objIReceiptDbM.getReceiptName().length() > 0 &&
                                objIReceiptDbM.getDeletion() != null && objIReceiptDbM.getDeletion().equalsIgnoreCase("1")) {
                            ReceiptModelWsm objReceiptModelWsm = new ReceiptModelWsm();
                            objReceiptModelWsm.setFileName(objIReceiptDbM.getReceiptName());
                            objReceiptModelWsm.setDeleted(true);
                            lstReceiptModelWsm.add(objReceiptModelWsm);
                        }
                    }
                }
            }
        }
        return lstReceiptModelWsm;
    }


    /**
     * Returns null for a null key without touching the database.
     */
    private TripMasterDbm getTripMasterFromDb(String tripMasterPk) {
        TripMasterDbm objTripMasterDbm = null;
        if (tripMasterPk != null) {
            TripMasterDbDao objTripMasterDbDao = new TripMasterDbDao();
            objTripMasterDbm = objTripMasterDbDao.getATripMaster(tripMasterPk);
        }
        return objTripMasterDbm;
    }

    /**
     * Returns null when the trip master has no trips; otherwise it returns the joined intermediate
     * stops.
     */
    private String getTripVia(String tripMasterPk) {
        ArrayList<TripsDbm> lstTripsDbm = getTripsFromDb(tripMasterPk);
        String strTripVia = null;
        if (lstTripsDbm != null && lstTripsDbm.size() > 0) {
            strTripVia = getStrVia(lstTripsDbm);
        }
        return strTripVia;
    }

    private ArrayList<TripsDbm> getTripsFromDb(String tripMasterPk) {
        ArrayList<TripsDbm> lstTripsDbm = null;
        if (tripMasterPk != null) {
            TripsDbDao objTripsDbDao = new TripsDbDao();
            lstTripsDbm = objTripsDbDao.getArrListOfTrips("tripmasterpk", tripMasterPk);
        }
        return lstTripsDbm;
    }

    /**
     * Joins the destination of every trip except the last with ";". For example, trips whose
     * destinations are B, C and D give "B;C", since the loop stops before the last index and the
     * separator is left off after index size-2. A single trip gives an empty string.
     */
    private String getStrVia(ArrayList<TripsDbm> lstTripsDbm) {
        StringBuilder objStringBuilder = null;
        if (lstTripsDbm != null && lstTripsDbm.size() > 0) {
            objStringBuilder = new StringBuilder();
            for (int i = 0; i < lstTripsDbm.size() - 1; i++) {
                if (lstTripsDbm.get(i).getTripTo() != null) {
                    objStringBuilder.append(lstTripsDbm.get(i).getTripTo());
                    if (i != lstTripsDbm.size() - 2) {
                        objStringBuilder.append(";");
                    }
                }
            }
        }
        return objStringBuilder.toString();
    }

    /**
     * Takes the first message under the "ERROR" key. An empty map or key gives "", which
     * doInBackground later turns into the connection error text.
     */
    private String getErrorMessage(Map<String, List<String>> mapMessages) {
        String strMessage = "";
        if (mapMessages != null && mapMessages.size() > 0) {
            List<String> lstMessages = mapMessages.get("ERROR");
            if (lstMessages != null && lstMessages.size() > 0) {
                strMessage = lstMessages.get(0);
            }
        }
        return strMessage;
    }

    /**
     * Clears the draft flag locally on every draft item of the claim that already has a server id,
     * then on the claim itself. Items without a server id keep their draft flag; nothing happens
     * when the item or its claim key is null.
     */
    private void handleAlreadySubmittedClaimItem() {
        if (claimItemDbm != null && claimItemDbm.getClaimPk() != null) {
            ClaimSdiwLocalDao objClaimSdiwLocalDao = new ClaimSdiwLocalDao();
            ClaimDbm objClaimDbm = objClaimSdiwLocalDao.getClaimOfPk(claimItemDbm.getClaimPk());

            ClaimItemSdiwLocalDao objClaimItemSdiwLocalDao = new ClaimItemSdiwLocalDao();
            List<ClaimItemDbm> claimItems = objClaimSdiwLocalDao.getClaimItemsOfClaim(claimItemDbm.getClaimPk());
            if (claimItems != null && claimItems.size() > 0) {
                for (ClaimItemDbm claimItem : claimItems) {
                    if (claimItem.getDraft() != null && claimItem.getDraft().equals("1")) {
                        if (claimItem.getClaimItemId() != null && !claimItem.getClaimItemId().isEmpty()) {
                            objClaimItemSdiwLocalDao.updateClaimItemDraft(claimItem, false);
                        }
                    }
                }
            }
            if (objClaimDbm != null) {
                objClaimSdiwLocalDao.updateClaimDraft(objClaimDbm, objClaimDbm.getRowId(), false);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to tap OK, which returns to the home screen.
     */
    private void displaySubmittedAlertDialog() {
        AlertDialog.Builder builder = AlertDialogUtil.build(objActivity);
        builder.setMessage("Claim has already been submitted.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> {
            BackUtil.backToHome(objActivity);
        });
        builder.show();
    }

    /**
     * Non-static, so it reads and writes the outer instance's fields; it posts the claim in
     * doInBackground and acts on the result in onPostExecute. Like any AsyncTask instance it can
     * run only once, so each save needs a new task.
     */
    public class LoadAsyncOfClaimItemSdiwDao extends AsyncTask<String, String, Void> {
        /**
         * Created in the constructor, shown only outside the claimant journey, and dismissed in
         * onPostExecute on every path.
         */
        private final ProgressDialog dialog;
        private boolean isFromDashboard;
        /**
         * The server reply; read again after verification and by getClaimItemReceipt, so it must
         * be set before either runs.
         */
        DateModelWsm objDateModelWsm;
        private String savingClaimItemMessage;
        /**
         * Starts empty, and its final value decides which branch onPostExecute takes.
         */
        String message = "";
        private LoadAsyncOfClaimEditFetcher refreshFetcher;

        /**
         * A null refreshFetcher makes a successful save finish the activity; the label must be
         * applied here because onPreExecute reads it.
         */
        public LoadAsyncOfClaimItemSdiwDao(Activity objActivity, LoadAsyncOfClaimEditFetcher refreshFetcher, boolean isFromDashboard) {
            ClaimItemSdiwDao.this.objActivity = objActivity;
            this.refreshFetcher = refreshFetcher;
            this.dialog = AlertDialogUtil.CreateProgressDialog(objActivity);
            applyCustomLabel();
            this.isFromDashboard = isFromDashboard;
        }

        @Override
        protected void onPreExecute() {
            if (!isClaimantJourney) {
                dialog.setMessage(savingClaimItemMessage);
                dialog.setCancelable(false);
                // A failure to show the dialog is logged rather than thrown, so the save still
                // runs.
                try {
                    dialog.show();
                } catch (Exception e) {
                    ErrorLogger.log(e, "Claim items SDIW DAO async show dialog box error");
                }
            }
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // With no claim item the message stays empty, which onPostExecute treats as a success.
            if (claimItemDbm != null) {
                try {
                    ClaimsUdiwDao objClaimsUdiwDao = new ClaimsUdiwDao();
                    // A null form means no request is sent, and the empty message later becomes
                    // the connection error text.
                    ClaimAndClaimItemFormWsm objWsm = objClaimsUdiwDao.saveClaimAndClaimItemsInWeb(selectedClaimPk);
                    if (objWsm != null) {
                        WSFetchAndUploadHelper objWSFetchAndUploadHelper = new WSFetchAndUploadHelper();
                        objDateModelWsm = objWSFetchAndUploadHelper.saveClaimCiAndGetClaimId(objWsm);
                        if (objDateModelWsm != null && objDateModelWsm.getResult() != null) {
                            message = objDateModelWsm.getResult();
                            // The order is: mark cloud receipts as uploaded, write the reply into
                            // local tables, then verify receipts and store any newer timestamps.
                            if (message.equals("OK")) {
                                CompanySettingsDao objCompanySettingsDao = new CompanySettingsDao();
                                if (selectedClaimItemPk != null && objCompanySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel()) {
                                    List<ReceiptDbm> lstIReceiptDbMs = getCloudReceiptsClaimItem(selectedClaimItemPk);
                                    if (lstIReceiptDbMs != null && lstIReceiptDbMs.size() > 0) {
                                        updateReceipts(lstIReceiptDbMs);
                                    }
                                }
                                ClaimItemSdiwLocalDao objClaimItemSdiwLocalDao = new ClaimItemSdiwLocalDao();
                                objClaimItemSdiwLocalDao.updateClaimAndClaimItemsWithWebData(objDateModelWsm);

                                if (!isClaimantJourney) {
                                    ClaimItemReceipt claimItemReceipt = getClaimItemReceipt(objCompanySettingsDao);
                                    // -1 is passed as the status code here, while the HTTP error
                                    // path passes the real status.
                                    VerifyResult result = ReceiptUtil.verifyReceipts(claimItemReceipt.getClaimItemId(), claimItemReceipt.getReceiptDbms(), -1);

                                    // A failed verification replaces "OK" with its error text and
                                    // routes onPostExecute to the closing alert.
                                    if (result.isFailed()) {
                                        message = result.getErrorMessage();
                                        isReceiptError = true;
                                    } else {
                                        //update date modified
                                        if (objDateModelWsm.getClaim() != null && result.getDateClaimModified() != null) {
                                            if (objDateModelWsm.getClaimItemEditForm() != null && result.getDateClaimItemModified() != null) {
                                                objDateModelWsm.getClaimItemEditForm().setDateModified(result.getDateClaimItemModified());
                                            }
                                            objDateModelWsm.setDateModified(result.getDateClaimModified());
                                            objDateModelWsm.getClaim().setDateModified(Long.toString(result.getDateClaimModified()));
                                            objClaimItemSdiwLocalDao.updateClaimAndClaimItemsWithWebData(objDateModelWsm);
                                        }
                                        // update date modified of claim item in claim item table
                                        if (claimItemRowId != null && result.getDateClaimItemModified() != null) {
                                            ClaimItemDbDao objClaimItemDbDao = new ClaimItemDbDao();
                                            if (claimItemDbm != null) {
                                                // The row is read again so that only its date
                                                // modified changes; the row id is set explicitly
                                                // before the update.
                                                claimItemDbm = objClaimItemDbDao.getAClaimItem(claimItemRowId);
                                                claimItemDbm.setDateModified(result.getDateClaimItemModified().toString());
                                                claimItemDbm.setRowId(claimItemRowId);
                                                objClaimItemDbDao.manipulateClaimItem(claimItemDbm, claimItemDbm.getRowId(),
                                                        CrudOperation.UPDATE);
                                            }
                                        }
                                    }
                                }
                            } else if (message.equals("ERROR")) {
                                // The first error is translated; the callback flags a silent
                                // master-data refresh for the next occasion when the error code
                                // asks for one.
                                message = getErrorMessage(objDateModelWsm.getMessages());
                                message = new MessageTranslationService().translate(message, errorCode -> {
                                    if (MasterData.wantRefreshForErrorCode(errorCode)) {
                                        ScreenCredentialsSp.setIsSilentMasterDataRefreshRequired(true);
                                    }
                                });

                                // A translated message that starts with "CL-1001" is also logged
                                // as a date mismatch on save.
                                if (message != null && message.startsWith("CL-1001")) {
                                    ErrorLogger.log(new Exception("Date miss match error on save claim item"));
                                }
                            }
                        }
                    }
                } catch (HttpReceiptException exception) {
                    // The status code is logged, then receipts are checked with that status; the
                    // message changes only when verification fails, so otherwise it stays empty
                    // and becomes the retry text.
                    ErrorLogger.log(exception, String.format("Claim items SDIW DAO async HTTP error %s", exception.getStatusCode()));

                    if (!isClaimantJourney) {
                        var result = ReceiptUtil.verifyReceipts(exception.getClaimItemId(), exception.getReceiptDbms(), exception.getStatusCode());
                        if (result.isFailed()) {
                            message = result.getErrorMessage();
                            isReceiptError = true;
                        }
                    }
                } catch (Exception e) {
                    // Any other failure is only logged; the message keeps its last value, so an
                    // empty one becomes the retry text below.
                    ErrorLogger.log(e, "Claim items SDIW DAO async update claims error");
                }
                // Covers a null form, a null reply, an error with no text and an early exception;
                // an OK reply has already set the message to "OK".
                if (message != null && message.equals("")) {
                    message = "Error connecting to server. Please retry.";
                }
            }
            return null;
        }

        /**
         * Fills the result only when receipts belong to claim items, the reply has date models,
         * and the first model's mobile id equals claimItemRowId. For example, row "42" matched by
         * mobile id 42 takes that model's server id and all local receipts of row 42. Otherwise an
         * empty object goes to verification.
         */
        private ClaimItemReceipt getClaimItemReceipt(CompanySettingsDao objCompanySettingsDao) {
            var claimItemReceipt = new ClaimItemReceipt();

            if (objCompanySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel()
                    && objDateModelWsm.getDateModels() != null && objDateModelWsm.getDateModels().size() > 0) {
                DateModelWsm objDateModelWsmFirst = objDateModelWsm.getDateModels().get(0);

                if (objDateModelWsmFirst.getMobileId() == Long.parseLong(claimItemRowId)) {
                    claimItemReceipt.setClaimItemId(objDateModelWsmFirst.getId());

                    ReceiptDbDao objReceiptDbDao = new ReceiptDbDao();
                    var lstIReceiptDbMs = objReceiptDbDao.getAllReceiptsForClaimItem(claimItemRowId);
                    claimItemReceipt.setReceiptDbms(lstIReceiptDbMs);
                }
            }

            return claimItemReceipt;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();

            if (isReceiptError) {
                displayAlertMessageAndClose(message);
            } else if (message == null || message.isEmpty() || message.equals("OK")) {
                // Outside the dashboard flow, a refresh runs if a fetcher was given, otherwise the
                // activity finishes; from the dashboard, the home screen opens with a saved-toast
                // extra.
                if (!isFromDashboard) {
                    if (refreshFetcher != null) {
                        refreshFetcher.execute();
                    } else {
                        objActivity.finish();
                    }
                } else {
                    Intent j = new Intent(objActivity.getApplicationContext(), HomeActivity.class);
                    j.putExtra("showClaimItemSavedToast", true);
                    objActivity.startActivity(j);
                }
            } else if (message.startsWith("EX-CL-1068")) {
                handleAlreadySubmittedClaimItem();
                displaySubmittedAlertDialog();
            } else {
                displayAlertMessage(message);
            }
        }

        private void dismissProgressDialog() {
            // A failure to dismiss is logged and not thrown, so the result is still handled.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items SDIW DAO async dismiss dialog box error");
            }
        }

        /**
         * OK only closes the dialog and the user stays on the current screen.
         */
        private void displayAlertMessage(String message) {
            AlertDialog.Builder builder = AlertDialogUtil.build(objActivity);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton("OK", (dialog, which) -> {
            });
            builder.show();
        }

        /**
         * OK finishes the activity, so the user leaves the screen after a receipt error.
         */
        private void displayAlertMessageAndClose(String message) {
            AlertDialog.Builder builder = AlertDialogUtil.build(objActivity);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton("OK", (dialog, which) -> {
                objActivity.finish();
            });
            builder.show();
        }


        /**
         * The custom label for "claim.title" is applied to the saving message, with the packaged
         * saving_claim_item string as the text it starts from.
         */
        private void applyCustomLabel() {
            var customLabelService = new CustomLabelService();
            savingClaimItemMessage = customLabelService.applyStringLabel("claim.title",
                    SubApp.getApp().getString(R.string.saving_claim_item));
        }
    }
}
