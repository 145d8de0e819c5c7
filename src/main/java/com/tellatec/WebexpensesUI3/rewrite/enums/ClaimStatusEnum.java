/*
 * Lists claim statuses, each with a numeric status code, an icon drawable and a label key. Lookups
 * from an Integer or from text compare against the code and fall back to ALL when nothing matches.
 */
package com.tellatec.WebexpensesUI3.rewrite.enums;

import com.tellatec.WebexpensesUI3.R;

public enum ClaimStatusEnum {
    /**
     * ALL uses -1 as its label key, while every other constant uses its status code. ALL shares
     * SUBMITTED's icon, and PREAPPROVED shares PARTIALLYAPPROVED's icon.
     */
    ALL(0, R.drawable.ic_webexpenses_icon_set_submitted_claims, -1),
    OPEN(1, R.drawable.ic_webexpenses_icon_set_open_claims, 1),
    SUBMITTED(2, R.drawable.ic_webexpenses_icon_set_submitted_claims, 2),
    APPROVED(3, R.drawable.ic_webexpenses_icon_set_approved_claims_27, 3),
    PAID(4, R.drawable.ic_webexpenses_icon_set_paid_claims, 4),
    REJECTAPPROVER(5, R.drawable.ic_webexpenses_icon_set_approver_rejected_claims, 5),
    REJECTACCOUNTS(6, R.drawable.ic_webexpenses_icon_set_accounts_rejected_claims, 6),
    PARTIALLYAPPROVED(7, R.drawable.ic_partially_approved_icon, 7),
    PREAPPROVED(8, R.drawable.ic_partially_approved_icon, 8);

    private final int status;
    private final int drawableId;
    private final long labelKey;

    private ClaimStatusEnum(int status, int drawableId, long labelKey){
        this.status = status;
        this.drawableId = drawableId;
        this.labelKey = labelKey;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusKey() {
        return String.valueOf(status);
    }

    public int getDrawableId() {
        return drawableId;
    }

    public long getLabelKey() {
        return labelKey;
    }

    /**
     * Overloads the built-in lookup by name with a lookup by status code. The Integer is unboxed
     * in the comparison, so null throws NullPointerException, and an unknown code such as 9 gives
     * ALL.
     */
    public static ClaimStatusEnum valueOf(Integer value) {
        for (ClaimStatusEnum status : values()) {
            if (status.getStatus() == value) {
                return status;
            }
        }
        return ClaimStatusEnum.ALL;
    }

    /**
     * Null or blank text gives ALL. Otherwise the text is parsed as an integer, which throws
     * NumberFormatException for text that is not numeric, and then matched against the codes; "3"
     * gives APPROVED, while "12" falls through to ALL.
     */
    public static ClaimStatusEnum fromIdString(String id) {
        if (id == null || id.trim().isEmpty()) {
            return ALL;
        } else {
            int retVal = Integer.parseInt(id);
            for (ClaimStatusEnum status: values()) {
                if (status.getStatus() == retVal) {
                    return status;
                }
            }
        }
        return ALL;
    }

}
