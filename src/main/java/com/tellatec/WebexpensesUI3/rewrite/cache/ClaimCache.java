/*
 * Converts server Claim objects into database models and inserts them, with all work done inside
 * the constructor. A first pass copies each claim's non-null fields and its claim items into
 * ClaimDbm and ClaimItemDbm objects. A second pass inserts a claim row for each ClaimDbm and its
 * item rows, linked by the new row id. The whole list is converted before any insert, and the
 * start and end time of both passes is logged. Each element must be a Claim, and a null or empty
 * list does nothing.
 */
package com.tellatec.WebexpensesUI3.rewrite.cache;

import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItem;
import com.tellatec.WebexpensesUI3.util.CrudOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ClaimCache {

    public ClaimCache(List<Object> claimObjects) {
        if (claimObjects != null && claimObjects.size() > 0) {
            this.cacheAndStoreClaimsInDb(claimObjects);
        }
    }

    private void cacheAndStoreClaimsInDb(List<Object> claimObjects) {

        // The HH:mm:ss timestamps only feed debug logs and do not affect the stored data.
        Date dateBegin = new Date();
        SimpleDateFormat simpleDateFormatBegin = new SimpleDateFormat("HH:mm:ss");
        Log.d("Claim Cache", "Claim before cache" + simpleDateFormatBegin.format(dateBegin));

        // Cache needed objects
        ArrayList<ClaimDbm> arrClaimDbm = cacheClaimElements(claimObjects);

        Date dateEnd = new Date();
        SimpleDateFormat simpleDateFormatEnd = new SimpleDateFormat("HH:mm:ss");
        Log.d("Claim Cache", "Claim after cache" + simpleDateFormatEnd.format(dateEnd));

        Date dateBeginStore = new Date();
        SimpleDateFormat simpleDateFormatBeginStore = new SimpleDateFormat("HH:mm:ss");
        Log.d("Claim Cache", "Claim before store " + simpleDateFormatBeginStore.format(dateBeginStore));
        // Store all the objects
        if (arrClaimDbm != null && arrClaimDbm.size() > 0) {
            this.storeClaimElements(arrClaimDbm);
        }

        Date dateEndStore = new Date();
        SimpleDateFormat simpleDateFormatEndStore = new SimpleDateFormat("HH:mm:ss");
        Log.d("Claim Cache", "Claim after store " + simpleDateFormatEndStore.format(dateEndStore));
    }

    /**
     * Each claim is inserted with CREATE. A result of -1 means the insert failed, and that claim's
     * items are skipped. Otherwise the returned row id, as a string, becomes each item's claimPk,
     * so items must be inserted after their claim. Item insert results are not checked.
     */
    private void storeClaimElements(ArrayList<ClaimDbm> arrClaimDbm) {
        ClaimDbDao claimDbDao = new ClaimDbDao();
        ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();

        for (ClaimDbm claimObject : arrClaimDbm) {
            // The assignment inside the condition keeps the row id for the item loop.
            long rowID = -1;
            if ((rowID = (claimDbDao.manipulateClaim(claimObject, null, CrudOperation.CREATE))) != -1) {
                /** STORING CLAIM ITEMS */
                if (claimObject.getClaimItems() != null && claimObject.getClaimItems().size() > 0) {
                    for (ClaimItemDbm claimItemObject : claimObject.getClaimItems()) {
                        if (claimItemObject != null) {
                            claimItemObject.setClaimPk(String.valueOf(rowID));
                            claimItemDbDao.manipulateClaimItem(claimItemObject, null, CrudOperation.CREATE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each element is cast to Claim, so any other type throws ClassCastException; null elements
     * pass the cast and are skipped. A field is copied only when non-null, so missing values keep
     * ClaimDbm's defaults. Related objects contribute only their id, stored as toString() text.
     */
    private ArrayList<ClaimDbm> cacheClaimElements(List<Object> claim) {
        ArrayList<ClaimDbm> toReturn = null;

        if (claim != null && claim.size() > 0) {
            toReturn = new ArrayList<ClaimDbm>();

            for (Object o : claim) {
                ClaimDbm claimObject = new ClaimDbm();
                Claim currentClaim = (Claim) o;

                if (currentClaim != null) {
                    // Only the clerk's id is kept, and only when both the clerk and its id exist.
                    if (currentClaim.getAccountsClerk() != null && currentClaim.getAccountsClerk().getId() != null) {
                        claimObject.setAccountsClerkId(currentClaim.getAccountsClerk().getId().toString());
                    }

                    if (currentClaim.getDateSubmitted() != null) {
                        claimObject.setDateSubmitted(currentClaim.getDateSubmitted());
                    }

                    if (currentClaim.getDatePaid() != null) {
                        claimObject.setDatePaid(currentClaim.getDatePaid());
                    }

                    if (currentClaim.getApprover() != null && currentClaim.getApprover().getId() != null) {
                        claimObject.setApproverId(currentClaim.getApprover().getId().toString());
                    }

                    if (currentClaim.getCostCenter() != null && currentClaim.getCostCenter().getId() != null) {
                        claimObject.setCostCenterId(currentClaim.getCostCenter().getId().toString());
                    }

                    if (currentClaim.getDateRejected() != null) {
                        claimObject.setDateRejected(currentClaim.getDateRejected());
                    }

                    if (currentClaim.getId() != null) {
                        claimObject.setClaimId(currentClaim.getId());
                    }

                    if (currentClaim.getAmount() != null) {
                        claimObject.setExpenseTotal(currentClaim.getAmount());
                    }

                    if (currentClaim.getDescription() != null) {
                        claimObject.setDescription(currentClaim.getDescription());
                    }

                    if (currentClaim.getName() != null) {
                        claimObject.setName(currentClaim.getName());
                    }

                    // The flag is true only for "true" in any letter case; "TRUE" gives true,
                    // "yes" gives false.
                    if (currentClaim.getHasAttachments() != null) {
                        boolean hasAttachment = (currentClaim.getHasAttachments() != null && currentClaim.getHasAttachments().equalsIgnoreCase("true"));
                        claimObject.setHasAttachment(hasAttachment);
                    }

                    if (currentClaim.getDateApproved() != null) {
                        claimObject.setDateApproved(currentClaim.getDateApproved());
                    }

                    if (currentClaim.getDateCreated() != null) {
                        claimObject.setDateCreated(currentClaim.getDateCreated());
                    }

                    if (currentClaim.getClaimStatusKey() != null) {
                        claimObject.setClaimStatus(currentClaim.getClaimStatusKey());
                    }

                    if (currentClaim.getClaimNumber() != null) {
                        claimObject.setClaimNumber(currentClaim.getClaimNumber());
                    }

                    // Items are attached only when at least one non-null item was converted.
                    if (currentClaim.getClaimItems() != null && currentClaim.getClaimItems().size() > 0) {
                        ArrayList<ClaimItemDbm> arrClaimItemsDbm = this.cacheClaimItemElements(currentClaim.getClaimItems());
                        if (arrClaimItemsDbm != null && arrClaimItemsDbm.size() > 0) {
                            claimObject.setClaimItems(arrClaimItemsDbm);
                        }
                    }

                    if (currentClaim.getStartMileageUnits() != null) {
                        claimObject.setStartMileageUnits(currentClaim.getStartMileageUnits());
                    }

                    if (currentClaim.getEndMileageUnits() != null) {
                        claimObject.setEndMileageUnits(currentClaim.getEndMileageUnits());
                    }

                    if (currentClaim.getFuelCost() != null) {
                        claimObject.setFuelCost(currentClaim.getFuelCost());
                    }

                    if (currentClaim.getVehicleId() != null) {
                        claimObject.setVehicleId(currentClaim.getVehicleId());
                    }

                    if (currentClaim.getOutOfPolicyDescription() != null) {
                        claimObject.setOutOfPolicyDescription(currentClaim.getOutOfPolicyDescription());
                    }

                    // Store the object type for retrieving later
                    claimObject.setType("1");

                    // Add the claim to the array of the cache objects
                    toReturn.add(claimObject);
                }
            }
            // Logged once per conversion.
            Log.d("Claim Cache", "Done");
        }

        return toReturn;
    }

    /**
     * Input is a Set, so output order follows its iteration order. Returns null for a null or
     * empty set, and an empty list when every item is null; the caller checks the size.
     */
    private ArrayList<ClaimItemDbm> cacheClaimItemElements(Set<ClaimItem> ClaimItems) {
        ArrayList<ClaimItemDbm> toReturn = null;

        if (ClaimItems != null && ClaimItems.size() > 0) {
            toReturn = new ArrayList<ClaimItemDbm>();

            for (ClaimItem item : ClaimItems) {
                if (item != null) {

                    ClaimItemDbm itemObject = new ClaimItemDbm();

                    if (item.getNumberofMileageUnits() != null)
                        itemObject.setMileageUnits(item.getNumberofMileageUnits());

                    if (item.getAmount() != null) itemObject.setAmount(item.getAmount());

                    if (item.getId() != null) itemObject.setClaimItemId(item.getId());

                    // Category id stored as its toString() text; vendor, client, subclient and
                    // currency ids are passed as returned.
                    if (item.getCategory() != null && item.getCategory().getId() != null) {
                        itemObject.setCategoryId(item.getCategory().getId().toString());
                    }

                    if (item.getVendor() != null && item.getVendor().getId() != null) {
                        itemObject.setVendorId(item.getVendor().getId());
                    }

                    if (item.getVendor() != null && item.getVendor().getName() != null) {
                        itemObject.setVendorName(item.getVendor().getName());
                    }

                    if (item.getClientByClient() != null && item.getClientByClient().getId() != null) {
                        itemObject.setClientId(item.getClientByClient().getId());
                    }

                    if (item.getClientByClient() != null && item.getClientByClient().getName() != null) {
                        itemObject.setClientName(item.getClientByClient().getName());
                    }

                    if (item.getDescription() != null){
                        itemObject.setDescription(item.getDescription());
                    }

                    if (item.getHasAttachments() != null) {
                        boolean hasAttachment = item.getHasAttachments().equalsIgnoreCase("true");
                        itemObject.setHasAttachment(hasAttachment);
                    }

                    if (item.getExpenseDate() != null) {
                        itemObject.setExpenseDate(item.getExpenseDate());
                    }

                    if (item.getClientBySubClient() != null && item.getClientBySubClient().getId() != null) {
                        itemObject.setSubclientId(item.getClientBySubClient().getId());
                    }

                    if (item.getClientBySubClient() != null && item.getClientBySubClient().getName() != null) {
                        itemObject.setSubClientName(item.getClientBySubClient().getName());
                    }

                    if (item.getCurrency() != null && item.getCurrency().getId() != null) {
                        itemObject.setCurrencyId(item.getCurrency().getId());
                    }

                    if (item.getFreeText() != null) {
                        itemObject.setExtraDetail(item.getFreeText());
                    }

                    if (item.getCcAdditionalDescription() != null) {
                        itemObject.setAdditionalDescription(item.getCcAdditionalDescription());
                    }

                    if (item.getTravelFrom() != null) {
                        itemObject.setTravelFrom(item.getTravelFrom());
                    }

                    if (item.getTravelTo() != null) {
                        itemObject.setTravelTo(item.getTravelTo());
                    }

                    if (item.getTravelVia() != null) {
                        itemObject.setTravelVia(item.getTravelVia());
                    }

                    if (item.getTravelDetails() != null) {
                        itemObject.setTravelDetails(item.getTravelDetails());
                    }

                    // Return journey, distance changed and the per-diem units, rate and code are
                    // stored as their toString() text.
                    if (item.getReturnJourney() != null) {
                        itemObject.setTravelReturn(item.getReturnJourney().toString());
                    }

                    if (item.getDistanceChanged() != null) {
                        itemObject.setDistanceChanged(item.getDistanceChanged().toString());
                    }

                    if (item.getActualDistance() != null) {
                        itemObject.setActualDistance(item.getActualDistance());
                    }

                    if (item.getNumberofPerdiemUnits() != null) {
                        itemObject.setPerDiemUnits(item.getNumberofPerdiemUnits().toString());
                    }

                    if (item.getPerdiemRate() != null) {
                        itemObject.setPerDiemRate(item.getPerdiemRate().toString());
                    }

                    if (item.getPerdiemCode() != null) {
                        itemObject.setPerDiemCode(item.getPerdiemCode().toString());
                    }

                    if (item.getPerdiemVersion() != null) {
                        itemObject.setPerDiemVersion(item.getPerdiemVersion());
                    }

                    // The only field in this method copied without a null check.
                    itemObject.setPrivateMileage(item.getPrivateMileage());

                    if (item.getOutOfPolicyDescription() != null) {
                        itemObject.setOutOfPolicyDescription(item.getOutOfPolicyDescription());
                    }

                    // Store the object type for retrieving later
                    itemObject.setType("1");

                    // Add the claim item to the array of the cache objects
                    toReturn.add(itemObject);
                }
            }
        }

        return toReturn;
    }

}
