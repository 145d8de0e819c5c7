/*
 * Bundles one claim item database record with its attendees and splits. The constructor turns null
 * lists into empty ones, so neither list getter returns null.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;

import java.util.ArrayList;
import java.util.List;

public class ClaimItemWrapper {

    private final ClaimItemDbm claimItem;
    private final List<AttendeeDbm> attendeeList;
    private final List<SplitPm> splitList;

    /**
     * The claimItem argument is not checked and may be null. Non-null lists are kept by reference,
     * so later changes the caller makes to them show through the getters.
     */
    public ClaimItemWrapper(ClaimItemDbm claimItem, List<AttendeeDbm> attendeeList, List<SplitPm> splitList) {
        this.claimItem = claimItem;
        this.attendeeList = attendeeList == null ? new ArrayList<AttendeeDbm>() : attendeeList;
        this.splitList = splitList == null ? new ArrayList<SplitPm>() : splitList;
    }

    public ClaimItemDbm getClaimItem() {
        return claimItem;
    }

    public List<AttendeeDbm> getAttendeeList() {
        return attendeeList;
    }

    public List<SplitPm> getSplitList() {
        return splitList;
    }
}
