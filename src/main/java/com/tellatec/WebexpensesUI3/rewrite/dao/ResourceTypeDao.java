/*
 * Classifies a claim or claim item as web, mobile or unknown by loading it from the local database
 * and checking whether its claimId or claimItemId field is non-blank. Level 1 selects the claim
 * lookup and level 2 the claim item lookup; any other level, a null id or a missing record gives
 * unknown.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;

public class ResourceTypeDao {

    /**
     * Holds the level passed to the most recent ResourceTypeDaoHandler call.
     */
    private int intResourceLevel;

    /**
     * Level codes accepted by ResourceTypeDaoHandler.
     */
    private final int intResourceClaimLevel = 1;
    private final int intResourceClaimItemLevel = 2;

    /**
     * Result codes: unknown when no record is found or the level is not recognised, mobile when
     * the stored id is blank, web otherwise.
     */
    private final int intResourceUnknown = 0;
    private final int intResourceWeb = 1;
    private final int intResourceMobile = 2;


    /**
     * True only for the web result; a null id, an unknown level, a missing record or a blank
     * stored id all give false.
     */
    public boolean isResourceWeb(int intResourceLevel, String id){

        if (id == null){
            return false;
        }

        int intResourceType = ResourceTypeDaoHandler(intResourceLevel, id);

        if (intResourceType == intResourceWeb){
            return true;
        }
        else {
            return false;
        }
    }

    public int ResourceTypeDaoHandler(int intResourceLevel, String id){
        this.intResourceLevel = intResourceLevel;
        if (intResourceLevel == intResourceClaimLevel){
            return claimResourceLevel(id);
        }
        else if (intResourceLevel == intResourceClaimItemLevel){
            return claimItemResourceLevel(id);
        }
        else {
            return intResourceUnknown;
        }
    }

    private int claimResourceLevel(String id){
        if (id == null){
            return intResourceUnknown;
        }
        ClaimDbm claimDbm =
                new ClaimDbDao().getAClaim(id);

        if (claimDbm == null){
            return intResourceUnknown;
        }

        // A record whose claimId is null or only whitespace counts as mobile.
        if (claimDbm.getClaimId() == null || claimDbm.getClaimId().trim().length() <= 0){

            return intResourceMobile;
        }
        else {
            return intResourceWeb;
        }
    }

    private int claimItemResourceLevel(String id){

        if (id == null){
            return intResourceUnknown;
        }
        ClaimItemDbm claimItem =
                new ClaimItemDbDao().getAClaimItem(id);

        if (claimItem == null){
            return intResourceUnknown;
        }

        if (claimItem.getClaimItemId() == null || claimItem.getClaimItemId().trim().length() <= 0){

            return intResourceMobile;
        }
        else {
            return intResourceWeb;
        }
    }

}
