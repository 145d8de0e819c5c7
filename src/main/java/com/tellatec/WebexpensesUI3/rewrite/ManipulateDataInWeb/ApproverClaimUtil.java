/*
 * Builds the approve/reject request forms that in-app approvers send for locally stored claims,
 * and gives the progress text shown for each approver action. Each public form builder turns one
 * or more ClaimDbm rows into ApproverModel entries through the two private model builders. Those
 * builders copy the claim id, status and modification time as parsed longs. Notes are attached
 * only when a form covers exactly one claim. getDraftClaims filters claims by their stored draft
 * flag, and getActionMessage maps an approver action to its message.
 */
package com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.ApproverModel;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ApproverForm;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.util.ArrayList;
import java.util.List;

/*
 * In-App Approver claim util
 * */
public class ApproverClaimUtil {
    /**
     * Returns null for a null or empty list, so callers must check the result before sending it.
     * Each claim becomes one model, in list order. For example, three claims give three models and
     * no notes, because notes are copied only when the list holds exactly one claim.
     */
    public static ApproverForm getApproverForm(final List<ClaimDbm> claimDbmList) {
        ApproverForm approverForm = null;

        if (claimDbmList != null && claimDbmList.size() > 0) {
            approverForm = new ApproverForm();
            // once condition to use a single ArrayList for all the approval and rejection.
            final List<ApproverModel> mlstApproverModel = new ArrayList<>();
            for (ClaimDbm objClaimDbm : claimDbmList) {
                mlstApproverModel.add(getApproverModel(objClaimDbm));
            }

            // With several claims no single claim's notes are chosen, so the form's notes stay
            // unset.
            if (claimDbmList.size() == 1) {
                if (claimDbmList.get(0).getNotes() != null)
                    approverForm.setNotes(claimDbmList.get(0).getNotes());
            }
            approverForm.setApproverModels(mlstApproverModel);
        }
        return approverForm;
    }

    /**
     * Gives the same result as getApproverForm called with a one-element list: one model, plus the
     * claim's notes when they are non-null.
     */
    public static ApproverForm getApproverFormSingle(final ClaimDbm claimDbm) {
        ApproverForm approverForm = null;
        if (claimDbm != null) {
            approverForm = new ApproverForm();
            // Once condition to use a single ArrayList for all the approval and rejection.
            final List<ApproverModel> mlstApproverModel = new ArrayList<>();
            mlstApproverModel.add(getApproverModel(claimDbm));
            if (claimDbm.getNotes() != null)
                approverForm.setNotes(claimDbm.getNotes());
            approverForm.setApproverModels(mlstApproverModel);
        }
        return approverForm;
    }

    /**
     * Like getApproverFormSingle, but the single model also carries the chosen claim item ids.
     */
    public static ApproverForm getApproverFormForLineItems(final ClaimDbm claimDbm, List<Long> claimItemIds) {
        ApproverForm approverForm = null;
        if (claimDbm != null) {
            approverForm = new ApproverForm();
            // Once condition to use a single ArrayList for all the approval and rejection.
            final List<ApproverModel> mlstApproverModel = new ArrayList<>();
            mlstApproverModel.add(getApproverModelForLineItems(claimDbm,claimItemIds));
            if (claimDbm.getNotes() != null)
                approverForm.setNotes(claimDbm.getNotes());
            approverForm.setApproverModels(mlstApproverModel);
        }
        return approverForm;
    }

    /**
     * Long.parseLong throws NumberFormatException if the stored claim id is null or not numeric,
     * and that exception reaches the public builder that called this method. A null status or date
     * is left unset rather than parsed.
     */
    private static ApproverModel getApproverModel(final ClaimDbm claimDbm) {
        ApproverModel objApproverModel = new ApproverModel();
        objApproverModel.setId(Long.parseLong(claimDbm.getClaimId()));
        if (claimDbm.getClaimStatus() != null)
            objApproverModel.setClaimStatus(Long.parseLong(claimDbm.getClaimStatus()));
        if (claimDbm.getDateModified() != null)
            objApproverModel.setDateModified(Long.parseLong(claimDbm.getDateModified()));
        return objApproverModel;
    }
    private static ApproverModel getApproverModelForLineItems(final ClaimDbm claimDbm, List<Long> claimItemIds) {
        ApproverModel objApproverModel = new ApproverModel();
        objApproverModel.setId(Long.parseLong(claimDbm.getClaimId()));
        if (claimDbm.getClaimStatus() != null)
            objApproverModel.setClaimStatus(Long.parseLong(claimDbm.getClaimStatus()));
        if (claimDbm.getDateModified() != null)
            objApproverModel.setDateModified(Long.parseLong(claimDbm.getDateModified()));
        // A null or empty id list leaves claimItemIds unset on the model instead of setting an
        // empty list.
        if (claimItemIds != null && claimItemIds.size() > 0)
            objApproverModel.setClaimItemIds(claimItemIds);
        return objApproverModel;
    }

    public static List<ClaimDbm> getDraftClaims(List<ClaimDbm> claims) {
        List<ClaimDbm> draftClaims = new ArrayList<>();
        for (ClaimDbm dbm : claims) {
            // The draft flag is stored as a string, and "1" marks a draft. The returned list is
            // new, and the input list is not changed.
            if (dbm.getDraft().equalsIgnoreCase("1")) {
                draftClaims.add(dbm);
            }
        }
        return draftClaims;
    }

    /**
     * Each approver case runs a string resource through applyStringLabel with the "claim.title"
     * key. The draftClaim case returns the fixed text "Uploading" without a label, and any other
     * action returns the empty string.
     */
    public static String getActionMessage(Constants.approverAction action) {
        String actionMessage = "";
        CustomLabelService customLabelService;
        customLabelService = new CustomLabelService();
        switch (action) {
            case syncApprovals:
                actionMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.exp_c_list_fetching_web_claims));
                break;
            case approveClaims:
                actionMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.approving_claims));
                break;
            case rejectClaim:
                actionMessage = customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.rejecting_claim));
                break;
            case draftClaim:
                actionMessage = "Uploading";
                break;
        }
        return actionMessage;
    }
}
