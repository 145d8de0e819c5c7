/*
 * Converts web-service claim models (Claim, ClaimItem, AttendeeWsm) into database models
 * (ClaimDbm, ClaimItemDbm, AttendeeDbm) and writes them to the app's local database through the
 * DAO classes, reconciling them against the rows already stored. A type string picks the category:
 * "1" runs the claimant path and "2" runs the approver path, and the same string is stamped on
 * every model so later queries by type find the rows. The cacheClaim/cacheClaimItem/cacheAttendee
 * methods only build models; the filter methods decide which models to insert or update and which
 * stored rows to delete; storeClaimElements then writes each claim, each item with the new claim
 * pk, and each attendee and split item with the new item pk. That order is required because a
 * child row can only be linked once its parent's pk exists. The class keeps no fields, so every
 * method builds its own DAO instances and all shared state lives in the database.
 */
package com.tellatec.WebexpensesUI3.rewrite.cache;

import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.DbRootHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimCacheHandler;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.models.PerdiemClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.models.UserApproverMap;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.AttendeeWsm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Used for manipulating claims and its elements.
 * Stores and caches claims or claim lists
 * which fall into a category (i.e. claimant, approver, approve etc)
 */
public class ClaimCacheByStatusFilter {

    /**
     * Default Constructor
     */
    public ClaimCacheByStatusFilter() {
        // Creating an instance has no side effects; all database work happens in the public
        // methods called on it afterwards.
        super();
    }

    /**
     * Constructor which checks if passed arguments
     * are valid and calls method to cache or store
     *
     * @param claims
     *                  object containing claims
     * @param type
     *                  claim category
     */
    public ClaimCacheByStatusFilter(List<Claim> claims, String type) {
        super();
        // A null list does nothing, but an empty list still reaches the type dispatch: for type
        // "1" it deletes every stored claim that has a claim id, and for type "2" it stores
        // nothing.
        if (claims != null) {
            cacheAndStoreClaimsInDb(claims, type);
        }
    }

    /**
     * Converts one edited claim to a db model and inserts it as a new row (CREATE), together with
     * its items, attendees and split items. Nothing happens for a null claim, and this method
     * neither removes nor updates any row already stored for the same claim id.
     */
    public void cacheAndStoreClaimEditInDb(Claim claim, String type) {
        if (claim != null) {
            List<Claim> claims = new ArrayList<Claim>();
            claims.add(claim);
            // The claim is wrapped in a one-element list so the list-based conversion can be
            // reused; with one non-null claim the result holds exactly one model.
            List<ClaimDbm> claimDbms = cacheClaimElements(claims, type);
            if (claimDbms != null && claimDbms.size() > 0) {
                storeClaimElements(claimDbms);
            }
        }
    }

    /**
     * Replaces a stored claim item with an edited one: converts the item, deletes the old item
     * through DbRootHandlerDao, then creates the new item under the old item's claim pk and adds
     * its amount to that claim's total. Returns the new item's pk as a string, or null when the
     * item is null, conversion yields nothing or old is null.
     */
    public String cacheAndStoreClaimItemEditInDb(ClaimItem claimItem, String type, ClaimItemDbm old) {
        if (claimItem != null) {
            // A one-element set is built because cacheClaimItemElements takes a Set; the capacity
            // of 0 is only a sizing hint and the set still grows to hold the item.
            Set<ClaimItem> items = new HashSet<ClaimItem>(0);
            items.add(claimItem);
            List<ClaimItemDbm> claimItemDbms = cacheClaimItemElements(items, type);
            if (claimItemDbms != null && claimItemDbms.size() > 0 && claimItemDbms.get(0) != null) {
                ClaimItemDbm claimItemDbm = claimItemDbms.get(0);
                if (claimItemDbm != null && old != null) {
                    // The old row is deleted before the new one is created; storeClaimItem reads
                    // only the claim pk from the in-memory old model, so the deleted row is not
                    // needed afterwards.
                    deleteClaimItemRoot(old, type);
                    return storeClaimItem(claimItemDbm, old);
                }
            }
        }
        return null;
    }

    /**
     * Store the claim item in db
     * Store attendee and split item if any
     * and add the item amount to the claim total
     *
     * @param claimItemDbm
     *                      claim item model for db
     * @param oldClaimItem
     *                      claim item to edit
     */
    private String storeClaimItem(ClaimItemDbm claimItemDbm, ClaimItemDbm oldClaimItem) {
        // Without the old item's claim pk the new item could not be attached to a claim, so
        // nothing is written and null is returned.
        if (claimItemDbm != null && oldClaimItem != null && oldClaimItem.getClaimPk() != null) {
            // The new item inherits the old item's claim pk, which keeps it under the same claim
            // as the item it replaces.
            claimItemDbm.setClaimPk(oldClaimItem.getClaimPk());
            ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
            // A null row id with CREATE inserts a new row; the returned long is that row's pk and
            // becomes the foreign key for the attendees and split items written next.
            long pk = claimItemDbDao.manipulateClaimItem(claimItemDbm, null, CrudOperation.CREATE);
            if (claimItemDbm.getAttendees() != null && claimItemDbm.getAttendees().size() > 0) {
                storeAttendeeElements(claimItemDbm.getAttendees(), String.valueOf(pk));
            }
            if (claimItemDbm.getSplitItems() != null && claimItemDbm.getSplitItems().size() > 0) {
                for (ClaimItemDbm splitItemDbm : claimItemDbm.getSplitItems()) {
                    if (splitItemDbm != null) {
                        // Split items point at their parent through parentClaimItemPk, the pk just
                        // created for the edited item.
                        splitItemDbm.setParentClaimItemPk(String.valueOf(pk));
                        claimItemDbDao.manipulateClaimItem(splitItemDbm, null, CrudOperation.CREATE);
                    }
                }
            }
            String claimItemPk = String.valueOf(pk);
            // Both strings are parsed with Double.parseDouble, which throws on a null or
            // non-numeric value; that would happen after the item rows were already created.
            // Example: amount "50.00" with fxRate "1.25" adds 40.0 to the claim total.
            storeClaimAmountInDb(oldClaimItem.getClaimPk(),
                    Double.parseDouble(claimItemDbm.getAmount()),
                    Double.parseDouble(claimItemDbm.getFxRate()));
            return claimItemPk;
        }
        return null;
    }

    /**
     * Adds one item's home-currency value to a stored claim's expense total: it reads the current
     * total, treating a missing claim or total as 0.0, adds amount divided by fxRate and writes
     * the sum back. Example: a total of "100.0" plus amount 50 at fxRate 1.25 gives 100 + 40 =
     * 140.0, stored as "140.0".
     */
    private void storeClaimAmountInDb(String claimPk, Double amount, Double fxRate) {
        ClaimDbDao claimDbDao = new ClaimDbDao();
        ClaimDbm claimFromDb = claimDbDao.getAClaim(claimPk);
        Double claimAmount = 0.0;
        if (claimFromDb != null && claimFromDb.getExpenseTotal() != null) {
            claimAmount = Double.parseDouble(claimFromDb.getExpenseTotal());
        }
        Double homeCurrencyAmount = amount /fxRate;
        claimAmount = claimAmount + homeCurrencyAmount;
        // Only the expense total is set on the model passed to UPDATE, and the row is chosen by
        // claimPk.
        ClaimDbm claimDbm = new ClaimDbm();
        claimDbm.setExpenseTotal(String.valueOf(claimAmount));
        claimDbDao.manipulateClaim(claimDbm, claimPk, CrudOperation.UPDATE);
    }

    /**
     * Deletes the stored claim item with this row id through claimItemRootDeletion for the given
     * type; nothing happens when the item or its row id is null.
     */
    private void deleteClaimItemRoot(ClaimItemDbm claimItemDbm, String type) {
        if (claimItemDbm != null && claimItemDbm.getRowId() != null) {
            DbRootHandlerDao dbRootHandlerDao = new DbRootHandlerDao();
            dbRootHandlerDao.claimItemRootDeletion(claimItemDbm.getRowId(), type);
        }
    }
    /**
     * Checks for type parameter
     * calls methods to store and cache claims according to type
     *
     * @param claims
     *                  object containing claims
     * @param type
     *                  claim category
     */
    private void cacheAndStoreClaimsInDb(List<Claim> claims, String type) {
        // The type is matched as a string: "1" is the claimant path and "2" the approver path, and
        // any other value, including null, does nothing.
        if (type != null) {
            if (type.equalsIgnoreCase("1")) {
                cacheAndStoreClaimsInDbForClaimant(claims, type);
            } else if (type.equalsIgnoreCase("2")) {
                cacheAndStoreClaimsInDbForApprover(claims, type);
            }
        }
    }

    /**
     * Calls method to get claims to process,
     * cache claim information from object to
     * a models to store in db
     * processed and cached claims are stored in db
     *
     * @param claims
     *                  object containing claims
     * @param type
     *                  claim category
     */
    private void cacheAndStoreClaimsInDbForApprover(List<Claim> claims, String type) {
        // The formatter only produces hours:minutes:seconds timestamps for the debug log around
        // the conversion and the store.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Log.d("Claim Cache By Status","Claim before cache"+simpleDateFormat.format(new Date()));
        List<ClaimDbm> cachedClaims = cacheClaimElements(claims, type);
        // filterClaims keeps only claims whose id is not already stored, so existing approver rows
        // stay untouched here, while persistClaimsToApprove also replaces and deletes stored rows.
        List<ClaimDbm> processedClaims = filterClaims(cachedClaims, type);
        if (processedClaims != null && processedClaims.size() > 0) {
            storeClaimElements(processedClaims);
        }
        Log.d("Claim Cache By Status","Claim after store "+simpleDateFormat.format(new Date()));
    }

    /**
     * Caches claims to approve and stores the ones
     * that are new or changed
     * @param claims
     */
    public void persistClaimsToApprove(List<Claim> claims)
    {
        // The formatter only provides timestamps for the two debug log lines around this run.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Log.d("Claim Cache By Status","Claim before cache"+simpleDateFormat.format(new Date()));
        // The type is fixed to "2", the same category approverClaimsFilter uses to read and delete
        // stored claims.
        List<ClaimDbm> cachedClaims = cacheClaimElements(claims, "2");
        // approverClaimsFilter deletes stale stored claims itself before returning the claims to
        // insert, so the database can change even when the returned list is empty.
        List<ClaimDbm> processedClaims = approverClaimsFilter(cachedClaims);
        if (processedClaims != null && processedClaims.size() > 0) {
            storeClaimElements(processedClaims);
        }
        Log.d("Claim Cache By Status","Claim after store "+simpleDateFormat.format(new Date()));
    }

    /**
     * Calls method to check if app local Db
     * has claim data, if not stores all from cache
     * calls method to filter claims from app Db and
     * cache to store in app Db
     * <p/>
     * 1. Cache claim information from object
     * 2. Get claim cached value handlers
     * 3. Check app for mobile claim information
     * 3.1. if app has claims delete the non draft ones
     * 4. Get claims from app after applying the previous filter.
     * 5: If there are app claims get claim cache handler from app claims
     * 6. Filter cached claims base on db cached claims handle
     * 7. Delete claims marked for deletion
     * 8. Store or update claims as per their handler status
     *
     * @param claims
     *                  object containing claims
     * @param type
     *                  claim category
     */
    private void cacheAndStoreClaimsInDbForClaimant(List<Claim> claims, String type) {
        // Stored claims are read before anything is changed; this first read chooses between the
        // branches below.
        List<ClaimDbm> appClaims = getMobileClaims(type);
        if (claims != null && claims.size() > 0) {
            // Each claim is converted with its items, attendees and split items, and every model
            // is stamped with the type.
            List<ClaimDbm> cachedClaims = cacheClaimElements(claims, type);
            // Handlers carry only the claim id, date modified, draft flag and row id. In the
            // reconcile path, a cached claim without an id or a date modified gets no handler and
            // is never stored.
            List<ClaimCacheHandler> cachedClaimHandlers = geClaimsCacheHandler(cachedClaims);
            if (appClaims != null && appClaims.size() > 0) {
                // Stored claims with a claim id that are not drafts are deleted first, so only
                // drafts and claims without a claim id take part in the comparison.
                filterMobileClaimsNotDraft(appClaims, type);
                // The list is read again because the previous list still holds the rows just
                // deleted.
                appClaims = getMobileClaims(type);
                if (appClaims != null && appClaims.size() > 0) {
                    List<ClaimCacheHandler> mobileClaimCacheHandlers = geClaimsCacheHandler(appClaims);
                    filterWebClaims(cachedClaims, cachedClaimHandlers, mobileClaimCacheHandlers, type);
                } else {
                    // Nothing was left locally after the non-draft deletion, so every cached claim
                    // is stored without comparison.
                    storeClaimElements(cachedClaims);
                }
            } else {
                storeClaimElements(cachedClaims);
            }
        } else {
            // With no claims from the server, every stored claim that has a claim id is deleted;
            // rows without a claim id are kept.
            if (appClaims != null && appClaims.size() > 0) {
                List<ClaimDbm> claimsToDelete = new ArrayList<ClaimDbm>();
                for (ClaimDbm appClaim : appClaims) {
                    if (appClaim != null && appClaim.getClaimId() != null) {
                        claimsToDelete.add(appClaim);
                    }
                }
                if (claimsToDelete.size() > 0) {
                    deleteClaimsFromLocalDb(claimsToDelete, type);
                }
            }
        }
    }

    /**
     * Filter claims which are not drafts
     * and remove them from app local db
     *
     * @param appClaims
     *                  claim models from app local db
     * @param type
     *                  claim category
     */
    private void filterMobileClaimsNotDraft(List<ClaimDbm> appClaims, String type) {
        // Nothing happens for a null or empty list.
        if (appClaims != null && appClaims.size() > 0) {
            List<ClaimDbm> claimsToDelete = new ArrayList<ClaimDbm>();
            for (ClaimDbm appClaim : appClaims) {
                if (appClaim != null && appClaim.getClaimId() != null) {
                    // Only a draft value of "1" (case-insensitive) counts as a draft; null or any
                    // other value makes the claim non-draft. Claims without a claim id are never
                    // deleted here.
                    if (appClaim.getDraft() == null || !appClaim.getDraft().equalsIgnoreCase("1")) {
                        claimsToDelete.add(appClaim);
                    }
                }
            }
            if (claimsToDelete.size() > 0) {
                deleteClaimsFromLocalDb(claimsToDelete, type);
            }
        }
    }

    /**
     * Calls method to filter claims(by cache handler) which need to be processed
     * calls method to delete app claims marked for deletion
     * calls method to store or update processed claims
     *
     * @param cachedClaims
     *                  cached claim
     * @param cachedClaimHandlers
     *                  cached claim handlers
     * @param appClaimHandlers
     *                  app claim handlers
     * @param type
     *                  claim category
     */
    private void filterWebClaims(List<ClaimDbm> cachedClaims, List<ClaimCacheHandler> cachedClaimHandlers,
                                 List<ClaimCacheHandler> appClaimHandlers, String type) {
        // Statuses are computed first, outdated stored rows are deleted next, then new and changed
        // claims are written. Deleting first removes a changed claim's old row before its new
        // version is inserted under the same claim id.
        ClaimCacheHandler claimCacheHandler = filterWebClaimsCacheToInsert(cachedClaimHandlers, appClaimHandlers);
        // The handler is null when either handler list is null or empty, in which case this call
        // and the store call below both do nothing.
        deleteMobileClaimCacheHandler(claimCacheHandler, type);
        storeWebClaimsIntoLocalDb(cachedClaims, claimCacheHandler, type);
    }

    /**
     * Check the processed claims according to stores and update handlers
     * from the filtered cache handler store claims in db
     * update claims with as per update list
     *
     * @param cachedClaimDbms
     *                  cached claim
     * @param claimCacheHandler
     *                  filtered cache handler
     * @param type
     *                  claim category
     */
    private void storeWebClaimsIntoLocalDb(List<ClaimDbm> cachedClaimDbms, ClaimCacheHandler claimCacheHandler, String type) {
        // The insert and update status values are read from the returned holder object and
        // compared with the status set on each handler.
        if (cachedClaimDbms != null && claimCacheHandler != null && type != null) {
            if (claimCacheHandler.getWebClaimCacheHandler() != null && claimCacheHandler.getWebClaimCacheHandler().size() > 0) {
                List<ClaimCacheHandler> cacheHandlers = claimCacheHandler.getWebClaimCacheHandler();
                List<ClaimDbm> storeList = new ArrayList<ClaimDbm>();
                List<ClaimDbm> updateList = new ArrayList<ClaimDbm>();
                if (cacheHandlers != null && cacheHandlers.size() > 0) {
                    // For each cached claim, the first handler with the same claim id
                    // (case-insensitive) decides its fate: insert status goes to storeList, update
                    // status goes to updateList, and any other status skips the claim. Example:
                    // handlers A=insert and B=update make A a new row and update B's stored row.
                    for (ClaimDbm cachedClaimDbm : cachedClaimDbms) {
                        if (cachedClaimDbm != null && cachedClaimDbm.getClaimId() != null) {
                            for (ClaimCacheHandler cacheHandler : cacheHandlers) {
                                if (cacheHandler != null && cacheHandler.getClaimId() != null) {
                                    if (cacheHandler.getClaimId().equalsIgnoreCase(cachedClaimDbm.getClaimId())) {
                                        if (cacheHandler.getStatus() != null && cacheHandler.getStatus().equalsIgnoreCase
                                                (claimCacheHandler.getStatusInsert())) {
                                            storeList.add(cachedClaimDbm);
                                        } else {
                                            if (cacheHandler.getStatus() != null && cacheHandler.getStatus().equalsIgnoreCase
                                                    (claimCacheHandler.getStatusUpdate())) {
                                                updateList.add(cachedClaimDbm);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Inserts run before updates, and the result of updateClaimElements is not used
                // here.
                if (storeList.size() > 0) {
                    storeClaimElements(storeList);
                }
                if (updateList.size() > 0) {
                    updateClaimElements(updateList, type);
                }
            }
        }
    }

    /**
     * Update the claim list in a claim category
     *
     * @param claimDbmList
     *                  claim list
     * @param type
     *                  claim category
     * @return                  true if any claim item was newly created
     *                          false otherwise
     */
    private boolean updateClaimElements(List<ClaimDbm> claimDbmList, String type) {
        // The company setting is read once per call, not once per claim.
        boolean isClaimItemUpdateExists = false;
        if (claimDbmList != null && claimDbmList.size() > 0) {
            CompanySettingsDao companySettingsDao = new CompanySettingsDao();
            boolean isAttachedAtClaimItemLevel = companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel();
            ClaimDbDao claimDbDao = new ClaimDbDao();
            for (ClaimDbm claimDbm : claimDbmList) {
                if (claimDbm != null && claimDbm.getClaimId() != null) {
                    // The stored row is looked up by column "si_claimid" within the type; a claim
                    // with no stored row or no row id is skipped here, not inserted.
                    ClaimDbm oldClaim = claimDbDao.getAClaim("si_claimid", claimDbm.getClaimId(), type);
                    if (oldClaim != null && oldClaim.getRowId() != null) {
                        // updateClaim copies only the attachment flag, the claim number and the
                        // date created onto the stored row.
                        updateClaim(claimDbm, oldClaim);
                        // Items are touched only when receipts are attached at item level. The
                        // flag becomes true once any item is newly created, and the loop continues
                        // over the remaining items and claims.
                        if (isAttachedAtClaimItemLevel) {
                            if (claimDbm.getClaimItems() != null && claimDbm.getClaimItems().size() > 0) {
                                for (ClaimItemDbm claimItemDbm : claimDbm.getClaimItems()) {
                                    boolean isUpdated = updateClaimItem(claimItemDbm, type);
                                    if (isUpdated) {
                                        isClaimItemUpdateExists = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isClaimItemUpdateExists;
    }

    /**
     * Update the attachment flag of a stored claim item,
     * or create the claim item if it is not stored yet
     *
     * @param claimItemDbm
     *                  claim item
     * @param type
     *                  type of claim
     * @return                  true if the claim item was newly created
     *                          false otherwise
     */
    private boolean updateClaimItem(ClaimItemDbm claimItemDbm, String type) {
        // An item without a server id is not touched, and the method returns false.
        if (claimItemDbm != null && claimItemDbm.getClaimItemId() != null) {
            ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
            // The stored item is looked up by column "si_claimitemid" within the same type.
            ClaimItemDbm oldClaimItem = claimItemDbDao.getAClaimItem("si_claimitemid",
                    claimItemDbm.getClaimItemId(), type);
            if (oldClaimItem != null && oldClaimItem.getRowId() != null) {
                // The update model carries at most the attachment flag, so only that value is sent
                // with the UPDATE; when the incoming flag is null the model carries no values at
                // all.
                ClaimItemDbm updateClaimItem = new ClaimItemDbm();
                if (claimItemDbm.getHasAttachment() != null) {
                    updateClaimItem.setHasAttachment(claimItemDbm.getHasAttachment());
                }
                claimItemDbDao.manipulateClaimItem(updateClaimItem, oldClaimItem.getRowId(), CrudOperation.UPDATE);
            } else if(oldClaimItem == null) {
                claimItemDbDao.manipulateClaimItem(claimItemDbm, null, CrudOperation.CREATE);
                return true;
            }
        }
        return false;
    }

    /**
     * Update claims that needs updating
     * according to update handler
     *
     * @param claimDbm
     *                  claim db model
     * @param oldClaim
     *                  claim to update in db
     */
    private void updateClaim(ClaimDbm claimDbm, ClaimDbm oldClaim) {
        // Both the incoming claim id and the stored row id are required, because the UPDATE
        // targets the stored row by its row id.
        if(claimDbm != null && claimDbm.getClaimId() != null && oldClaim != null && oldClaim.getRowId() != null) {
            ClaimDbDao claimDbDao = new ClaimDbDao();
            ClaimDbm updateClaim = new ClaimDbm();
            // The attachment flag is copied unconditionally, while the claim number and the date
            // created are copied only when present.
            updateClaim.setHasAttachment(claimDbm.getHasAttachment());
            if (claimDbm.getClaimNumber() != null) {
                updateClaim.setClaimNumber(claimDbm.getClaimNumber());
            }
            if (claimDbm.getDateCreated() != null) {
                updateClaim.setDateCreated(claimDbm.getDateCreated());
            }
            claimDbDao.manipulateClaim(updateClaim, oldClaim.getRowId(), CrudOperation.UPDATE);
        }
    }

    /**
     * Get app db claim handlers
     * and delete the claims whose status is delete
     *
     * @param claimCacheHandlers
     *                          claims to delete handler list
     * @param type
     *                          claim category
     */
    private void deleteMobileClaims(List<ClaimCacheHandler> claimCacheHandlers, String type) {
        // A throwaway handler is created only to read the delete status value used for the
        // comparison.
        if (claimCacheHandlers != null && claimCacheHandlers.size() > 0) {
            ClaimCacheHandler claimCacheHandler = new ClaimCacheHandler();
            DbRootHandlerDao dbRootHandlerDao = new DbRootHandlerDao();
            for (int i = 0; i < claimCacheHandlers.size(); i++) {
                if (claimCacheHandlers.get(i) != null && claimCacheHandlers.get(i).getStatus() != null
                        && claimCacheHandlers.get(i).getStatus().equalsIgnoreCase(claimCacheHandler.getStatusDelete())) {
                    // Deletion uses the handler's row id, which geClaimsCacheHandler copied from
                    // the stored claim.
                    dbRootHandlerDao.claimRootDeletion(claimCacheHandlers.get(i).getRowId(), type);
                }
            }
        }
    }

    /**
     * Calls method to delete claims marked for deletion
     *
     * @param claimCacheHandler
     *                  cached handler for claim
     * @param type
     *                  claim category
     */
    private void deleteMobileClaimCacheHandler(ClaimCacheHandler claimCacheHandler, String type) {
        // The mobile list holds the stored claims' handlers that filterWebClaimsCacheToInsert
        // marked for deletion.
        if (claimCacheHandler != null && claimCacheHandler.getMobileClaimCacheHandler() != null) {
            deleteMobileClaims(claimCacheHandler.getMobileClaimCacheHandler(), type);
        }
    }

    /**
     * Get a list of cached claim handlers and
     * app claim handlers
     * compare each cached handler to app claim handlers
     * set cache handlers status to be used in comparison in
     * storeWebClaimsIntoLocalDb() and deleteMobileClaimCacheHandler()
     *
     * @param cachedClaimHandlers
     *                  cached claim handlers
     * @param appClaimHandlers
     *                  app claim handlers
     * @return                  cached claim handler with status
     */
    private ClaimCacheHandler filterWebClaimsCacheToInsert
            (List<ClaimCacheHandler> cachedClaimHandlers, List<ClaimCacheHandler> appClaimHandlers) {
        // Returns null when either list is null or empty. Otherwise the holder's web list gets
        // every cached handler that has an id and a date modified, and its mobile list gets the
        // stored handlers to delete.
        if (cachedClaimHandlers != null && cachedClaimHandlers.size() > 0 &&
                appClaimHandlers != null && appClaimHandlers.size() > 0) {
            List<ClaimCacheHandler> storeList = new ArrayList<ClaimCacheHandler>();
            List<ClaimCacheHandler> deleteList = new ArrayList<ClaimCacheHandler>();
            ClaimCacheHandler claimCacheHandler = new ClaimCacheHandler();
            for (ClaimCacheHandler cachedClaimHandler : cachedClaimHandlers) {
                if (cachedClaimHandler != null && cachedClaimHandler.getClaimId() != null
                        && cachedClaimHandler.getDateModified() != null) {
                    boolean isExists = false;
                    String cachedClaimId = cachedClaimHandler.getClaimId();
                    String cachedDateModified = cachedClaimHandler.getDateModified();
                    // Ids and dates are compared as strings, case-insensitively, with no date
                    // parsing. Example: cached A "t2" against stored A "t1" marks stored A for
                    // deletion and cached A for insert; cached B "t1" against stored B "t1" marks
                    // B for update; cached C with no stored match is marked for insert.
                    for (ClaimCacheHandler appClaimHandler : appClaimHandlers) {
                        if (appClaimHandler != null && appClaimHandler.getClaimId() != null
                                && appClaimHandler.getClaimId().equalsIgnoreCase(cachedClaimId)) {
                            // When the stored handler's date modified is null, neither branch sets
                            // a status on the cached handler, although it still counts as
                            // existing.
                            if (appClaimHandler.getDateModified() != null &&
                                    !appClaimHandler.getDateModified().equalsIgnoreCase(cachedDateModified)) {
                                appClaimHandler.setStatus(cachedClaimHandler.getStatusDelete());
                                cachedClaimHandler.setStatus(cachedClaimHandler.getStatusInsert());
                                deleteList.add(appClaimHandler);
                            } else {
                                if (appClaimHandler.getDateModified() != null &&
                                        appClaimHandler.getDateModified().equalsIgnoreCase(cachedDateModified)) {
                                    cachedClaimHandler.setStatus(cachedClaimHandler.getStatusUpdate());
                                }
                            }
                            isExists = true;
                            // Only the first stored handler with that claim id is considered.
                            break;
                        }
                    }
                    if (!isExists) {
                        cachedClaimHandler.setStatus(cachedClaimHandler.getStatusInsert());
                    }
                    // Every cached handler that passed the null checks is added, whatever status
                    // it ended with.
                    storeList.add(cachedClaimHandler);
                }
            }
            // Statuses are set by changing the handler objects passed in, and the holder only
            // groups them into the two lists.
            claimCacheHandler.setMobileClaimCacheHandler(deleteList);
            claimCacheHandler.setWebClaimCacheHandler(storeList);
            return claimCacheHandler;
        }
        return  null;
    }

    /**
     * Takes claim list and loops through to add
     * dbm instances for claimid, datemodifies,
     * drafts and rowid to be used later in filter
     * and set cache handlers
     *
     * @param claimDbms
     *                  claim models for db
     * @return
     *  claimCacheHandlers of claim datemodified, claimid and draft status
     */
    private List<ClaimCacheHandler> geClaimsCacheHandler(List<ClaimDbm> claimDbms) {
        // Returns null for null or empty input; otherwise it returns a list, which may be empty.
        // cacheClaimElements never sets a row id, so handlers built from server claims have a null
        // row id, while handlers built from stored claims carry the row id later used for
        // deletion.
        if (claimDbms != null && claimDbms.size() > 0) {
            List<ClaimCacheHandler> claimCacheHandlers = new ArrayList<ClaimCacheHandler>();
            for (int i = 0; i < claimDbms.size(); i++) {
                if (claimDbms.get(i) != null && claimDbms.get(i).getClaimId() != null &&
                        claimDbms.get(i).getDateModified() != null) {
                    ClaimCacheHandler claimCacheHandler = new ClaimCacheHandler();
                    claimCacheHandler.setClaimId(claimDbms.get(i).getClaimId());
                    claimCacheHandler.setDateModified(claimDbms.get(i).getDateModified());
                    if (claimDbms.get(i).getDraft() != null) {
                        claimCacheHandler.setIsDraft(claimDbms.get(i).getDraft());
                    }
                    // The draft flag and the row id are copied only when present, so the handler
                    // fields keep their defaults otherwise.
                    if (claimDbms.get(i).getRowId() != null) {
                        claimCacheHandler.setRowId(claimDbms.get(i).getRowId());
                    }
                    claimCacheHandlers.add(claimCacheHandler);
                }
            }
            return claimCacheHandlers;
        }
        return null;
    }

    /**
     * Calls and uses return list to delete claims
     *
     * @param type
     *              claim category
     */
    private void deleteNonDraftClaimsFromDb(String type) {
        // Reads the stored claims whose draft column is "0" for this type and deletes each one
        // that has a row id; a null type gives a null list, which the delete method ignores.
        List<ClaimDbm> claimDbms = getNonDraftClaimsFromDb(type);
        deleteClaimsFromLocalDb(claimDbms, type);
    }

    /**
     * Takes a list of claims and loops through
     * to check and get each claim rowid, if exists
     * delete claim
     *
     * @param claimDbms
     *                  claims to delete
     * @param type
     *                  claim category
     */
    public void deleteClaimsFromLocalDb(List<ClaimDbm> claimDbms, String type) {
        // Deletion goes through DbRootHandlerDao by row id, so entries without a row id, such as
        // models built from server data, are skipped.
        if (claimDbms != null && claimDbms.size() > 0) {
            DbRootHandlerDao dbRootHandlerDao = new DbRootHandlerDao();
            for (int i = 0; i < claimDbms.size(); i++) {
                if (claimDbms.get(i) != null && claimDbms.get(i).getRowId() != null) {
                    dbRootHandlerDao.claimRootDeletion(claimDbms.get(i).getRowId(), type);
                }
            }
        }
    }

    /**
     * Uses type to specify conditions
     * uses specified type to get claims whose draft flag is 0
     * and of that claim type
     *
     * @param type
     *            claim category
     * @return      non draft claims for specified type
     */
    private List<ClaimDbm> getNonDraftClaimsFromDb(String type) {
        // Queries rows whose column "draft" equals "0". A draft value of null or anything other
        // than "0" is not returned, whereas filterMobileClaimsNotDraft treats any value other than
        // "1" as non-draft.
        if(type != null) {
            ClaimDbDao claimDbDao = new ClaimDbDao();
            return claimDbDao.getArrListOfClaim("draft", "0", type);
        }
        return null;
    }

    /**
     * Uses specified type to get
     * unsorted claim list of type category
     *
     * @param type
     *              claim category
     * @return
     *              unsorted claims for type
     */
    private List<ClaimDbm> getMobileClaims(String type) {
        // A null type returns null instead of querying; callers check for null before using the
        // list.
        if (type != null) {
            ClaimDbDao claimDbDao = new ClaimDbDao();
            return claimDbDao.getUnsortedClaimsList(type);
        }
        return null;
    }

    /**
     * Filter Claims with current modified date for claimant
     * takes cached claim with differing date from db cached claim
     *
     * @return claimDbms
     */
    private List<ClaimDbm> filterClaimsForClaimant(List<ClaimDbm> claimDbms, String type) {
        // Returns null for null or empty input; otherwise it returns a new list built from the
        // comparison below.
        if (claimDbms != null && claimDbms.size() > 0) {
            List<ClaimDbm> claimDbmList = new ArrayList<ClaimDbm>();
            ClaimDbDao claimDbDao = new ClaimDbDao();
            List<ClaimDbm> localClaimList = claimDbDao.getUnsortedClaimsList(type);
            if (localClaimList != null && localClaimList.size() > 0) {
                List<ClaimDbm> orgClaimList = new ArrayList<ClaimDbm>();
                for (int i = 0; i < orgClaimList.size(); i++) {
                    if (orgClaimList.get(i).getClaimId() != null) {
                        orgClaimList.add(orgClaimList.get(i));
                    }
                }
                if (orgClaimList.size() > 0) {
                    for (int i = 0; i < claimDbms.size(); i++) {
                        if (claimDbms.get(i) != null && claimDbms.get(i).getClaimId() != null &&
                                claimDbms.get(i).getDateModified() != null) {
                            String currentClaimId = claimDbms.get(i).getClaimId();
                            String currentDateModified = claimDbms.get(i).getDateModified();
                            for (int j = 0; j < orgClaimList.size(); j++) {
                                String prevClaimId = orgClaimList.get(i).getClaimId();
                                String prevDateModified = orgClaimList.get(i).getDateModified();
                                if (orgClaimList.get(i) != null && prevClaimId != null && prevDateModified != null
                                        && prevClaimId.equalsIgnoreCase(currentClaimId)
                                        && !prevDateModified.equalsIgnoreCase(currentDateModified)) {
                                    claimDbmList.add(claimDbms.get(i));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return claimDbmList;
        }
        return null;
    }

    /**
     * Gets claims that need to be stored:
     * the cached claims without a claim id or whose claim id
     * is not yet in the app local db, or all cached claims
     * if the local db has no claim ids
     *
     * @param data
     *                  claim data
     * @param type
     *                  claim category
     * @return                  list of claims that need to be stored
     */
    private List<ClaimDbm> filterClaims(List<ClaimDbm> data, String type) {
        // The result is never null: it is empty when data is null or empty.
        List<ClaimDbm> claimDbms = new ArrayList<ClaimDbm>();
        if (data != null && data.size() > 0) {
            ClaimDbDao claimDbDao = new ClaimDbDao();
            // Claim ids of the stored claims of the same type are collected and compared by exact
            // List.contains, which is case-sensitive. Example: stored ids [A, B] with incoming A,
            // C and a claim without an id keep C and the claim without an id.
            List<ClaimDbm> unSortedClaims = claimDbDao.getUnsortedClaimsList(type);
            if (unSortedClaims != null && unSortedClaims.size() > 0) {
                List<String> appClaimIDs = new ArrayList<String>();
                for (int i = 0; i < unSortedClaims.size(); i++) {
                    if (unSortedClaims.get(i).getClaimId() != null) {
                        appClaimIDs.add(unSortedClaims.get(i).getClaimId());
                    }
                }
                if (appClaimIDs.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getClaimId() != null) {
                            String claimId = data.get(i).getClaimId();
                            if (!appClaimIDs.contains(claimId)) {
                                claimDbms.add(data.get(i));
                            }
                        } else {
                            claimDbms.add(data.get(i));
                        }
                    }
                } else {
                    // The stored claims have no claim ids, so every incoming claim is kept.
                    claimDbms.addAll(data);
                }
            } else {
                claimDbms.addAll(data);
            }
        }
        return claimDbms;
    }

    /**
     * This method is to filter claim in approver tab
     * 1. Get stored approver claims to use in comparison
     * 2. Collect the stored claims that have a claim id, with their ids
     * 3. Loop through cached claims and check if claim exists locally
     * 3.1 If it exists, compare date submitted, date modified and status
     * of the stored and the new claim; if all of them differ
     * delete the stored claim and add the new one for storage
     * 3.2 remove the stored claim from the local lists
     * 3.3 else add the new claim for storage
     * 4. delete the stored claims that are no longer in the cached claims
     * 5. if nothing is stored locally, store all cached claims
     * 6. if there are no cached claims, delete the stored claims that have a claim id
     *
     * @param claims
     *              list of all claims from cache
     * @return      list of claims that need to be stored
     */
    private List<ClaimDbm> approverClaimsFilter(List<ClaimDbm> claims) {
        // Only claims to insert are returned; all deletions happen inside this method.
        List<ClaimDbm> claimsToPersist = new ArrayList<ClaimDbm>();
        ClaimDbDao claimDbDao = new ClaimDbDao();
        DbRootHandlerDao dbRootHandlerDao = new DbRootHandlerDao();
        ArrayList<ClaimDbm> approverClaimList = claimDbDao.getUnsortedClaimsList("2");
        // Both lists stay null when there are no stored approver claims.
        List<String> localClaimIds = null;
        // stored claims kept at the same index as their ids
        List<ClaimDbm> localClaimsWithId = null;
        if (approverClaimList != null && approverClaimList.size() > 0) {
            localClaimIds = new ArrayList<String>();
            localClaimsWithId = new ArrayList<ClaimDbm>();
            // The two lists are parallel: the index of an id in localClaimIds is the index of its
            // claim in localClaimsWithId, so entries must always be removed from both at the same
            // index.
            for (ClaimDbm localClaim : approverClaimList) {
                if (localClaim.getClaimId() != null) {
                    localClaimIds.add(localClaim.getClaimId());
                    localClaimsWithId.add(localClaim);
                }
            }
        }
        if (claims != null && claims.size() > 0) {
            if (localClaimIds != null && localClaimIds.size() > 0) {
                for (ClaimDbm newClaim : claims) {
                    String newClaimId = newClaim.getClaimId();
                    if (newClaimId != null && localClaimIds.contains(newClaimId)) {
                        int index = localClaimIds.indexOf(newClaimId);
                        ClaimDbm localClaim = localClaimsWithId.get(index);
                        if (!newClaim.getDateSubmitted().equals(localClaim.getDateSubmitted()) &&
                                !newClaim.getDateModified().equals(localClaim.getDateModified()) &&
                                !newClaim.getClaimStatus().equals(localClaim.getClaimStatus())) {
                            dbRootHandlerDao.claimRootDeletion(localClaim.getRowId(), "2");
                            claimsToPersist.add(newClaim);
                        }
                        // Removing the matched entry from both lists leaves only stored claims
                        // that the server no longer sends. It also means a second incoming claim
                        // with the same id no longer matches and is queued as new.
                        localClaimIds.remove(index);
                        localClaimsWithId.remove(index);
                    } else {
                        claimsToPersist.add(newClaim);
                    }
                }
                // After the removals, localClaimsWithId holds only unmatched stored claims, and
                // each one is deleted by row id under type "2".
                if (localClaimIds.size() > 0) {
                    for (ClaimDbm claimDbm : localClaimsWithId) {
                        dbRootHandlerDao.claimRootDeletion(claimDbm.getRowId(), "2");
                    }
                }
            } else {
                // No stored claim has a claim id, so every incoming claim is queued; stored claims
                // without an id remain.
                claimsToPersist.addAll(claims);
            }
        } else {
            // No claims arrived, so every stored approver claim that has a claim id is deleted;
            // rows without one are kept.
            if (localClaimIds != null && localClaimIds.size() > 0) {
                for (ClaimDbm claimDbm : approverClaimList) {
                    if (claimDbm.getClaimId() != null) {
                        dbRootHandlerDao.claimRootDeletion(claimDbm.getRowId(), "2");
                    }
                }
            }
        }

        return claimsToPersist;
    }

    /**
     * Loops through claim Dbm and
     * stores each claim in app
     * uses the claim pk to add claim item dbm
     * to later store the claim item
     *
     * @param claims
     *              claims
     */
    private void storeClaimElements(List<ClaimDbm> claims) {
        // The DAOs are created once and reused for every claim and item in the list.
        ClaimDbDao claimDbDao = new ClaimDbDao();
        ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
        for (ClaimDbm claimDbm : claims) {
            // A pk of -1 from CREATE is treated as a failed insert, so that claim's items are not
            // written.
            long claimPk = claimDbDao.manipulateClaim(claimDbm, null, CrudOperation.CREATE);
            if (claimPk != -1) {
                if (claimDbm.getClaimItems() != null && claimDbm.getClaimItems().size() > 0) {
                    for (ClaimItemDbm claimItem : claimDbm.getClaimItems()) {
                        if (claimItem != null) {
                            // The new claim pk is set on the item before the item's own insert so
                            // the item row references its claim.
                            claimItem.setClaimPk(String.valueOf(claimPk));
                            long claimItemPk = claimItemDbDao.manipulateClaimItem(claimItem, null, CrudOperation.CREATE);
                            if (claimItem.getAttendees() != null && claimItem.getAttendees().size() > 0) {
                                // Attendees are linked to the item by the pk returned from the
                                // item insert.
                                storeAttendeeElements(claimItem.getAttendees(), String.valueOf(claimItemPk));
                            }
                            if (claimItem.getSplitItems() != null && claimItem.getSplitItems().size() > 0) {
                                for (ClaimItemDbm splitItem : claimItem.getSplitItems()) {
                                    if (splitItem != null) {
                                        // Split items are linked to their parent item through
                                        // parentClaimItemPk.
                                        splitItem.setParentClaimItemPk(String.valueOf(claimItemPk));
                                        claimItemDbDao.manipulateClaimItem(splitItem, null, CrudOperation.CREATE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores attendee with attendee and parent claim item pk
     *
     * @param attendees
     *              list of attendees
     * @param claimItemPk
     *              claim item pk
     */
    private void storeAttendeeElements(List<AttendeeDbm> attendees, String claimItemPk) {
        // Nothing is written unless there are attendees and a pk string. Each attendee model
        // passed in gets its claimItemPk overwritten before its insert.
        if (attendees != null && attendees.size() > 0 && claimItemPk != null) {
            AttendeeDbDao attendeeDbDao = new AttendeeDbDao();
            for (AttendeeDbm attendee : attendees) {
                if (attendee != null) {
                    attendee.setClaimItemPk(claimItemPk);
                    attendeeDbDao.manipulateAttendee(attendee, null, CrudOperation.CREATE);
                }
            }
        }
    }

    /**
     * Caches the claim sent in new details
     * and updates the old claim and its items
     *
     * @param claim
     *              object containing claims
     * @param oldClaim
     *              corresponding old claim
     * @param type
     *              claim category
     * @return          true if any claim item was newly created
     *                  false otherwise
     */
    public boolean updateClaimInEdit(Claim claim, ClaimDbm oldClaim, String type) {
        // A null claim is skipped by cacheClaimElements, which leaves the list empty and makes
        // this method return false without touching the database.
        List<Claim> claims = new ArrayList<Claim>();
        claims.add(claim);
        List<ClaimDbm> claimDbms = cacheClaimElements(claims, type);
        boolean isClaimItemUpdateExists = false;
        if (claimDbms != null && claimDbms.size() > 0 && claimDbms.get(0) != null) {
            ClaimDbm claimDbm = claimDbms.get(0);
            // The stored row is identified by oldClaim's row id, and only the fields updateClaim
            // copies are written.
            updateClaim(claimDbm, oldClaim);
            CompanySettingsDao companySettingsDao = new CompanySettingsDao();
            // As in updateClaimElements, items are updated or created only when receipts are
            // attached at item level.
            boolean isAttachedAtClaimItemLevel = companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel();
            if (isAttachedAtClaimItemLevel) {
                if (claimDbm.getClaimItems() != null && claimDbm.getClaimItems().size() > 0) {
                    for (ClaimItemDbm claimItemDbm : claimDbm.getClaimItems()) {
                        boolean isUpdated = updateClaimItem(claimItemDbm, type);
                        if (isUpdated) {
                            isClaimItemUpdateExists = true;
                        }
                    }
                }
            }
        }
        return isClaimItemUpdateExists;
    }

    /**
     * Gets claim values and populates claim dbs with corresponding info
     *
     * @param claims
     *                  object containing claims
     * @param type
     *                  claim category
     * @return                  models of claim to be store in app
     */
    private List<ClaimDbm> cacheClaimElements(List<Claim> claims, String type) {
        // Returns null for null or empty input; null elements are skipped. Each field is copied
        // only when its source is non-null, so unset model fields keep their defaults.
        if (claims != null && claims.size() > 0) {
            List<ClaimDbm> claimDbms = new ArrayList<ClaimDbm>();
            for (Claim claim : claims) {
                // The model is created before the null check, but it is added only for a non-null
                // claim.
                ClaimDbm claimDbm = new ClaimDbm();
                if (claim != null) {
                    // Object ids are turned into strings with toString before being stored in the
                    // string fields.
                    if (claim.getAccountsClerk() != null && claim.getAccountsClerk().getId() != null) {
                        claimDbm.setAccountsClerkId(claim.getAccountsClerk().getId().toString());
                    }
                    if (claim.getDateSubmitted() != null) {
                        claimDbm.setDateSubmitted(claim.getDateSubmitted());
                    }
                    if (claim.getClaimant() != null && claim.getClaimant().getName() != null) {
                        claimDbm.setSubmittedBy(claim.getClaimant().getName());
                    }
                    if (claim.getDatePaid() != null) {
                        claimDbm.setDatePaid(claim.getDatePaid());
                    }
                    if (claim.getApprover() != null && claim.getApprover().getId() != null) {
                        claimDbm.setApproverId(claim.getApprover().getId().toString());
                    }
                    if (claim.getApprover() != null && claim.getApprover().getName() != null) {
                        claimDbm.setApproverName(claim.getApprover().getName());
                    }
                    if (claim.getCostCenter() != null && claim.getCostCenter().getId() != null) {
                        claimDbm.setCostCenterId(claim.getCostCenter().getId().toString());
                    }
                    if (claim.getDateRejected() != null) {
                        claimDbm.setDateRejected(claim.getDateRejected());
                    }
                    if (claim.getId() != null) {
                        claimDbm.setClaimId(claim.getId());
                    }
                    if (claim.getAmount() != null) {
                        claimDbm.setExpenseTotal(claim.getAmount());
                    }
                    if (claim.getDescription() != null) {
                        claimDbm.setDescription(claim.getDescription());
                    }
                    if (claim.getName() != null) {
                        claimDbm.setName(claim.getName());
                    }
                    if (claim.getHasAttachments() != null) {
                        // Any casing of "true" gives true, any other non-null string gives false,
                        // and a null leaves the flag unset.
                        boolean isAvailable = claim.getHasAttachments().equalsIgnoreCase("true");
                        claimDbm.setHasAttachment(isAvailable);
                    }
                    if (claim.getDateApproved() != null) {
                        claimDbm.setDateApproved(claim.getDateApproved());
                    }
                    if (claim.getDateCreated() != null) {
                        claimDbm.setDateCreated(claim.getDateCreated());
                    }
                    if (claim.getClaimStatusKey() != null) {
                        claimDbm.setClaimStatus(claim.getClaimStatusKey());
                    }
                    if (claim.getClaimNumber() != null) {
                        claimDbm.setClaimNumber(claim.getClaimNumber());
                    }
                    if (claim.getDateModified() != null) {
                        claimDbm.setDateModified(claim.getDateModified());
                    }
                    if (claim.getOwner() != null && claim.getOwner().getId() != null) {
                        claimDbm.setOwnerId(claim.getOwner().getId().toString());
                    }
                    if (claim.getOwner() != null && claim.getOwner().getLineItemApproveEnabled() != null) {
                        claimDbm.setLineItemApproveEnabled(claim.getOwner().getLineItemApproveEnabled().toString());
                    }
                    // The limit flag is always set: "1" only when the value is Boolean true, and
                    // "0" for false or null.
                    if(claim.getLimitExceeded() != null && claim.getLimitExceeded()) {
                        claimDbm.setLimitExceed("1");
                    } else {
                        claimDbm.setLimitExceed("0");
                    }
                    if (claim.getClaimItems() != null && claim.getClaimItems().size() > 0) {
                        // Items are converted with the same type as their claim.
                        List<ClaimItemDbm> claimItems = cacheClaimItemElements(claim.getClaimItems(), type);
                        if (claimItems != null && claimItems.size() > 0) {
                            claimDbm.setClaimItems(claimItems);
                        }
                    }
                    if (claim.getMultiapprovers() != null && claim.getMultiapprovers().size() > 0) {
                        // Collections.sort orders the list returned by getMultiapprovers in place
                        // by UserApproverMap's natural ordering, so the id and name lists follow
                        // that order. Entries without an approver are skipped in both lists, which
                        // keeps them the same length and aligned.
                        Collections.sort(claim.getMultiapprovers());
                        List<Long> approverId = new ArrayList<Long>();
                        List<String> approverName = new ArrayList<String>();
                        for(UserApproverMap userApproverMap : claim.getMultiapprovers()) {
                            if(userApproverMap.getApprover() != null) {
                                approverId.add(userApproverMap.getApprover().getId());
                                approverName.add(userApproverMap.getApprover().getName());
                            }
                        }
                        if (approverId.size() > 0) {
                            claimDbm.setMultiApproverIds(approverId);
                        }
                        if (approverName.size() > 0) {
                            claimDbm.setMultiApproverNames(approverName);
                        }
                    }
                    if (claim.getStartMileageUnits() != null) {
                        claimDbm.setStartMileageUnits(claim.getStartMileageUnits());
                    }
                    if (claim.getEndMileageUnits() != null) {
                        claimDbm.setEndMileageUnits(claim.getEndMileageUnits());
                    }
                    if (claim.getFuelCost() != null) {
                        claimDbm.setFuelCost(claim.getFuelCost());
                    }
                    if (claim.getVehicleId() != null) {
                        claimDbm.setVehicleId(claim.getVehicleId());
                    }
                    if (claim.getCurrencyByDefaultCcy()!=null && claim.getCurrencyByDefaultCcy().getId() != null) {
                        claimDbm.setCurrencyId(claim.getCurrencyByDefaultCcy().getId());
                    }
                    if (claim.getOutOfPolicyDescription() != null) {
                        claimDbm.setOutOfPolicyDescription(claim.getOutOfPolicyDescription());
                    }
                    // The type is stamped on every claim model; later reads and deletions select
                    // rows by this value.
                    claimDbm.setType(type);
                    claimDbms.add(claimDbm);
                }
            }
            Log.d("Claim Cache By Status","Done");
            return claimDbms;
        }
        return null;
    }

    /**
     * Gets claim item values and populates claim item dbs with corresponding info
     * also caches any attendees and split items of the claim item
     *
     * @param claimItems
     *                  object containing claim items
     * @param type
     *                  claim category
     * @return                  models of claim item to be store in app
     */
    private List<ClaimItemDbm> cacheClaimItemElements(Set<ClaimItem> claimItems, String type) {
        // Returns null for null or empty input and skips null elements. The method calls itself
        // for split items, so split items get the same fields and type as their parent.
        if (claimItems != null && claimItems.size() > 0) {
            List<ClaimItemDbm> claimItemDbms = new ArrayList<ClaimItemDbm>();
            for (ClaimItem claimItem : claimItems) {
                if (claimItem != null) {
                    ClaimItemDbm claimItemDbm = new ClaimItemDbm();
                    if (claimItem.getNumberofMileageUnits() != null) {
                        claimItemDbm.setMileageUnits(claimItem.getNumberofMileageUnits());
                    }
                    if (claimItem.getAmount() != null) {
                        claimItemDbm.setAmount(claimItem.getAmount());
                    }
                    if (claimItem.getId() != null) {
                        claimItemDbm.setClaimItemId(claimItem.getId());
                    }
                    if (claimItem.getCategory() != null && claimItem.getCategory().getId() != null) {
                        claimItemDbm.setCategoryId(claimItem.getCategory().getId().toString());
                        claimItemDbm.setCategoryName(claimItem.getCategory().getName());
                    }
                    if (claimItem.getVendor() != null && claimItem.getVendor().getId() != null) {
                        claimItemDbm.setVendorId(claimItem.getVendor().getId());
                    }
                    if (claimItem.getVendor() != null && claimItem.getVendor().getName() != null) {
                        claimItemDbm.setVendorName(claimItem.getVendor().getName());
                    }
                    if (claimItem.getClientByClient() != null && claimItem.getClientByClient().getId() != null) {
                        claimItemDbm.setClientId(claimItem.getClientByClient().getId());
                    }
                    if (claimItem.getClientByClient() != null && claimItem.getClientByClient().getName() != null) {
                        claimItemDbm.setClientName(claimItem.getClientByClient().getName());
                    }
                    if (claimItem.getDescription() != null) {
                        claimItemDbm.setDescription(claimItem.getDescription());
                    }
                    if (claimItem.getHasAttachments() != null) {
                        boolean isAvailable = claimItem.getHasAttachments().equalsIgnoreCase("true");
                        claimItemDbm.setHasAttachment(isAvailable);
                    }
                    if (claimItem.getExpenseDate() != null) {
                        claimItemDbm.setExpenseDate(claimItem.getExpenseDate());
                    }
                    if (claimItem.getClientBySubClient() != null && claimItem.getClientBySubClient().getId() != null) {
                        claimItemDbm.setSubclientId(claimItem.getClientBySubClient().getId());
                    }
                    if (claimItem.getClientBySubClient() != null && claimItem.getClientBySubClient().getName() != null) {
                        claimItemDbm.setSubClientName(claimItem.getClientBySubClient().getName());
                    }
                    if (claimItem.getVendorBySubVendor() != null && claimItem.getVendorBySubVendor().getId() != null) {
                        claimItemDbm.setSubVendorId(claimItem.getVendorBySubVendor().getId());
                    }
                    if (claimItem.getVendorBySubVendor() != null && claimItem.getVendorBySubVendor().getName() != null) {
                        claimItemDbm.setSubVendorName(claimItem.getVendorBySubVendor().getName());
                    }
                    if (claimItem.getCurrency()!=null && claimItem.getCurrency().getId() != null) {
                        claimItemDbm.setCurrencyId(claimItem.getCurrency().getId());
                        claimItemDbm.setCurrencyName(claimItem.getCurrency().getName());
                    }
                    if (claimItem.getDateModified() != null) {
                        claimItemDbm.setDateModified(claimItem.getDateModified());
                    }
                    if (claimItem.getFxRate() != null) {
                        claimItemDbm.setFxRate(claimItem.getFxRate());
                    }
                    if (claimItem.getVatRateId() != null && claimItem.getVatRateId().getId() != null) {
                        claimItemDbm.setVatRateId(claimItem.getVatRateId().getId().toString());
                    }
                    // The VAT rate and its name are taken whenever the rate object exists, even if
                    // its id is null; the rate is turned into a string with String.valueOf.
                    if (claimItem.getVatRateId() != null) {
                        claimItemDbm.setVatRate(String.valueOf(claimItem.getVatRateId().getRate()));
                        claimItemDbm.setVatRateName(claimItem.getVatRateId().getName());
                    }
                    // The VAT amount is stored only when its parsed value is non-zero, so "0" or
                    // "0.00" leave it unset; a non-numeric string throws NumberFormatException.
                    if (claimItem.getVatAmount() != null && !(Double.parseDouble(claimItem.getVatAmount()) == 0)) {
                        claimItemDbm.setVatAmount(claimItem.getVatAmount());
                    }
                    if (claimItem.getSource() != null) {
                        claimItemDbm.setSource(claimItem.getSource());
                    }
                    if(claimItem.getLimitExceeded() != null && claimItem.getLimitExceeded()) {
                        claimItemDbm.setLimitExceed("1");
                    } else {
                        claimItemDbm.setLimitExceed("0");
                    }
                    // An empty attendee list gives null from cacheAttendeeElements, and in that
                    // case no attendees are set.
                    if (claimItem.getAttendees() != null) {
                        List<AttendeeDbm> attendees = cacheAttendeeElements(claimItem.getAttendees(), type);
                        if (attendees != null && attendees.size() > 0) {
                            claimItemDbm.setAttendees(attendees);
                        }
                    }
                    if (claimItem.getSplitItems() != null && claimItem.getSplitItems().size() > 0) {
                        // The recursive conversion builds the split items, and the split flag "1"
                        // is set only when at least one split item was converted.
                        List<ClaimItemDbm> splitItems = cacheClaimItemElements(claimItem.getSplitItems(), type);
                        if (splitItems != null && splitItems.size() > 0) {
                            claimItemDbm.setSplitItems(splitItems);
                            claimItemDbm.setSplit("1");
                        }
                    }
                    if (claimItem.getSplitItemNumber() != null) {
                        claimItemDbm.setSplitItemNumber(String.valueOf(claimItem.getSplitItemNumber()));
                    }
                    if (claimItem.getNumberofSpentUnits() != null) {
                        claimItemDbm.setNoOfSpentUnits(claimItem.getNumberofSpentUnits());
                    }
                    if(claimItem.getClientApprovalEnabled() != null) {
                        claimItemDbm.setClientApprovalEnabled(claimItem.getClientApprovalEnabled());
                    }
                    if (claimItem.getUserByApprover() != null && claimItem.getUserByApprover().getId() != null) {
                        claimItemDbm.setApproverId(claimItem.getUserByApprover().getId().toString());
                        claimItemDbm.setApproverName(claimItem.getUserByApprover().getName());
                    }
                    if (claimItem.getUserByAccountsClerk() != null && claimItem.getUserByAccountsClerk().getId() != null) {
                        claimItemDbm.setAccountsClerkId(claimItem.getUserByAccountsClerk().getId().toString());
                        claimItemDbm.setAccountsClerkName(claimItem.getUserByAccountsClerk().getName());
                    }
                    if (claimItem.getCountry() != null && claimItem.getCountry().getId() != null) {
                        claimItemDbm.setCountryId(claimItem.getCountry().getId().toString());
                        claimItemDbm.setCountryName(claimItem.getCountry().getName());
                    }
                    // The mileage rate value and its vatable flag are read only when a mileage
                    // rate reference exists.
                    if (claimItem.getMileageRateRef() != null) {
                        if (claimItem.getMileageRateRef().getId() != null) {
                            claimItemDbm.setMileagerateid(claimItem.getMileageRateRef().getId().toString());
                        }
                        if (claimItem.getMileageRateRef().getName() != null) {
                            claimItemDbm.setMileageratename(claimItem.getMileageRateRef().getName());
                        }
                        if (claimItem.getMileageRate() != null) {
                            claimItemDbm.setMileageuirate(claimItem.getMileageRate().toString());
                        }
                        if (claimItem.getRateVatable() != null) {
                            claimItemDbm.setMileageuiratevatable(claimItem.getRateVatable().toString());
                        }
                    }
                    if (claimItem.getTravelFrom() != null) {
                        claimItemDbm.setTravelFrom(claimItem.getTravelFrom());
                    }
                    if (claimItem.getTravelTo() != null) {
                        claimItemDbm.setTravelTo(claimItem.getTravelTo());
                    }
                    if (claimItem.getTravelVia() != null) {
                        claimItemDbm.setTravelVia(claimItem.getTravelVia());
                    }
                    if (claimItem.getTravelDetails() != null) {
                        claimItemDbm.setTravelDetails(claimItem.getTravelDetails());
                    }
                    if (claimItem.getReturnJourney() != null) {
                        claimItemDbm.setTravelReturn(claimItem.getReturnJourney().toString());
                    }
                    if (claimItem.getDistanceChanged() != null) {
                        claimItemDbm.setDistanceChanged(claimItem.getDistanceChanged().toString());
                    }
                    if (claimItem.getActualDistance() != null) {
                        claimItemDbm.setActualDistance(claimItem.getActualDistance());
                    }
                    if (claimItem.getNumberofPerdiemUnits() != null) {
                        claimItemDbm.setPerDiemUnits(claimItem.getNumberofPerdiemUnits().toString());
                    }
                    if (claimItem.getPerdiemRate() != null) {
                        claimItemDbm.setPerDiemRate(claimItem.getPerdiemRate().toString());
                    }
                    if (claimItem.getPerdiemCode() != null) {
                        claimItemDbm.setPerDiemCode(claimItem.getPerdiemCode());
                    }
                    if (claimItem.getPerdiemVersion() != null) {
                        claimItemDbm.setPerDiemVersion(claimItem.getPerdiemVersion());
                    }
                    if (claimItem.getPerdiemClaimItem() != null && claimItem.getPerdiemClaimItem().size() > 0) {
                        // Only the first per diem entry is used; any further entries are ignored.
                        PerdiemClaimItem perdiemClaimItem = claimItem.getPerdiemClaimItem().get(0);
                        if (perdiemClaimItem.getId() != null) {
                            claimItemDbm.setPerDiemId(perdiemClaimItem.getId().toString());
                        }
                        if (perdiemClaimItem.getStartTime() != null) {
                            claimItemDbm.setPerDiemStartTime(perdiemClaimItem.getStartTime());
                        }
                        if (perdiemClaimItem.getEndTime() != null) {
                            claimItemDbm.setPerDiemEndTime(perdiemClaimItem.getEndTime());
                        }
                        if (perdiemClaimItem.getBreakfastCount() != null) {
                            claimItemDbm.setPerDiemBreakfast(perdiemClaimItem.getBreakfastCount());
                        }
                        if (perdiemClaimItem.getLunchCount() != null) {
                            claimItemDbm.setPerDiemLunch(perdiemClaimItem.getLunchCount());
                        }
                        if (perdiemClaimItem.getDinnerCount() != null) {
                            claimItemDbm.setPerDiemDinner(perdiemClaimItem.getDinnerCount());
                        }
                    }
                    // These two values are copied unconditionally, including nulls.
                    claimItemDbm.setInvalidClient(claimItem.getInvalidClient());
                    claimItemDbm.setPrivateMileage(claimItem.getPrivateMileage());
                    if (claimItem.getFreeText() != null) {
                        claimItemDbm.setExtraDetail(claimItem.getFreeText());
                    }

                    if (claimItem.getCcAdditionalDescription() != null) {
                        claimItemDbm.setAdditionalDescription(claimItem.getCcAdditionalDescription());
                    }
                    if (claimItem.getCarbonEmission() != null) {
                        claimItemDbm.setCarbonEmission(claimItem.getCarbonEmission().toString());
                    }
                    if (claimItem.getAirDistance() != null) {
                        claimItemDbm.setAirDistance(claimItem.getAirDistance().toString());
                    }
                    if (claimItem.getVehicleSizeandFuel() != null && claimItem.getVehicleSizeandFuel().getId() != null) {
                        claimItemDbm.setVehicleSizeandFuel(claimItem.getVehicleSizeandFuel().getId().toString());
                    }
                    if (claimItem.getItemNumber() != null) {
                        claimItemDbm.setItemNumber(claimItem.getItemNumber());
                    }
                    if (claimItem.getOutOfPolicyDescription() != null) {
                        claimItemDbm.setOutOfPolicyDescription(claimItem.getOutOfPolicyDescription());
                    }

                    if(claimItem.getReceiptAvailable() != null) {
                        claimItemDbm.setReceiptAvailable(claimItem.getReceiptAvailable());
                    }
                    // The offset and CO2 dataset values are copied unconditionally, including
                    // nulls.
                    claimItemDbm.setOffsetMiles(claimItem.getOffsetMiles());
                    claimItemDbm.setOffsetMileageType(claimItem.getOffsetMileageType());
                    claimItemDbm.setCo2DatasetName(claimItem.getCo2DatasetName());
                    claimItemDbm.setCo2DatasetYear(claimItem.getCo2DatasetYear());
                    // The type is stamped on each item model, and therefore also on split item
                    // models built by the recursive call.
                    claimItemDbm.setType(type);
                    claimItemDbms.add(claimItemDbm);
                }
            }
            return claimItemDbms;
        }
        return null;
    }

    /**
     * Gets attendee values and populates attendee db with corresponding info
     *
     * @param attendees
     *                  object containing attendees
     * @param type
     *                  claim category
     * @return                  models of attendees to be store in app
     */
    private List<AttendeeDbm> cacheAttendeeElements(List<AttendeeWsm> attendees, String type) {
        // A null type returns null as well, so the item then gets no attendees.
        if (attendees != null && attendees.size() > 0 && type != null) {
            List<AttendeeDbm> attendeeDbms = new ArrayList<AttendeeDbm>();
            for (AttendeeWsm attendee : attendees) {
                if (attendee != null) {
                    AttendeeDbm attendeeDbm = new AttendeeDbm();
                    if (attendee.getId() != null && String.valueOf(attendee.getId()) != null) {
                        // The numeric id is stored as a string, and the name, job title and notes
                        // are copied only when present.
                        attendeeDbm.setAttendeeId(String.valueOf(attendee.getId()));
                    }
                    if (attendee.getName() != null) {
                        attendeeDbm.setName(attendee.getName());
                    }
                    if (attendee.getJobTitle() != null) {
                        attendeeDbm.setJobTitle(attendee.getJobTitle());
                    }
                    if (attendee.getNotes() != null) {
                        attendeeDbm.setNotes(attendee.getNotes());
                    }
                    // Each attendee model gets the same type as its claim item.
                    attendeeDbm.setType(type);
                    attendeeDbms.add(attendeeDbm);
                }
            }
            return attendeeDbms;
        }
        return null;
    }
}
