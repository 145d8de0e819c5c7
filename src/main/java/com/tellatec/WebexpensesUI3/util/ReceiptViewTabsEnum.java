package com.tellatec.WebexpensesUI3.util;

/**
 * Provided for code readability, an enum to select a tab when looking at claim receipts.
 */
public enum ReceiptViewTabsEnum {
    /**
     * Declaration order fixes ordinal(), so reordering changes any stored or compared ordinals.
     */
    NONE, ATTACHED, UNATTACHED, REPOSITORY
}
