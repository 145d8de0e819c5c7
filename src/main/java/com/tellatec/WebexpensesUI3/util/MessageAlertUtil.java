/*
 * Reduces a web service response to one error message: the first entry of getErrorMsgs, else the
 * first entry of getErrors, either one prefixed with the response's error code, else the caller's
 * default with no prefix.
 */
package com.tellatec.WebexpensesUI3.util;

import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MessageAlertBaseWsm;

import java.util.List;

public class MessageAlertUtil {

    public static String getErrorMessage(MessageAlertBaseWsm wsmResponse, String defaultMessage) {
        if (wsmResponse == null) {
            return defaultMessage;
        }

        String errorMsg = getFirstStringFromList(wsmResponse.getErrorMsgs());
        // An empty first entry counts as missing, so a list holding only "" falls through to the
        // next source; for example, error code 500 with errors ["Timeout"] gives "500:Timeout".
        if (errorMsg.isEmpty()) {
            errorMsg = getFirstStringFromList(wsmResponse.getErrors());
            if (errorMsg.isEmpty()) {
                errorMsg = defaultMessage;
            } else {
                errorMsg = wsmResponse.getErrorCode() + ":" + errorMsg;
            }
        } else {
            errorMsg = wsmResponse.getErrorCode() + ":" + errorMsg;
        }

        return errorMsg;
    }

    private static String getFirstStringFromList(List<String> errors){
        if (errors != null && errors.size() > 0) {
            return errors.get(0);
        }

        return "";
    }
}
