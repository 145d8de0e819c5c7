/*
 * Turns a claim status id into its display text by looking it up in the shared claim status map
 * held by MasterData, falling back to "Unknown" when the id is blank, not positive or not in the
 * map.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;

public class ClaimStatusDao {

    public ClaimStatusDao() {
        super();
    }

    public String getStrClaimStatus(String strClaimStatusId) {
        if (strClaimStatusId != null && strClaimStatusId.trim().length() > 0) {
            // Integer.parseInt runs before Long.parseLong, so the id must be a decimal that fits
            // in an int, and text such as "abc" throws NumberFormatException. An id of "0" or "-3"
            // skips the lookup and gives "Unknown".
            if (Integer.parseInt(strClaimStatusId) > 0) {
                String strClaimStatus = null;

                Long lngClaimStatusId = Long.parseLong(strClaimStatusId);

                strClaimStatus = MasterData.getAllClaimStatus().get(
                        lngClaimStatusId);

                if (strClaimStatus != null) {
                    return strClaimStatus;
                }
            }
        }

        return "Unknown";
    }

    // this function will accept id in long
    public String getStrClaimStatus(long lngClaimStatusId) {
        String strClaimStatus = null;

        // There is no positivity check here; the primitive is boxed to a Long key and looked up as
        // is, giving "Unknown" when the map has no entry.
        strClaimStatus = MasterData.getAllClaimStatus().get(lngClaimStatusId);

        if (strClaimStatus != null)
            return strClaimStatus;
        else
            return "Unknown";
    }
}
