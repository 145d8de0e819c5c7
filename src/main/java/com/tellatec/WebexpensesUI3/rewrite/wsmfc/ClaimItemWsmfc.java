/*
 * Turns claim item request models into strings by handing each one to a new GsonParser and
 * returning what its gsonToJson produces. No state is shared and nothing is checked, so whatever
 * the caller set on a model, nulls included, passes straight through.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmfc;

import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.AjaxCriteriaWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CarbonTravelCriteria;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateClaimItemWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;

/**
 * Claim item related operations for web service models
 */

public class ClaimItemWsmfc {

    public String getMileageRateFetchDetails(MileageRateClaimItemWsm
                                                     mileageRateClaimItemWsm){

        return new GsonParser().gsonToJson(mileageRateClaimItemWsm);
    }

    public String getCarbonFetchDetails(CarbonTravelCriteria carbonTravelCriteria){

        return new GsonParser().gsonToJson(carbonTravelCriteria);
    }

    public String getPerDiemV3CalculationDetails(PerDiemFormWsm perDiemFormWsm){

        return new GsonParser().gsonToJson(perDiemFormWsm);
    }

    public String getPerDiemRateFetchDetails(Long claimItemId){

        // Only the claim id is set here: the argument is a claim item id, but it goes into the
        // criteria's claimId field.
        AjaxCriteriaWsm ajaxCriteriaWsm = new AjaxCriteriaWsm();
        ajaxCriteriaWsm.setClaimId(claimItemId);

        return new GsonParser().gsonToJson(ajaxCriteriaWsm);
    }
}
