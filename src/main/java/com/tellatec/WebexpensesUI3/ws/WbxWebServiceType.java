/*
 * Maps each server web service the mobile client calls to a numeric id and a relative URL suffix.
 * Each constant passes both values to the private constructor, which stores them in final fields,
 * and callers read them back through getId and getUrlSuffix. The suffix holds no scheme or host,
 * so code using it must put a base address in front of it. Some suffixes end in a slash or contain
 * a braced placeholder, and those must be completed before a request is sent.
 */
package com.tellatec.WebexpensesUI3.ws;

/**
 * Define the various web services supported by the mobile client.
 */
public enum WbxWebServiceType
{
    /**
     * Declaration order does not follow the ids, so ordinal() and getId() differ. For example,
     * MASTER_DATA_SERVICE_ID has ordinal 0 but id 2, and FETCH_MILEAGE_RATES (id 22) is declared
     * before MILEAGE_DISTANCE_SERVICE (id 21).
     */
    MASTER_DATA_SERVICE_ID                                (2, "mobile/getmasterdata"),
    CLAIM_FETCH_SERVICE_ID                                 (3, "mobile/getclaimandclaimitems"),
    FX_RATE_SERVICE_ID                                    (4, "ajax/populateFxRate"),
    /**
     * Has the same suffix as CLAIM_FETCH_APPROVER_FILTER_SERVICE_ID, so the URL alone does not
     * tell the two apart; only the constant and its id do. The trailing slash means the caller
     * appends a further path segment.
     */
    CLAIM_FETCH_STATUS_FILTER_SERVICE_ID                  (5, "mobile/getclaimandclaimitems/"),
    SAVE_AND_GET_CLAIM_ID_SERVICE_ID                      (6, "claimant/claim/saveClaimHeader"),
    SAVE_CLAIM_CI_AND_GET_IDS_SERVICE_ID                  (7, "mobile/saveclaimandclaimitem"),
    /**
     * Like every suffix ending in a slash, this is an incomplete path that the caller finishes by
     * appending a segment after the slash.
     */
    CLAIM_EDIT_FETCHER_SERVICE_ID                         (8, "mobile/claim/"),
    APPROVE_CLAIMS_SERVICE_ID                             (9, "approver/approveClaims"),
    REJECT_CLAIMS_SERVICE_ID                              (10, "approver/rejectClaims"),
    SUBMIT_CLAIM_SERVICE_ID                               (11, "claimant/claim/submit"),
    CLAIM_ITEM_EDIT_FETCHER_SERVICE_ID                    (12, "mobile/claimitem/"),
    REJECT_LINE_ITEM_SERVICE_ID                           (13, "approver/rejectClaimItems"),
    CLAIM_FETCH_APPROVER_FILTER_SERVICE_ID                (14, "mobile/getclaimandclaimitems/"),
    UPLOAD_RECEIPTS_TO_CLAIM_SERVICE_ID                   (15, "mobileAttachments/v2/upload/claim/"),
    UPLOAD_RECEIPTS_TO_CLAIM_ITEM_SERVICE_ID              (16, "mobileAttachments/v2/upload/claimItem/"),
    UPLOAD_RECEIPTS_TO_REPOSITORY_SERVICE_ID              (17, "mobileAttachments/v2/upload/user"),
    DELETE_USER_REPOSITORY_RECEIPTS                       (34, "mobileAttachments/v2/delete/user"),
    FETCH_RECEIPTS_FOR_CLAIM                              (18, "mobileAttachments/v3/claim/"),
    FETCH_RECEIPTS_FOR_CLAIM_ITEM                         (19, "mobileAttachments/v3/claimItem/"),
    FETCH_RECEIPTS_FOR_REPOSITORY                         (20, "mobileAttachments/v3/user"),
    FETCH_MILEAGE_RATES                                   (22, "ajax/getMileageRates"),
    MILEAGE_DISTANCE_SERVICE                              (21, "ajax/getBingDistance"),
    VEHICLE_ODOMETER_SERVICE                              (23, "ajax/getVehicleOdometer"),
    FETCH_CARBON_RESPONSE                                 (24, "mobile/getCarbonResponse"),
    FETCH_PERDIEM_RATES								                   (23, "mobile/getPerdiemRates"),
    FETCH_PERDIEM_V3_CALCULATE                            (24, "ajax/calculatePerDiem"),
    COMPANY_PROPERTY_SERVICE                              (25, "mobile/getcompanyproperties/"),
    SAVE_RECEIPT_METADATA                                 (26, "mobileAttachments/v2/update/metadata/"),
    MOVE_RECEIPTS_TO_REPOSITORY_CLAIMITEM_SERVICE_ID     	(27, "mobileAttachments/v2/move/user/claimItem/"),
    MOVE_RECEIPTS_TO_REPOSITORY_CLAIM_SERVICE_ID         	(28, "mobileAttachments/v2/move/user/claim/"),
    UPDATE_RECEIPTS_CLAIM_SERVICE_ID                     	(29, "mobileAttachments/v2/upload/claim/"),
    UPDATE_RECEIPTS_CLAIM_ITEM_SERVICE_ID                 (30, "mobileAttachments/v2/update/claimItem/"),
    UPDATE_RECEIPTS_IN_REPOSITORY_SERVICE_ID              (31, "mobileAttachments/v2/update/user"),
    DELETE_CLAIM                                          (34, "mobile/claim/delete"),
    SAVE_RECEIPT_DESCRIPTION                              (35, "mobileAttachments/v2/update/description/"),
    FETCH_FULL_IMAGE_REPOSITORY                           (36, "mobileAttachments/v3/user/receipt"),
    /**
     * Braced names such as {claimId} are placeholders inside the path that the caller must
     * replace. For example, with claim 123 this path becomes
     * mobileAttachments/v3/claim/123/receipt.
     */
    FETCH_FULL_IMAGE_CLAIM                                (37, "mobileAttachments/v3/claim/{claimId}/receipt"),
    FETCH_FULL_IMAGE_CLAIM_ITEM                           (38, "mobileAttachments/v3/claimItem/{claimItemId}/receipt"),
    ATTACH_RECEIPTS_TO_CLAIM                              (39, "mobile/attachReceiptsToClaim"),
    /**
     * {receiptGuid} appears in this suffix and the next two, so all three save-in-progress calls
     * are keyed by the same receipt identifier substituted into the path.
     */
    FETCH_DRAFT_CLAIM_ITEM_FOR_RECEIPT                    (40, "mobile/saveinprogress/get/{receiptGuid}"),
    FETCH_DRAFT_CLAIM_ITEM_CONFLICTS                      (41, "mobile/saveinprogress/conflicts/{receiptGuid}"),
    SAVE_SIP_FORM                                         (42, "mobile/saveinprogress/save-item/{receiptGuid}"),
    RECEIPT_ROTATE                                        (43, "mobileAttachments/v3/rotate"),
    VERIFY_ATTACHMENT                                     (44, "mobileAttachments/v2/verify-attachment"),
    MAP_SNAPSHOT_URL                                      (46, "claimant/bing/snapshot/url/{claimItemId}"),
    PAIRING_EXCHANGE_QR_CODE                              (47, "device-pairing/exchange-token"),
    PAIRING_EXCHANGE_DIGIT_CODE                           (48, "device-pairing/exchange-code"),
    PAIRING_AUTHENTICATION                                (49, "device-pairing/authenticate"),
    PAIRING_VERIFY                                        (50, "device-pairing/verify"),
    AUTO_PAIR_STANDARD_LOGIN                              (51, "device-pairing/autopair"),
    AUTO_PAIR_OAUTH_LOGIN                                 (52, "device-pairing/autopair-oauth"),
    UNPAIR_DEVICE                                         (53, "device-pairing/unpair"),
    /**
     * Has no directory segment, so it resolves directly under whatever base address the caller
     * prefixes.
     */
    LOGOUT                                                (54, "logout"),
    DASHBOARD_DATA                                        (55, "mobile/get-dashboard-data/"),
    GET_MESSAGES                                          (56, "mobile/get-messages/"),
    GET_PAIRING_PUSH_ENABLED                              (57, "mobile/get-pairing-push-enabled/"),
    SET_PAIRING_PUSH_ENABLED                              (58, "mobile/set-pairing-push-enabled"),
    DELETE_MESSAGES                                       (59, "mobile/delete-message"),
    PUSH_REGISTER_PROFILE                                 (60, "mobile-push/register"),
    HISTORY_CLAIM_LIST                                    (61, "mobile/claim-history-list"),
    UNSUBMIT_CLAIM                                        (62, "mobile/unsubmit/"),
    HISTORY_CLAIM_ITEMS                                   (63, "mobile/claim-history-list/items/"),
    PREDICT_CATEGORY                                      (64, "mobile/predictCategory"),
    CREDIT_CARD_ITEMS                                     (65, "mobile-cc/list"),
    DELETE_CREDIT_CARD_ITEM                               (66, "mobile-cc/delete/"),
    IMPORT_CREDIT_CARD_TO_CLAIM                           (67, "mobile-cc/import-to-claim"),
    CREDIT_CARD_EDIT                                      (68, "mobile-cc/get-cc-item/"),
    CREDIT_CARD_ITEM_SAVE                                 (69, "mobile-cc/save");

    /**
     * Numeric code for the service, set once by the constructor; it is separate from the enum
     * ordinal.
     */
    private final int id;
    /**
     * Relative path appended to the base address. It may end in a slash or contain brace
     * placeholders, and it is kept exactly as declared.
     */
    private final String urlSuffix;

    /**
     * Enum constructors are implicitly private and run once per constant when the class
     * initializes, so each constant's id and suffix stay fixed for the life of the program.
     */
    private WbxWebServiceType (final int id_in, final String urlSuffix_in)
    {
        this.id     = id_in;
        this.urlSuffix = urlSuffix_in;
    }

    /**
     * Returns the stored id. No lookup from an id back to a constant is defined here, so a caller
     * holding only the number has to search values() itself.
     */
    public final int getId()
    {
        return this.id;
    }

    /**
     * Returns the raw suffix as declared. Appending a trailing segment or replacing placeholders
     * is left to the caller.
     */
    public final String getUrlSuffix()
    {
        return this.urlSuffix;
    }
}
