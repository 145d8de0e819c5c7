/*
 * Turns receipt upload failures into user-facing text. Each message is an app string resource
 * passed through CustomLabelService with the "claim.receipts" key, so the same label substitution
 * applies to every message. Status codes 400, 401, 405, 408 and 500 have their own strings; any
 * other code, including 0 or a success code, gets the default message.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;

public class ReceiptUploadErrorHelper {

    private CustomLabelService labelService;

    public ReceiptUploadErrorHelper() {
        labelService = new CustomLabelService();
    }

    public String getErrorMessageForStatusCode(int statusCode){
        switch(statusCode){
            case 400:
                return labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_upload_error_http400));
            case 401:
                return labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_upload_error_http401));
            case 405:
                return labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_upload_error_http405));
            case 408:
                return labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_upload_error_http408));
            case 500:
                return labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_upload_error_http500));
            default:
                return getDefaultErrorMessage();
        }
    }

    public String getDefaultErrorMessage(){
        return labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_upload_error_default));
    }

    public String getVerificationErrorMessage() {
        return labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_upload_error_verification_failed));
    }

    /**
     * Adds the saved-to-gallery notice after a blank line, so it can follow any message from this
     * class; a null existingMessage becomes the text "null".
     */
    public String appendGalleryLabel(String existingMessage)
    {
        return existingMessage+"\n\n"+labelService.applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.receipt_upload_error_saved_to_gallery));
    }
}
