package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

/**
 * Outcome of fetching the mileage rates, built by WSFetchAndUploadHelper: the rates on success,
 * otherwise the message to show.
 */
public class ListMileageRateWsm {
    private boolean success;
    private String message;
    private List<MileageRateWsm> mileageRateWsmList;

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

    public List<MileageRateWsm> getMileageRateWsmList() {
        return mileageRateWsmList;
    }

    public void setMileageRateWsmList(List<MileageRateWsm> mileageRateWsmList) {
        this.mileageRateWsmList = mileageRateWsmList;
    }
}
