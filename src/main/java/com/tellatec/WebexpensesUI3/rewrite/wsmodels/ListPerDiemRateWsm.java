package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

/**
 * Outcome of fetching the per diem rates, built by WSFetchAndUploadHelper: the rates on success,
 * otherwise the message to show.
 */
public class ListPerDiemRateWsm {
    private boolean success;
    private String message;
    private List<PerDiemRateWsm> perDiemRateWsmList;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<PerDiemRateWsm> getPerDiemRateWsmList() {
        return perDiemRateWsmList;
    }

    public void setPerDiemRateWsmList(List<PerDiemRateWsm> perDiemRateWsmList) {
        this.perDiemRateWsmList = perDiemRateWsmList;
    }
}
