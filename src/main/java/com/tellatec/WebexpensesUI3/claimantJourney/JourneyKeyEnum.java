/*
 * Maps each journey value to a fixed string key, which the crop screen reads through getKey for
 * intent extras and for storing or fetching the receipt and edited image in MemoryUtil.
 */
package com.tellatec.WebexpensesUI3.claimantJourney;

public enum JourneyKeyEnum {

    IMAGE_PATH("img_path"),

    RECEIPT_ROW_ID("receipt_row_id"),

    SELECTED_TAB("selected_tab"),

    IMAGE("img"),

    RECEIPT_DBM("receipt_dbm"),

    CLAIMANT_JOURNEY("CLAIMANT_JOURNEY"),

    ACR("ACR"),

    PAYMENT_METHOD("PAYMENT_METHOD"),

    CLAIM_ITEM_ACCESS_ROUTE("Claim_item_access_route"),

    SAVE_IN_PROGRESS_RECEIPT("save_in_progress_receipt_guid"),

    UPDATED_RECEIPTS("updated_receipt_list"),

    RECEIPT_LAST_UPDATED("receipt_last_updated"),

    /**
     * The lone semicolon closes the constant list, so new keys can be added above it.
     */
    ;

    private final String key;

    JourneyKeyEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
