/*
 * Push message kinds. The first nine constants are declared in the same order as ClaimStatusEnum,
 * so a claim-status message maps to a status by ordinal. The two later kinds are not statuses, and
 * the lookup from text resolves by ordinal.
 */
package com.tellatec.WebexpensesUI3.rewrite.enums;

public enum PushMessageType {
    ALL,
    OPEN,
    SUBMITTED,
    APPROVED,
    PAID,
    REJECTAPPROVER,
    REJECTACCOUNTS,
    PARTIALLYAPPROVED,
    PREAPPROVED,
    OPEN_CLAIM_REMINDER,
    NEW_CC_ITEM;

    /**
     * This works only while the nine status-like constants come first and end with PREAPPROVED.
     */
    public boolean isClaimStatus() {
        return ordinal() <= PREAPPROVED.ordinal();
    }

    public ClaimStatusEnum toClaimStatus() {
        if (isClaimStatus()) {
            // Indexes ClaimStatusEnum by this ordinal; for example, APPROVED has ordinal 3, which
            // picks ClaimStatusEnum.APPROVED.
            return ClaimStatusEnum.values()[ordinal()];
        } else {
            return ClaimStatusEnum.ALL;
        }
    }

    /**
     * Parses the text as an ordinal: "10" gives NEW_CC_ITEM, while out-of-range values such as
     * "11" or "-1" give ALL, and text that is not numeric throws NumberFormatException.
     */
    public static PushMessageType fromOrdinalString(String value) {
        if (value == null || value.trim().isEmpty()) {
            return ALL;
        }
        int ordinal = Integer.parseInt(value);
        if (ordinal >= 0 && ordinal < values().length) {
            return PushMessageType.values()[ordinal];
        } else {
            return ALL;
        }
    }
}
