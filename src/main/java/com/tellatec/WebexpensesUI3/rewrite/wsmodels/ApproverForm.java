package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import com.tellatec.WebexpensesUI3.rewrite.models.ApproverModel;

import java.util.List;

/**
 * Request body of the approve and reject calls: one ApproverModel per claim, plus the approver's
 * notes.
 */
public class ApproverForm {
    private List<ApproverModel> approverModels;
    private String notes;

    public List<ApproverModel> getApproverModels() {
        return approverModels;
    }

    public void setApproverModels(List<ApproverModel> approverModels) {
        this.approverModels = approverModels;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
